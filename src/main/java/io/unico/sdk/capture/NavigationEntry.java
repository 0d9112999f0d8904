package io.unico.sdk.capture;

/** A step that a {@link NavigationGuard} accepts or not. */
public final class NavigationEntry {
}

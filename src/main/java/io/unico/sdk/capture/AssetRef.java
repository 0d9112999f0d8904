package io.unico.sdk.capture;

/** An asset that a {@link Listeners.ChangeListener} updates. */
public final class AssetRef {
}

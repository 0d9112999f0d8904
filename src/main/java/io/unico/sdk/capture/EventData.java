package io.unico.sdk.capture;

/** What a shown action gives back; it carries no members of its own. */
public final class EventData {
}

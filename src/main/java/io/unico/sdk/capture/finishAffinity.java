package io.unico.sdk.capture;

/** An event that a {@link getProjectInfo} takes; its callers use no member of it. */
public interface finishAffinity {
}

package io.unico.sdk.capture

/** Handles entering a capture mode. The mode module registers it. */
class ModeEntryHandler

package io.unico.sdk.capture

/** Handles a capture mode's shortcut request. The mode module registers it. */
class ShortcutRequestHandler

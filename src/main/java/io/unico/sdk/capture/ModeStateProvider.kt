package io.unico.sdk.capture

/** Gives the capture mode's state. The mode module registers it. */
class ModeStateProvider

package io.unico.sdk.capture

/** Handles a change of capture mode. The mode module registers it. */
class ModeChangeHandler

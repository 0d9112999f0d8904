package io.unico.sdk.capture

/** Controls the capture mode's overlay. The mode module registers it. */
class OverlayController

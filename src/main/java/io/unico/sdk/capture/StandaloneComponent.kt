package io.unico.sdk.capture

/** A component that stands on its own; [ScrollbarWidthLambda] creates it. */
class StandaloneComponent

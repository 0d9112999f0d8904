package io.unico.sdk.capture

/** A size change that a capture screen hands to [getSurfaceTexture]; its callers use no member of it. */
interface onSizeChanged

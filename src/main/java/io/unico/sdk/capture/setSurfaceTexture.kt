package io.unico.sdk.capture

/** An item of [getSurfaceTextureListener], written to JSON as it stands; its callers use no member of it. */
interface setSurfaceTexture

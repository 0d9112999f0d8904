package io.unico.sdk.capture

/** A transform that a capture screen passes on with a label; its callers use no member of it. */
interface setTransform

package io.unico.sdk.capture

/** The camera transaction that an interaction is started with; its callers use no member of it. */
interface isImmersive

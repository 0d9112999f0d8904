package io.unico.sdk.capture

/** The challenge that [setTaskDescription] gives; its callers use no member of it. */
interface setVolumeControlStream

package io.unico.sdk.capture

/** The video configuration of a session; its receivers use no member of it here. */
interface VideoConfig

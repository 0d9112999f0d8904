package io.unico.sdk.capture

/** The session timeout that [CaptureData] holds; no field of it is read. */
class SessionTimeoutData

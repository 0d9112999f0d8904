package io.unico.sdk.capture

/** The options that [CameraSession.configure] takes. */
class SessionOptions

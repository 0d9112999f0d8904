package io.unico.sdk.capture

/** The lifecycle of a [CaptureSession], started in [SessionLifecycleRegistry]. */
interface SessionLifecycle

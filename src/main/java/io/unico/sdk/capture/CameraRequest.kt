package io.unico.sdk.capture

/** What a [CameraReadyListener] is told once the camera is ready. */
class CameraRequest

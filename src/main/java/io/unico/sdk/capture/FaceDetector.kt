package io.unico.sdk.capture

/** Finds faces in the frames of a [CaptureSession]. */
interface FaceDetector

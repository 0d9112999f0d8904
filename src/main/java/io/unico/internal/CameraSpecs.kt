package io.unico.internal

/** What a camera controller reads of the camera it opened. */
internal object CameraSpecs {
    /** The sensor's rotation from the device's natural orientation, in degrees. */
    enum class Orientation(val degrees: Int) { ROTATION_0(0), ROTATION_90(90), ROTATION_180(180), ROTATION_270(270) }
}

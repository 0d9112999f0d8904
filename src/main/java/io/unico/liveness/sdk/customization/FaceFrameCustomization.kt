package io.unico.liveness.sdk.customization

/** The frame that the face must fill. */
data class FaceFrameCustomization @JvmOverloads constructor(
    var strokeFaceNotAlignedColor: Color? = null,
    var strokeFaceAlignedColor: Color? = null,
    var strokeWidth: Int = 6,
    var cornerRadius: Int = 10,
    var visualization: Visualization = Visualization(),
) {
    /** The icons that the hints over the frame show. */
    data class Visualization @JvmOverloads constructor(var icons: Icons = Icons())
}

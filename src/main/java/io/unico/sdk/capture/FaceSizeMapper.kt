package io.unico.sdk.capture

/**
 * Builds a [FaceSize] from nullable dimensions, using 0.0 for a missing value.
 */
object FaceSizeMapper {

    @JvmStatic
    fun toSize(face: FaceDimensions?): FaceSize {
        val width = face?.width() ?: 0.0
        val height = face?.height() ?: 0.0

        return FaceSize(width, height)
    }
}

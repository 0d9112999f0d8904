package io.unico.sdk.capture

/** The measured size of a face, where known. */
interface FaceDimensions {
    fun width(): Double?

    fun height(): Double?
}

package io.unico.sdk.capture

/** Holds the current value of a description that a [DescriptionProvider] gives. */
interface DescriptionValueHolder {
    fun tdlc2mx3(): String
}

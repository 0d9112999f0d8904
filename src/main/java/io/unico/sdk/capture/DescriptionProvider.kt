package io.unico.sdk.capture

/** Gives the current description of a view. */
interface DescriptionProvider {
    fun currentValue(): String?

    fun valueHolder(): DescriptionValueHolder
}

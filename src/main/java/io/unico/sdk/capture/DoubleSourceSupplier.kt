/*
 * Exposes the source's current Double through the untyped supplier interface, passing through null
 * when the source has no value.
 */
package io.unico.sdk.capture

class DoubleSourceSupplier(private val source: DoubleSource) : DoubleSupplier {
    private fun currentValue(): Double? = source.value()

    override fun supply(): Any? =
        currentValue()

}

/*
 * Supplies a value on each call by reading it from the source and converting it with toValue.
 */
package io.unico.sdk.capture

import io.unico.sdk.capture.ProvidedValue as Value

internal class SourceValueProvider(private val source: ValueSource) : ValueProvider {
    override fun provide(): Value {
        return toValue(source.read())
    }
}

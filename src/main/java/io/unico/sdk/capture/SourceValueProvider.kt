package io.unico.sdk.capture

internal class SourceValueProvider(private val source: ValueSource) : ValueProvider {
    override fun provide(): Value {
        return toValue(source.read())
    }
}

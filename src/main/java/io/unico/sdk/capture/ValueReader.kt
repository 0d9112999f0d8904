package io.unico.sdk.capture

class ValueReader (private val valueProvider: ValueProvider) {
    fun read(): String {
        return valueProvider.provideValue()
    }
}

/*
 * Reads either a single string from a ValueProvider or a keyed value from a ValueSource, depending
 * on which constructor built the instance.
 */
package io.unico.sdk.capture

import io.unico.sdk.capture.TextValueProvider as ValueProvider
import io.unico.sdk.capture.ValueStore as ValueSource

class ValueReader private constructor() {
    private lateinit var valueProvider: ValueProvider
    private lateinit var data: ValueSource

    constructor(valueProvider: ValueProvider) : this() {
        this.valueProvider = valueProvider
    }

    constructor(data: ValueSource) : this() {
        this.data = data
    }

    /**
     * Requires the ValueProvider constructor. On an instance built with a ValueSource, Kotlin
     * throws UninitializedPropertyAccessException.
     */
    fun read(): String {
        return valueProvider.provideValue()
    }

    /**
     * The caller picks T, and the result is whatever data.get returns for key. This requires the
     * ValueSource constructor.
     */
    fun <T> read(key: String): T? {
        return data.get(key)
    }
}

package io.unico.sdk.capture

/** A [ProvidedValue] that holds the number a [ValueSource] read (null where it read none). */
class NumberValue(val value: Double?) : ProvidedValue

/** Wraps the number that a [ValueSource] read as the value a [SourceValueProvider] gives. */
internal fun toValue(value: Double?): ProvidedValue = NumberValue(value)

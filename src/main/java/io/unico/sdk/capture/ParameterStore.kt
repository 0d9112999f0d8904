package io.unico.sdk.capture

/** Holds the parameters of a capture under their keys. */
interface ParameterStore {
    fun toMap(): Map<String, Any>

    fun add(model: Parameter): Boolean

    fun reset(): Boolean
}

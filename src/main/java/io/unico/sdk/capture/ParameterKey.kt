package io.unico.sdk.capture

/** The keys under which a [ParameterStore] keeps its values. */
enum class ParameterKey(private val key: String) {
    OPTION("option"),
    OPTIONS("options");

    fun keyName(): String = key
}

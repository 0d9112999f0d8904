package io.unico.sdk.capture

/** Which of the environment's values [EnvironmentSettings.getValues] gives. */
enum class ValueKind {
    SINGLE;

    fun stringValue(): String = name
}

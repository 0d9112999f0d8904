package io.unico.sdk.capture

/** The environment that the requests go to; [EnvironmentSettings] is the one the program writes. */
interface EnvironmentConfig {
    fun baseUrl(): String = getValue()

    fun getEnvironment(): EnvironmentType

    fun getValue(): String

    fun setEnvironment(state: EnvironmentType)

    fun getValues(type: ValueKind?): Pair<String, String>
}

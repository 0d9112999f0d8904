package io.unico.sdk.capture

/** The environment that the requests go to. */
interface EnvironmentConfig {
    fun baseUrl(): String
}

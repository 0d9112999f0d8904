package io.unico.sdk.capture

/** The configuration as the server answers it. */
interface ConfigurationResponse {
    fun value(): String?
}

package io.unico.sdk.capture

/** Keeps the configuration that the settings carry. */
interface ConfigurationStore {
    fun save(configuration: Map<String, String>)
}

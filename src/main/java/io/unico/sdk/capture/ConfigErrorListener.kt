package io.unico.sdk.capture

fun interface ConfigErrorListener {
    fun onError(error: ConfigError)
}

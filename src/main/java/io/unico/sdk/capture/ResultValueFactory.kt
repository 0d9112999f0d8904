package io.unico.sdk.capture

object ResultValueFactory {
    @JvmStatic
    fun create(value: String): ResultValue = ResultValue(value)
}

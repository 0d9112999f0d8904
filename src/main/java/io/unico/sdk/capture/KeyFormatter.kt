package io.unico.sdk.capture

interface KeyFormatter {
    fun format(key: String?, value: String?): String?

    fun lookup(key: String): String?
}

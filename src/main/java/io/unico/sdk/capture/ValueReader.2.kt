package io.unico.sdk.capture

class ValueReader(private val data: ValueSource) {

    fun <T> read(key: String): T? {
        return data.get(key)
    }
}

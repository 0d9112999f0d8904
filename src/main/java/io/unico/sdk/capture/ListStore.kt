package io.unico.sdk.capture

interface ListStore {
    fun setErrors(errors: List<String>): Boolean

    fun getErrors(): List<String>?
}

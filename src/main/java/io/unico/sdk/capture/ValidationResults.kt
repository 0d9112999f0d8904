package io.unico.sdk.capture

/** Reads the answer of a validator: only a definite yes is valid. */
object ValidationResults {
    @JvmStatic
    fun isValid(result: Boolean?): Boolean = result == true
}

package io.unico.sdk.capture

/** Checks a text; the answer is read through [ValidationResults.isValid]. */
interface TextValidator {
    fun validate(text: String): Boolean?
}

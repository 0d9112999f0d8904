package io.unico.sdk.capture

/** Checks [OutputSettings]; the answer is read through [ValidationResults.isValid]. */
interface OutputValidator {
    fun validate(output: OutputSettings): Boolean?
}

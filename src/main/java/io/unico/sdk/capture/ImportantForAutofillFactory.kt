package io.unico.sdk.capture

/** Makes the [getImportantForAutofill] that the capture module registers. */
internal object ImportantForAutofillFactory : () -> getImportantForAutofill {
    override fun invoke(): getImportantForAutofill = object : getImportantForAutofill {}
}

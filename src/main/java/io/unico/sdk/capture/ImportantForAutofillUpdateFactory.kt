package io.unico.sdk.capture

/** Makes the [setImportantForAutofill] that the capture module registers. */
internal object ImportantForAutofillUpdateFactory : () -> setImportantForAutofill {
    override fun invoke(): setImportantForAutofill = object : setImportantForAutofill {}
}

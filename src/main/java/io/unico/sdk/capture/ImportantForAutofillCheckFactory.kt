package io.unico.sdk.capture

/** Makes the [isImportantForAutofill] that the capture module registers. */
internal object ImportantForAutofillCheckFactory : () -> isImportantForAutofill {
    override fun invoke(): isImportantForAutofill = object : isImportantForAutofill {}
}

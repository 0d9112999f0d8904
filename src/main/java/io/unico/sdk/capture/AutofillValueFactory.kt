package io.unico.sdk.capture

/** Makes the [getAutofillValue] that the capture module registers. */
internal object AutofillValueFactory : () -> getAutofillValue {
    override fun invoke(): getAutofillValue = object : getAutofillValue {}
}

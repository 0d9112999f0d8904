package io.unico.sdk.capture

/** Makes the [setAutofillId] that the capture module registers. */
internal object AutofillIdProvider : () -> setAutofillId {
    override fun invoke(): setAutofillId = object : setAutofillId {}
}

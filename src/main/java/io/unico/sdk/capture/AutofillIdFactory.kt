package io.unico.sdk.capture

/** Makes the [getAutofillId] that the capture module registers. */
internal object AutofillIdFactory : () -> getAutofillId {
    override fun invoke(): getAutofillId = CaptureModule.resolveAutofillId()
}

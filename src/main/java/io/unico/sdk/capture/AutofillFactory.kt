package io.unico.sdk.capture

/** Makes the [autofill] that the capture module registers. */
internal object AutofillFactory : () -> autofill {
    override fun invoke(): autofill = object : autofill {}
}

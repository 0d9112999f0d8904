/*
 * Supplies an AutofillIdentifier by delegating each call to CaptureModule.resolveAutofillId.
 */
package io.unico.sdk.capture

internal object ArgSlot16 : () -> AutofillIdentifier {
    override fun invoke(): AutofillIdentifier = CaptureModule.resolveAutofillId()
}

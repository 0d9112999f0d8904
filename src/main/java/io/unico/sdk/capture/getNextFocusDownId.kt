package io.unico.sdk.capture

/** The [setNextFocusForwardId] that [NextFocusDownSupplier] builds from the two registered parts. */
class getNextFocusDownId(
    private val autofillId: setAutofillId,
    private val autofillType: getAutofillType,
) : setNextFocusForwardId

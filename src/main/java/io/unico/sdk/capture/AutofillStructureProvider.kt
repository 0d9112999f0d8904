package io.unico.sdk.capture

/** Makes the [onProvideAutofillStructure] that the capture module registers. */
internal object AutofillStructureProvider : () -> onProvideAutofillStructure {
    override fun invoke(): onProvideAutofillStructure = object : onProvideAutofillStructure {}
}

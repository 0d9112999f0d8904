package io.unico.sdk.capture

/** Makes the [onProvideAutofillVirtualStructure] that the capture module registers. */
internal object StructureProvider : () -> onProvideAutofillVirtualStructure {
    override fun invoke(): onProvideAutofillVirtualStructure = object : onProvideAutofillVirtualStructure {}
}

package io.unico.sdk.capture

/** The [AutofillResult] made from the registered [CWASProvideStructure]. */
class StructureAutofillResult(private val dependency: CWASProvideStructure) : AutofillResult

package io.unico.sdk.capture

/** The [AutofillType] made from the registered [AutofillDependency]. */
class DefaultAutofillType(private val dependency: AutofillDependency) : AutofillType

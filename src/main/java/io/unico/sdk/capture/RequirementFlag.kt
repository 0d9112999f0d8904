package io.unico.sdk.capture

/** Tells whether a thing is required. */
fun interface RequirementFlag {
    fun isRequired(): Boolean
}

package io.unico.sdk.capture

/** A name and a value that [getAttributeResolutionStack] hands on together. */
data class getObbDir(val name: String, val value: String)

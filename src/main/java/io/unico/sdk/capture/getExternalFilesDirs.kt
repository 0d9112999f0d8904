package io.unico.sdk.capture

/** The two texts that [getAttributeResolutionStack] sends together. */
data class getExternalFilesDirs(val first: String?, val second: String?)

package io.unico.sdk.capture

/** A request callback's two values and its position (from 1), as [getAttributeResolutionStack] collects them. */
data class getExternalFilesDir(val first: Any?, val second: Any?, val position: Int)

package io.unico.sdk.capture

/** A name that a lookup found. */
data class ResultValue(val value: String)

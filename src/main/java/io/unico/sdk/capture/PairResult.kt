package io.unico.sdk.capture

data class PairResult(val value: String?, val id: String?)

package io.unico.sdk.capture

data class Enterprise(val name: String)

package io.unico.sdk.capture

data class NameQuery(val name: String, val type: QueryType)

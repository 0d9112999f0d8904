package io.unico.sdk.capture

/** What a creation gave: the id of the created flow. */
class CreationResult(val id: String)

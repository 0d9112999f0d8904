package io.unico.sdk.capture

fun interface EvidenceHandler {
    fun handleEvidence(environment: Any?): Any?
}

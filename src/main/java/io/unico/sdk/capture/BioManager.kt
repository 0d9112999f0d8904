package io.unico.sdk.capture

/** Runs the biometric workflow whose result a [CaptureSession] hands on. */
interface BioManager {
    suspend fun fetchEntireBioWorkFlowResult(): String
}

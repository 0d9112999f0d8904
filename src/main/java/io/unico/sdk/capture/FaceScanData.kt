package io.unico.sdk.capture

/** The parts of a FaceTec session result that are sent on. */
data class FaceScanData(
    val auditTrail: String,
    val faceScan: String?,
    val lowQualityAuditTrail: String
)

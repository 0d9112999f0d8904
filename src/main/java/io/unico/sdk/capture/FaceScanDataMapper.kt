package io.unico.sdk.capture

import com.facetec.sdk.FaceTecSessionResult

import lf.ArrayUtils

fun mapSessionResult(result: FaceTecSessionResult): FaceScanData {
    // Only the first entry is kept, and when getOrNull yields null an empty string is stored
    // instead.
    val auditTrail = ArrayUtils.getOrNull(result.auditTrailCompressedBase64, 0) ?: ""
    val faceScan = result.faceScanBase64
    val lowQualityAuditTrail =
        ArrayUtils.getOrNull(result.lowQualityAuditTrailCompressedBase64, 0) ?: ""

    return FaceScanData(auditTrail, faceScan, lowQualityAuditTrail)
}

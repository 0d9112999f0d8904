/*
 * Converts a FaceTec session result into FaceScanData, taking the first compressed audit trail
 * entries and using empty strings when an array is empty.
 */
package io.unico.sdk.capture

import com.facetec.sdk.FaceTecSessionResult

fun mapSessionResult(result: FaceTecSessionResult): FaceScanData {
    val auditTrail = result.auditTrailCompressedBase64.getOrNull(0) ?: ""
    val faceScan = result.faceScanBase64
    val lowQualityAuditTrail =
        result.lowQualityAuditTrailCompressedBase64.getOrNull(0) ?: ""

    return FaceScanData(auditTrail, faceScan, lowQualityAuditTrail)
}

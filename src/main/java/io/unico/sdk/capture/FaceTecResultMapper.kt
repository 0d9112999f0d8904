/*
 * Turns a FaceTec session result into a CaptureOutcome. A session that completed successfully
 * becomes a Success carrying the scan strings. Every other status, and a null result, becomes a
 * Failure with a fixed integer code. toNavigateUp is the entry point and passes completed results
 * to buildInvalidateMenu.
 */
package io.unico.sdk.capture

import com.facetec.sdk.FaceTecSessionResult
import com.facetec.sdk.FaceTecSessionStatus
import io.unico.sdk.capture.FaceScanData as FaceScanPayload

object FaceTecResultMapper {
    @JvmStatic
    fun toNavigateUp(result: FaceTecSessionResult?): CaptureOutcome {
        // The ?. call turns a null result into a null subject that matches no branch. It therefore
        // falls to else and gives Failure(70), as does any status not listed.
        return when(result?.getStatus()) {
            FaceTecSessionStatus.SESSION_COMPLETED_SUCCESSFULLY -> {
                // The !! cannot throw here, because a non-null status from result?.getStatus()
                // means result itself was non-null.
                result!!.let {
                    buildInvalidateMenu(it)
                }
            }
            FaceTecSessionStatus.SESSION_UNSUCCESSFUL -> CaptureOutcome.Failure(20)
            FaceTecSessionStatus.CAMERA_INITIALIZATION_ISSUE -> CaptureOutcome.Failure(21)
            FaceTecSessionStatus.LOCKED_OUT -> CaptureOutcome.Failure(30)
            FaceTecSessionStatus.REVERSE_PORTRAIT_NOT_ALLOWED -> CaptureOutcome.Failure(31)
            FaceTecSessionStatus.NON_PRODUCTION_MODE_NETWORK_REQUIRED -> CaptureOutcome.Failure(32)
            FaceTecSessionStatus.NON_PRODUCTION_MODE_KEY_INVALID -> CaptureOutcome.Failure(33)
            FaceTecSessionStatus.LANDSCAPE_MODE_NOT_ALLOWED -> CaptureOutcome.Failure(34)
            FaceTecSessionStatus.ENCRYPTION_KEY_INVALID -> CaptureOutcome.Failure(35)
            FaceTecSessionStatus.CAMERA_PERMISSION_DENIED -> CaptureOutcome.Failure(36)
            FaceTecSessionStatus.UNKNOWN_INTERNAL_ERROR -> CaptureOutcome.Failure(37)
            FaceTecSessionStatus.MISSING_GUIDANCE_IMAGES -> CaptureOutcome.Failure(38)
            FaceTecSessionStatus.USER_CANCELLED -> CaptureOutcome.Failure(40)
            FaceTecSessionStatus.USER_CANCELLED_VIA_HARDWARE_BUTTON -> CaptureOutcome.Failure(41)
            FaceTecSessionStatus.USER_CANCELLED_VIA_CLICKABLE_READY_SCREEN_SUBTEXT -> CaptureOutcome.Failure(42)
            FaceTecSessionStatus.CONTEXT_SWITCH -> CaptureOutcome.Failure(50)
            FaceTecSessionStatus.TIMEOUT -> CaptureOutcome.Failure(61)
            else -> CaptureOutcome.Failure(70)
        }
    }

    private fun buildInvalidateMenu(result: FaceTecSessionResult): CaptureOutcome {
        // Only the first element of each audit-trail array is used, so an empty array throws on
        // the [0] access.
        return CaptureOutcome.Success(FaceScanPayload(
            result.getAuditTrailCompressedBase64()[0],
            result.getFaceScanBase64(),
            result.getLowQualityAuditTrailCompressedBase64()[0]
        ))
    }
}

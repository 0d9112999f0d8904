/*
 * Adapts the BiometricSdk interface to static FaceTecSDK calls and keeps no state of its own. It
 * sets the audit trail image height, the image count and the dynamic strings, and starts
 * production-mode initialization.
 */
package io.unico.sdk.capture

import android.content.Context
import com.facetec.sdk.FaceTecAuditTrailImagesToReturn
import com.facetec.sdk.FaceTecAuditTrailType
import com.facetec.sdk.FaceTecSDK

class BiometricSdkAdapter : BiometricSdk {
    override fun getUserAgent(): String = FaceTecSDK.createFaceTecAPIUserAgentString("")

    override fun applyAuditTrailType() = FaceTecSDK.setAuditTrailType(FaceTecAuditTrailType.HEIGHT_640)

    override fun applyMaxAuditTrailImages() = FaceTecSDK.setMaxAuditTrailImages(FaceTecAuditTrailImagesToReturn.UP_TO_SIX)

    /**
     * A null config is passed to DynamicStringsMapper unchanged, and its result is handed straight
     * to FaceTecSDK.
     */
    override fun applyDynamicStrings(dynamicStrings: DynamicStringsConfig?) = FaceTecSDK.setDynamicStrings(
        DynamicStringsMapper.toDynamicStrings(dynamicStrings)
    )

    override fun initialize(
        context: Context,
        productionKey: String,
        deviceKeyIdentifier: String,
        faceScanEncryptionKey: String,
        onSuccess: () -> Unit,
        onFailure: () -> Unit
    ) {
        // Each completion runs exactly one of onSuccess or onFailure, chosen by the initialized
        // flag.
        FaceTecSDK.initializeInProductionMode(context, productionKey, deviceKeyIdentifier, faceScanEncryptionKey) { initialized ->
            if (initialized) {
                onSuccess()
            } else {
                onFailure()
            }
        }
    }
}

package io.unico.sdk.capture

import android.content.Context

/** The face-scan SDK as the capture core uses it. */
interface BiometricSdk {
    fun getUserAgent(): String

    fun applyAuditTrailType()

    fun applyMaxAuditTrailImages()

    fun applyDynamicStrings(dynamicStrings: DynamicStringsConfig?)

    fun initialize(
        context: Context,
        productionKey: String,
        deviceKeyIdentifier: String,
        faceScanEncryptionKey: String,
        onSuccess: () -> Unit,
        onFailure: () -> Unit
    )
}

@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package io.unico.internal

import io.unico.liveness.sdk.exceptions.LicenseException
import io.unico.liveness.sdk.security.model.LicensePayload
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LicenseVerifierTest {
    private val features = LicensePayload.Features(watermark = false, liveness = true, onDeviceLiveness = true, showVersionNumber = false)
    private val inAYear = (System.currentTimeMillis() / 1000 + 365 * 24 * 3600).toFloat()

    private fun licence(expires: Float?, appIds: List<String>) =
        LicensePayload(expires, features, appIds, LicensePayload.LicenseConfigs())

    @Test
    fun licenceInForceForThisAppPasses() {
        LicenseVerifier().verifyLicense(licence(inAYear, listOf("com.example.host")), "com.example.host", "body", null)
    }

    @Test
    fun licenceForAnotherAppOrExpiredOrWithoutExpiryIsRefused() {
        val verifier = LicenseVerifier()
        assertThrows(LicenseException::class.java) {
            verifier.verifyLicense(licence(inAYear, listOf("com.other")), "com.example.host", "body", null)
        }
        assertThrows(LicenseException::class.java) {
            verifier.verifyLicense(licence(1000f, listOf("com.example.host")), "com.example.host", "body", null)
        }
        assertThrows(LicenseException::class.java) {
            verifier.verifyLicense(licence(null, listOf("com.example.host")), "com.example.host", "body", null)
        }
    }
}

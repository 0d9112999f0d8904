package io.unico.liveness.sdk.security

import com.google.gson.Gson
import io.unico.liveness.sdk.security.model.LicensePayload
import org.junit.Assert.assertEquals
import org.junit.Test

class LicensePayloadTest {
    @Test
    fun licenceBodyIsReadUnderItsJsonNames() {
        val json = """{"expires": 1.7E9, "app_ids": ["com.example.host"],
            "features": {"on-device-liveness": true, "version-on-screen": false},
            "configs": {"online_license": {"license_key": "k1", "web_api_url": "https://api"}, "custom_logo": true}}"""

        val payload = Gson().fromJson(json, LicensePayload::class.java)

        assertEquals(listOf("com.example.host"), payload.appIds)
        assertEquals(true, payload.features?.onDeviceLiveness)
        assertEquals(false, payload.features?.showVersionNumber)
        assertEquals("k1", payload.configs?.onlineLicense?.licenseKey)
        assertEquals("https://api", payload.configs?.onlineLicense?.apiUrl)
        assertEquals(true, payload.configs?.customLogo)
    }
}

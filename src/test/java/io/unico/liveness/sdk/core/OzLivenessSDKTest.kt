package io.unico.liveness.sdk.core

import io.unico.liveness.sdk.core.model.OzAction
import io.unico.liveness.sdk.exceptions.LicenseException
import io.unico.liveness.sdk.exceptions.OzException
import io.unico.liveness.sdk.security.LicenseSource
import java.io.File
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class OzLivenessSDKTest {
    @Test
    fun startOfTheLivenessScreenIsRefusedWithoutAValidLicence() {
        val context = RuntimeEnvironment.getApplication()
        val licence = File(context.filesDir, "licence.jwt").apply { writeText("eyJhbGciOiJSUzI1NiJ9.e30.c2ln") }
        var error: OzException? = null
        OzLivenessSDK.init(context, listOf(LicenseSource.LicenseFilePath(licence.path)), statusListener({ fail("licence accepted") }, { error = it }))
        // init runs up to the licence, which the stand-in for the native library refuses
        assertTrue(error?.cause is LicenseException)
        assertThrows(LicenseException::class.java) { OzLivenessSDK.createStartIntent(listOf(OzAction.Smile)) }
    }
}

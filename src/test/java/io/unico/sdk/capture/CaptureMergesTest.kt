package io.unico.sdk.capture

import android.view.LayoutInflater
import org.robolectric.RuntimeEnvironment
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CaptureMergesTest {

    @Test
    fun dataValueReadsItsOneJsonField() {
        val value = Gson().fromJson("{\"dataValue\":\"session-1\"}", DataValue::class.java)

        assertEquals("session-1", value.session)
        assertEquals(DataValue("session-1"), value)
    }

    @Test
    fun retryScreenBindingFindsItsViews() {
        val context = RuntimeEnvironment.getApplication()
        context.setTheme(androidx.appcompat.R.style.Theme_AppCompat)

        val binding = DorothyRetryBinding.inflate(LayoutInflater.from(context))

        assertSame(binding.rootLayout, binding.root)
        assertEquals(com.privora.acessobio_android.R.id.dorothy_retry_try_again_button, binding.retryTryAgainButton.id)
        assertSame(binding.retryTryAgainContainer, binding.retryTryAgainButton.parent)
    }

    @Test
    fun captureConfigOfEnvironmentAndSessionComparesThem() {
        val environment = object : CaptureEnvironment {}
        val config = CaptureConfig(environment, "session-1")

        assertEquals(CaptureConfig(environment, "session-1"), config)
        assertEquals(CaptureConfig(environment, "session-1").hashCode(), config.hashCode())
        assertNotEquals(CaptureConfig(environment, "session-2"), config)
    }

    @Test
    fun captureDataComparesItsSettingsAndDirectories() {
        val settings = SettingsData(mapOf("timeout" to 30))
        val data = CaptureData(settings, emptyList(), null, null)

        assertEquals(CaptureData(settings, emptyList(), null, null), data)
        assertNotEquals(CaptureData(SettingsData(mapOf("timeout" to 60)), emptyList(), null, null), data)
        assertNotEquals(CaptureData(settings, null, null, listOf(EntryData(emptyMap()))), data)
    }

    @Test
    fun captureRecordsGoIntoAHashSet() {
        val records = hashSetOf(CaptureRecord("a", "b", 1L, "c"), CaptureRecord("a", "b", 1L, "c"), CaptureRecord("a", "b", 2L, "c"))

        assertEquals(2, records.size)
    }

    @Test
    fun sdkConfigsWithoutACameraTypeGoIntoAHashSet() {
        val configs = hashSetOf(SdkConfig(), SdkConfig(), Gson().fromJson("{\"maxAttempts\":3}", SdkConfig::class.java))

        assertEquals(2, configs.size)
    }

    @Test
    fun captureEntriesOfAFlagAndDetailGoIntoAHashSet() {
        val detail = CaptureDetail()
        val entries = hashSetOf(CaptureEntry(true, "a", 1, detail), CaptureEntry(true, "a", 1, detail), CaptureEntry(true, "a", 2, detail))

        assertEquals(2, entries.size)
    }
}

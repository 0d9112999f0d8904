package device

import android.app.Application
import android.content.Context
import android.os.Build
import android.provider.Settings
import app.payload.DeviceReport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DeviceInfoCollectorTest {
    private val context: Application = RuntimeEnvironment.getApplication()

    private fun collect() = DeviceReport().also { DeviceInfoCollector().fillReport(context, it) }

    @Test
    fun fillsDeviceScreenAndExtraFields() {
        Settings.Secure.putString(context.contentResolver, "bluetooth_name", "Ana's phone")

        val report = collect()

        val info = report.deviceInfo!!
        assertEquals(Build.MODEL, info.model)
        assertEquals(Build.VERSION.SDK_INT.toString(), info.sdkInt)
        assertEquals(context.resources.displayMetrics.heightPixels.toString(), info.heightPixels)
        assertEquals("Ana's phone", report.extra!!.deviceName)
        assertTrue(report.extra!!.uptime.matches(Regex("\\d+d \\d+h \\d+m \\d+s")))
        assertTrue(report.systemTime.isNotEmpty())
    }

    @Test
    fun deviceNameFallsBackToModelAndIsEmptyWhenNotCollected() {
        assertEquals(Build.MODEL, collect().extra!!.deviceName)

        context.getSharedPreferences("SilentSDK", Context.MODE_PRIVATE).edit()
            .putStringSet("nonCollectedVariables", setOf("deviceName")).commit()
        assertEquals("", collect().extra!!.deviceName)
    }

    @Test
    fun deviceInfoIsNullWhenNotCollected() {
        context.getSharedPreferences("SilentSDK", Context.MODE_PRIVATE).edit()
            .putStringSet("nonCollectedVariables", setOf("deviceInfo")).commit()

        assertNull(collect().deviceInfo)
    }
}

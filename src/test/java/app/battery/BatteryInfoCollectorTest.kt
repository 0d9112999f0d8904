package app.battery

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.BatteryManager
import app.battery2.BatteryHealth
import app.battery2.BatteryStatus
import app.payload.DeviceReport
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BatteryInfoCollectorTest {
    private val context: Application = RuntimeEnvironment.getApplication()

    private fun collect(status: Int, plugged: Int): DeviceReport {
        @Suppress("DEPRECATION")
        context.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_STATUS, status)
            .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
            .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_OVERHEAT)
            .putExtra(BatteryManager.EXTRA_TEMPERATURE, 315)
            .putExtra(BatteryManager.EXTRA_VOLTAGE, 4000)
            .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion")
            .putExtra(BatteryManager.EXTRA_PRESENT, true))
        val manager = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
        shadowOf(manager).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80)
        shadowOf(manager).setIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW, 350_000)
        return DeviceReport().also { BatteryInfoCollector().fillReport(context, it) }
    }

    @Test
    fun fillsTheReportFromTheBatteryBroadcastAndManager() {
        val report = collect(BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB)

        val battery = report.extra!!.battery!!
        assertEquals(BatteryStatus.USB, battery.status)
        assertEquals(BatteryHealth.OVERHEAT, battery.health)
        assertEquals("31.5°C", battery.temperature)
        assertEquals("4.0V", battery.voltage)
        assertEquals("Li-ion", battery.technology)
        assertEquals("350mA", battery.current)
        // Properties the manager does not report read as zero.
        assertEquals("0mA", battery.currentAverage)
        assertEquals("0nW-h", battery.remainingEnergy)
        assertEquals("80%", report.electricQuantity)
        assertEquals("usb", report.phoneChargingStatus)
    }

    @Test
    fun pluggedButDischargingIsNone() {
        val report = collect(BatteryManager.BATTERY_STATUS_DISCHARGING, BatteryManager.BATTERY_PLUGGED_AC)
        assertEquals(BatteryStatus.NONE, report.extra!!.battery!!.status)
    }

    @Test
    fun levelIsEmptyWhenTheServerAsksNotToCollectIt() {
        context.getSharedPreferences("SilentSDK", Context.MODE_PRIVATE).edit()
            .putStringSet("nonCollectedVariables", setOf("electricQuantity")).commit()

        val report = collect(BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_PLUGGED_AC)

        assertEquals("", report.electricQuantity)
        assertEquals("ac", report.phoneChargingStatus)
    }
}

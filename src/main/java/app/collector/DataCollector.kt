package app.collector

import android.content.Context
import app.payload.DeviceReport
import app.property.BatteryProperty
import collectors.EventRegistry
import perf.PerfTimer

abstract class DataCollector {

    abstract fun fillReport(context: Context, sdkData: DeviceReport)

    /**
     * Runs one reading, timed under its property; a failure is reported and gives null.
     */
    fun <T> collect(context: Context, property: BatteryProperty, block: () -> T): T? = try {
        PerfTimer.measure(property, block)
    } catch (t: Throwable) {
        EventRegistry.instance.reportCollector.recordError(context, t)
        null
    }

    fun <T> read(context: Context, property: BatteryProperty, block: () -> T): T? = collect(context, property, block)
}

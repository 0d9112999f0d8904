/*
 * Times code blocks by wall clock, logging each duration and keeping the latest per
 * BatteryProperty tag, so getTotalTime sums one value per tag.
 */
package perf

import app.property.BatteryProperty

object PerfTimer {
    val timings = mutableMapOf<BatteryProperty, Long>()

    /**
     * If block throws, no time is logged or recorded.
     */
    inline fun <T> measure(tag: BatteryProperty, block: () -> T): T {
        val startTime = System.currentTimeMillis()
        val result = block()
        val endTime = System.currentTimeMillis()
        val duration = endTime - startTime

        Logger.e("SILENT_SDK_PERF", "$tag: $duration")

        // A repeated tag overwrites its earlier duration instead of adding to it.
        timings[tag] = duration
        return result
    }

    /**
     * An empty map sums to 0.
     */
    fun getTotalTime(): Long {
        val totalTime = timings.values.sum()

        Logger.e("SILENT_SDK_PERF", "Total Accumulated Time: $totalTime")

        return totalTime
    }
}

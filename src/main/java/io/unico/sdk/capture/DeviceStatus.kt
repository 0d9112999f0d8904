package io.unico.sdk.capture

/** The device settings that [DeviceStatusMonitor] reads, and whether the reported values differ. */
class DeviceStatus(
    val darkMode: Boolean,
    val lowFreeSpace: Boolean,
    val powerSaver: Boolean,
    val deviceIdle: Boolean,
    val ignoringBatteryOptimizations: Boolean,
    val restrictBackgroundData: Boolean,
    changed: Boolean
) {
    var changed: Boolean = changed
        private set

    fun update(changed: Boolean) {
        this.changed = changed
    }
}

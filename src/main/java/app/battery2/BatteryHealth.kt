package app.battery2

import android.os.BatteryManager

enum class BatteryHealth(val code: Int) {
    UNKNOWN(BatteryManager.BATTERY_HEALTH_UNKNOWN),
    GOOD(BatteryManager.BATTERY_HEALTH_GOOD),
    OVERHEAT(BatteryManager.BATTERY_HEALTH_OVERHEAT),
    DEAD(BatteryManager.BATTERY_HEALTH_DEAD),
    OVER_VOLTAGE(BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE),
    UNSPECIFIED_FAILURE(BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE),
    COLD(BatteryManager.BATTERY_HEALTH_COLD);

    companion object {
        /**
         * Maps a BatteryManager.EXTRA_HEALTH code; any other code is UNKNOWN.
         */
        fun fromCode(code: Int): BatteryHealth = values().firstOrNull { it.code == code } ?: UNKNOWN
    }
}

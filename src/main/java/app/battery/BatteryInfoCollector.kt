/*
 * Gathers battery readings from the platform's sticky battery-changed broadcast and from
 * BatteryManager properties, then writes them into a DeviceReport. fillReport fetches the
 * broadcast intent and the manager once and passes both to every getter, so all intent-based
 * values come from one snapshot. Each getter runs its lookup inside read with a BatteryProperty
 * key and supplies its own fallback for when read yields null. Most results are formatted strings
 * with unit suffixes.
 */
package app.battery

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import app.battery2.BatteryHealth
import app.battery2.BatteryInfo
import app.battery2.BatteryStatus
import app.collector.DataCollector
import app.device2.VariableFilter
import app.payload.DeviceReport
import app.payload.Permission
import app.property.BatteryProperty

class BatteryInfoCollector : DataCollector() {

    /**
     * The battery info is stored only when sdkData.extra is non-null, while electricQuantity and
     * phoneChargingStatus are always assigned.
     */
    override fun fillReport(context: Context, sdkData: DeviceReport) {
        val batteryIntent = getBatteryIntent(context)
        val batteryManager = getBatteryManager(context)
        sdkData.extra?.battery = createBatteryInfo(context, batteryIntent, batteryManager)
        sdkData.electricQuantity = getLevel(context, batteryManager)
        sdkData.phoneChargingStatus = getStatus(context, batteryIntent).label
    }

    /**
     * Passing a null receiver registers nothing and just returns the last sticky
     * ACTION_BATTERY_CHANGED intent, which can be null; every intent-based getter handles that
     * null.
     */
    fun getBatteryIntent(context: Context): Intent? {
        return context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
    }

    fun getBatteryManager(context: Context): BatteryManager {
        return context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
    }

    fun getCapacity(context: Context, manager: BatteryManager): String {
        return read(context, BatteryProperty.BATTERY_CAPACITY) {
            // The charge counter is in microampere-hours, so integer division by 1000 turns
            // 3000000 into "3000mA-h"; Int.MIN_VALUE marks an unsupported property.
            val capacity = manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER)
            if (capacity != Int.MIN_VALUE) {
                "${capacity / 1000}mA-h"
            } else "0mA-h"
        } ?: "0mA-h"
    }

    fun getCurrentAverage(context: Context, manager: BatteryManager): String {
        return read(context, BatteryProperty.BATTERY_CURRENT_AVG) {
            // The value is in microamperes, so 250000 becomes "250mA".
            val current = manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE)
            if (current != Int.MIN_VALUE) {
                "${current / 1000}mA"
            } else "0mA"
        } ?: "0mA"
    }

    fun getCurrentNow(context: Context, manager: BatteryManager): String {
        return read(context, BatteryProperty.BATTERY_CURRENT_NOW) {
            val current = manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW)
            if (current != Int.MIN_VALUE) {
                "${current / 1000}mA"
            } else "0mA"
        } ?: "0mA"
    }

    fun getHealth(context: Context, intent: Intent?): BatteryHealth {
        return read(context, BatteryProperty.BATTERY_HEALTH) {
            val level = intent?.getIntExtra(BatteryManager.EXTRA_HEALTH, 0) ?: 0
            BatteryHealth.fromCode(level)
        } ?: BatteryHealth.UNKNOWN
    }

    fun createBatteryInfo(context: Context, intent: Intent?, manager: BatteryManager): BatteryInfo {
        return BatteryInfo(
            getStatus(context, intent),
            getHealth(context, intent),
            getTemperature(context, intent),
            getVoltage(context, intent),
            getTechnology(context, intent),
            isPresent(context, intent),
            getCapacity(context, manager),
            getCurrentNow(context, manager),
            getCurrentAverage(context, manager),
            getEnergy(context, manager)
        )
    }

    fun getLevel(context: Context, manager: BatteryManager): String {
        // The property is read only when VariableFilter.isNotStored returns true for
        // ELECTRIC_QUANTITY; otherwise the level is reported as an empty string.
        return if (VariableFilter.isNotStored(context, Permission.ELECTRIC_QUANTITY)) {
            read(context, BatteryProperty.BATTERY_LEVEL) {
                // BATTERY_PROPERTY_CAPACITY is the remaining charge as a percentage, so 85 becomes
                // "85%", unlike getCapacity, which reads the charge counter.
                val level = manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
                if (level != Int.MIN_VALUE) {
                    "$level%"
                } else "0%"
            } ?: "0%"
        } else ""
    }

    fun getEnergy(context: Context, manager: BatteryManager) : String {
        return read(context, BatteryProperty.BATTERY_REMAINING_ENERGY) {
            // The energy counter is in nanowatt-hours and is reported unscaled, with
            // Long.MIN_VALUE treated as unsupported.
            val energy = manager.getLongProperty(BatteryManager.BATTERY_PROPERTY_ENERGY_COUNTER)
            if (energy != Long.MIN_VALUE) {
                "${energy}nW-h"
            } else "0nW-h"
        } ?: "0nW-h"
    }

    fun getStatus(context: Context, intent: Intent?): BatteryStatus {
        return read(context, BatteryProperty.BATTERY_STATUS) {
            val status = intent?.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ?: -1
            // Only CHARGING or FULL counts as charging, so a device that is plugged in but
            // discharging or not charging reports NONE.
            val isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL
            val chargePlug = intent?.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) ?: -1
            // The plug type picks the label: status FULL with plug AC gives AC, while an
            // unrecognised or missing plug (-1) falls through to NONE.
            when {
                isCharging && chargePlug == BatteryManager.BATTERY_PLUGGED_USB -> BatteryStatus.USB
                isCharging && chargePlug == BatteryManager.BATTERY_PLUGGED_AC -> BatteryStatus.AC
                isCharging && chargePlug == BatteryManager.BATTERY_PLUGGED_WIRELESS -> BatteryStatus.WIRELESS
                else -> BatteryStatus.NONE
            }
        } ?: BatteryStatus.NONE
    }

    fun getTechnology(context: Context, intent: Intent?) : String {
        return read(context, BatteryProperty.BATTERY_TECHNOLOGY) {
            intent?.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY) ?: ""
        } ?: ""
    }

    fun getTemperature(context: Context, intent: Intent?) : String {
        return read(context, BatteryProperty.BATTERY_TEMP) {
            // The extra is in tenths of a degree Celsius, so 254 becomes 25.4°C; a missing intent
            // yields "0.0°C" here rather than the "0°C" fallback.
            val temperature = intent?.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) ?: 0
            val temperatureAsCelsius: Float = temperature / 10F
            "${temperatureAsCelsius}°C"
        } ?: "0°C"
    }

    fun getVoltage(context: Context, intent: Intent?) : String {
        return read(context, BatteryProperty.BATTERY_VOLT) {
            val voltage = intent?.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0) ?: 0
            // The extra is in millivolts; multiplying 4200 by 0.001 gives roughly 4.2V.
            val milliVolts = 0.001f
            "${voltage * milliVolts}V"
        } ?: "0V"
    }

    fun isPresent(context: Context, intent: Intent?) : Boolean {
        return read(context, BatteryProperty.BATTERY_PRESENT) {
            intent?.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false) ?: false
        } ?: false
    }
}

package app.payload

import app.battery2.BatteryInfo
import app.device3.DeviceInfo
import telephony.Telephony

/**
 * The report that each DataCollector fills in.
 */
class DeviceReport {
    var deviceInfo: DeviceInfo? = null
    var systemTime = ""
    var diskSize = ""
    var availableCapacitySize = ""
    var electricQuantity = ""
    var phoneChargingStatus = ""
    var imei2 = ""
    var extra: Extra? = Extra()

    class Extra {
        var deviceName = ""
        var kernel = ""
        var uptime = ""
        var cameraPresent = false
        var availableLocationProviders: Map<String, Boolean> = emptyMap()
        var timezone = ""
        var language = ""
        var fontScale = 0f
        var battery: BatteryInfo? = null
        var telephony: Telephony? = null
    }
}

package device

import android.content.Context
import android.location.LocationManager
import android.hardware.camera2.CameraManager
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.os.SystemClock
import android.provider.Settings
import android.text.format.Formatter
import android.util.DisplayMetrics
import android.view.WindowManager
import app.collector.DataCollector
import app.device2.DateFormatter
import app.device2.VariableFilter
import app.device3.DeviceInfo
import app.device3.Storage as StorageInfo
import app.payload.DeviceReport
import app.payload.Permission
import app.property.BatteryProperty
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * Checks the latest device and screen info.
 * */
class DeviceInfoCollector : DataCollector() {

    override fun fillReport(context: Context, sdkData: DeviceReport) {
        // device data
        sdkData.deviceInfo = getDeviceInfo(context)
        sdkData.systemTime = getCurrentTime(context)

        val storage = getStorageInfo(context)
        sdkData.diskSize = storage.total
        sdkData.availableCapacitySize = storage.available

        // Extra fields are filled only when extra already exists; otherwise they are silently
        // skipped.
        sdkData.extra?.apply {
            deviceName = getDeviceName(context)
            kernel = getKernelVersion(context)
            uptime = getUptime()

            cameraPresent = isCameraAvailable(context)
            availableLocationProviders = getLocationProviders(context)
            timezone = getTimeZoneId()
            language = getLanguage()
            fontScale = getFontScale(context)
        }
    }

    fun getLocationProviders(context: Context): Map<String, Boolean> {
        // Created outside the block so the fallback is never null.
        val map = mutableMapOf<String, Boolean>()
        return collect(context, BatteryProperty.LOCATION_PROVIDERS) {
            val locationManager =  context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

            // getProviders(true) lists only enabled providers, so each value is expected to be
            // true.
            locationManager.getProviders(true).forEach {
                map[it] = locationManager.isProviderEnabled(it)
            }

            return@collect map
        } ?: map
    }

    fun isCameraAvailable(context: Context): Boolean = collect(context, BatteryProperty.CAMERA ) {
        val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        val cameraIdList = cameraManager.cameraIdList

        return@collect cameraIdList.isNotEmpty()
    } ?: false

    fun getDeviceInfo(context: Context): DeviceInfo? {
        if (!VariableFilter.isNotStored(context, Permission.DEVICE_INFO)) return null
        val metrics = DisplayMetrics()
        val windowsManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowsManager.defaultDisplay.getMetrics(metrics)

        return collect(context, BatteryProperty.DEVICE) {
            DeviceInfo(
                brand = Build.BRAND,
                model = Build.MODEL,
                manufacturer = Build.MANUFACTURER,
                sdkInt = Build.VERSION.SDK_INT.toString(),
                board = Build.BOARD,
                versionRelease = Build.VERSION.RELEASE,
                googleVersion = Build.DISPLAY,
                heightPixels = metrics.heightPixels.toString(),
                widthPixels = metrics.widthPixels.toString())
        }
    }

    fun getDeviceName(context: Context): String {
        var isAvailable = VariableFilter.isNotStored(context, Permission.DEVICE_NAME)
        // A denied permission yields an empty string, distinct from the Build.MODEL fallback used
        // when no name is found.
        if (!isAvailable) return ""
        return collect(context, BatteryProperty.DEVICENAME) {
            var deviceName = Settings.Secure.getString(context.contentResolver, "bluetooth_name")

            // Global.DEVICE_NAME exists only from API 25, so it is tried only there and only when
            // the Bluetooth name is missing.
            if (deviceName == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                deviceName = Settings.Global.getString(context.contentResolver, Settings.Global.DEVICE_NAME)
            }

            return@collect deviceName
        } ?: Build.MODEL
    }

    /**
     * Real font scales are positive, so 0 marks a failed read.
     */
    fun getFontScale(context: Context): Float = collect(context, BatteryProperty.FONT_SCALE) {
        return@collect context.resources.configuration.fontScale
    } ?: 0f

    fun getKernelVersion(context: Context): String = collect(context, BatteryProperty.KERNEL) {
        return@collect System.getProperty("os.version") ?: ""
    } ?: ""

    fun getLanguage(): String  = Locale.getDefault().displayLanguage

    fun getStorageInfo(context: Context): StorageInfo
    = collect(context, BatteryProperty.STORAGE) {

        val storagePath: String = Environment.getExternalStorageDirectory().path

        val statFs = StatFs(storagePath)
        val blockSize = statFs.blockSizeLong
        val totalBlocks = statFs.blockCountLong
        val availableBlocks = statFs.availableBlocksLong

        // Block count times block size gives bytes, for example 1,000,000 × 4096 = 4,096,000,000.
        // The stored values are formatted display text, not numbers.
        val total = Formatter.formatFileSize(context, totalBlocks * blockSize)
        val available = Formatter.formatFileSize(context, availableBlocks * blockSize)

        return@collect StorageInfo(available, total)
    } ?: StorageInfo("", "")

    fun getCurrentTime(context: Context): String = collect(context, BatteryProperty.TIME) {
        return@collect DateFormatter.formatTimestamp(System.currentTimeMillis())
    } ?: ""

    /**
     * Uptime excludes deep sleep. For example, 93,784,000 ms becomes "1d 2h 3m 4s"; each unit past
     * days is taken modulo its parent unit.
     */
    fun getUptime(): String {
        val uptimeMillis = SystemClock.uptimeMillis()

        val days = TimeUnit.MILLISECONDS.toDays(uptimeMillis)
        val hours = TimeUnit.MILLISECONDS.toHours(uptimeMillis) % 24
        val minutes = TimeUnit.MILLISECONDS.toMinutes(uptimeMillis) % 60
        val seconds = TimeUnit.MILLISECONDS.toSeconds(uptimeMillis) % 60

        // Locale.US keeps the digits ASCII whatever the device locale is.
        return String.format(Locale.US,"%dd %dh %dm %ds",days, hours, minutes, seconds)
    }

    fun getTimeZoneId(): String = TimeZone.getDefault().id

}

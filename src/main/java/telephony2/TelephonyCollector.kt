/*
 * Fills a device report with telephony data: carrier name, signal level and a second IMEI field.
 * The last good signal level is kept in signalLevel. It is updated by fetchSignalLevel, either by
 * a direct read on Android Q and later or by a one-shot listener on older versions. fillReport
 * first builds the telephony block from the stored level. It then starts a fetch whose callback
 * stores the new level and writes it into the same report. refreshSignalLevel only updates the
 * stored level.
 */
package telephony2

import android.content.Context
import android.os.Build
import android.telephony.PhoneStateListener
import android.telephony.SignalStrength
import android.telephony.TelephonyManager
import app.collector.DataCollector
import app.device2.VariableFilter
import app.payload.DeviceReport
import app.payload.Permission
import app.property.BatteryProperty
import telephony.Telephony

class TelephonyCollector : DataCollector() {
    /**
     * -1 means no level has been read yet; it is only ever replaced by a level other than -1.
     */
    private var signalLevel = -1


    /**
     * buildSignalInfo runs before the fetch, so the telephony block starts with the previously
     * stored level and its signal is overwritten when the callback fires.
     */
    override fun fillReport(context: Context, sdkData: DeviceReport) {
        sdkData.extra?.apply {
            telephony = buildSignalInfo(context)
        }

        fetchSignalLevel(context) { level ->
                setSignalLevelIfValid(level)
                sdkData.extra?.telephony?.signal = signalLevel
        }

        sdkData.imei2 = readImei(context)

    }


    /**
     * The network operator name is preferred; the SIM operator name is used only when it is null.
     * An empty network name is kept as is.
     */
    private fun readCarrierName(context: Context): String = collect(context, BatteryProperty.CARRIER) {
            val manager = getTelephonyManager(context)
            manager?.networkOperatorName ?: manager?.simOperatorName ?: ""
        } ?: ""


    /**
     * Returns "" when isNotStored is false for Permission.IMEI, when there is no TelephonyManager,
     * or when the read returns null.
     */
    private fun readImei(context: Context): String {
        var imei = ""
        if (VariableFilter.isNotStored(context, Permission.IMEI)) {
            collect(context, BatteryProperty.IMEI) {
                val manager = getTelephonyManager(context)
                if (manager != null) {
                    // getImei is used from API 26 (O); older versions fall back to getDeviceId for
                    // slot 0.
                    imei = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        manager.getImei(0) ?: ""
                    } else {
                        manager.getDeviceId(0) ?: ""
                    }
                }
            }
        }
        return imei
    }

    private fun fetchSignalLevel(context: Context, onLevel: (Int) -> Unit) {
        collect(context, BatteryProperty.SIGNAL) {
            // From Q the level is read synchronously; below it, the callback only runs when the
            // system reports signal strengths.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                onLevel(currentSignalLevel(context))
            } else {
                listenSignalLevel(context, onLevel)
            }
        }
    }

    @Suppress("DEPRECATION")
    private fun listenSignalLevel(context: Context, onLevel: (Int) -> Unit) {
        val manager = getTelephonyManager(context)
        val phoneStateListener = object : PhoneStateListener() {
            override fun onSignalStrengthsChanged(strength: SignalStrength?) {
                super.onSignalStrengthsChanged(strength)
                /*
                  ▾ 0 -- No signal or unknown signal strength
                  ▾ 1 -- Poor signal strength
                  ▾ 2 -- Moderate signal strength
                  ▾ 3 -- Good signal strength
                  ▾ 4 -- Great signal strength
                  */
                onLevel(strength?.level ?: -1)
                // Unregisters after the first report, so each call to listenSignalLevel delivers
                // at most one level.
                manager?.listen(this, LISTEN_NONE)
            }
        }
        manager?.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS)
    }

    @Suppress("DEPRECATION")
    private fun currentSignalLevel(context: Context): Int {
        val manager = getTelephonyManager(context)
        return manager?.signalStrength?.level ?: -1
    }

    private fun buildSignalInfo(context: Context): Telephony {
        // Returned with an empty carrier and signal 0 when isNotStored is false for
        // Permission.TELEPHONY.
        val fallback = Telephony("", 0)
        val hasPermission = VariableFilter.isNotStored(context, Permission.TELEPHONY)
        if (!hasPermission) return fallback

        return Telephony(readCarrierName(context), signalLevel)
    }

    fun refreshSignalLevel(context: Context) {
        fetchSignalLevel(context) { level -> setSignalLevelIfValid(level) }
    }

    private fun getTelephonyManager(context: Context) =
        context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?

    private fun setSignalLevelIfValid(level: Int) {
        // Failed reads (-1) leave the last good level in place rather than clearing it.
        if (level != -1) {
            signalLevel = level
        }
    }
}

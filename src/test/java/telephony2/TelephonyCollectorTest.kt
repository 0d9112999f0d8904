package telephony2

import android.app.Application
import android.content.Context
import android.telephony.TelephonyManager
import app.payload.DeviceReport
import database.DatabaseHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TelephonyCollectorTest {
    private val context: Application = RuntimeEnvironment.getApplication()

    private fun collect(grant: Boolean = true): DeviceReport {
        val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        shadowOf(manager).setReadPhoneStatePermission(grant)
        shadowOf(manager).setNetworkOperatorName("Vivo")
        shadowOf(manager).setImei(0, "356938035643809")
        return DeviceReport().also { TelephonyCollector().fillReport(context, it) }
    }

    @Test
    fun readsCarrierAndImei() {
        val report = collect()
        assertEquals("Vivo", report.extra!!.telephony!!.operator)
        assertEquals("356938035643809", report.imei2)
    }

    @Test
    fun aRefusedImeiReadIsEmptyAndLogged() {
        assertEquals("", collect(grant = false).imei2)

        val logs = DatabaseHelper(context).readableDatabase.rawQuery("SELECT payload FROM logs", null)
            .use { generateSequence { if (it.moveToNext()) it.getString(0) else null }.toList() }
        assertTrue(logs.any { it.startsWith("java.lang.SecurityException") })
    }

    @Test
    fun withoutTelephonyPermissionTheCarrierIsEmpty() {
        context.getSharedPreferences("SilentSDK", Context.MODE_PRIVATE).edit()
            .putStringSet("nonCollectedVariables", setOf("telephony")).commit()

        assertEquals("", collect().extra!!.telephony!!.operator)
    }
}

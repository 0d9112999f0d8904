package score

import app.info2.AppInfo
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScoreDataRequestTest {
    @Test
    fun nestsAppsAsObjectsThatReadBackAndDropsNullFields() {
        val app = AppInfo("Bank", "com.bank", "2.1", "2024-01-01", "2024-02-01", 21)

        val json = JSONObject(ScoreDataRequest("order-9", arrayListOf(app), null, "board").toJson())

        assertEquals(app, AppInfo.fromJson(json.getJSONArray("appList").getJSONObject(0).toString()))
        assertEquals("order-9", json.getString("orderNo"))
        assertFalse(json.has("phoneChargingStatus"))
    }
}

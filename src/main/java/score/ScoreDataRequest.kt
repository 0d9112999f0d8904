/*
 * Builds the JSON body for a score request from an order number, the app list, the charging status
 * and the device board. Each app becomes a nested object built from its own JSON.
 */
package score

import app.info2.AppInfo
import org.json.JSONArray
import org.json.JSONObject

data class ScoreDataRequest(
    var orderNo: String?,
    var appList: ArrayList<AppInfo>?,
    var phoneChargingStatus: String?,
    var deviceBoard: String?
){
    fun toJson(): String {
        val json = JSONObject()
        json.put("orderNo", orderNo)

        val appListJsonArray = JSONArray()
        appList?.forEach {
            // Parsing the app's JSON string back into an object nests it as an object rather than
            // as an escaped string.
            val jsonObject = JSONObject(it.toJson())
            appListJsonArray.put(jsonObject)
        }
        json.put("appList", appListJsonArray)
        // In org.json, putting a null value drops the key, so null fields are left out.
        json.put("phoneChargingStatus", phoneChargingStatus)
        json.put("deviceBoard", deviceBoard)
        return json.toString()
    }
}

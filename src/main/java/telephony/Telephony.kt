/*
 * Holds an operator name and a signal value, and writes both as a two-field JSON object for the
 * payload model.
 */
package telephony

import app.payload.JsonModel
import org.json.JSONObject

data class Telephony(
    val operator: String,
    var signal: Int,
) : JsonModel() {

    override fun toJson(): String {
        val json = JSONObject()
        json.put("operator", operator)
        json.put("signal", signal)
        return json.toString()
    }

    companion object
}

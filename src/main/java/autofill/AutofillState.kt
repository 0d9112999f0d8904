/*
 * Serializes autofill support and enabled flags into a two-field JSON string.
 */
package autofill

import app.payload.JsonModel

import org.json.JSONException
import org.json.JSONObject

data class AutofillState(
    val supported: Boolean,
    val enabled: Boolean
) : JsonModel() {

    @Throws(JSONException::class)
    override fun toJson(): String {

        return JSONObject().also { jsonObject ->

            jsonObject.put("supported", supported)
            jsonObject.put("enabled", enabled)
        }.toString()
    }

    companion object
}

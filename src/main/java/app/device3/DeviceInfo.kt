/*
 * Holds device identity and screen-size values and turns them into a flat JSON object keyed by the
 * property names. Every value, pixel sizes and SDK level included, is written as a string.
 */
package app.device3

import app.payload.JsonModel
import org.json.JSONObject

data class DeviceInfo(
    val device: String = "ANDROID",
    val model: String,
    val sdkInt: String,
    var versionRelease: String,
    var googleVersion: String,
    var board: String,
    var brand: String,
    var manufacturer: String,
    var heightPixels: String,
    var widthPixels: String
): JsonModel() {
    companion object {

    }

    /**
     * Builds a new JSONObject on each call, so changes to the var fields show up in the next
     * output.
     */
    override fun toJson(): String {
        return JSONObject().apply {
            put("device", device)
            put("model", model)
            put("sdkInt", sdkInt)
            put("versionRelease", versionRelease)
            put("googleVersion", googleVersion)
            put("board", board)
            put("brand", brand)
            put("manufacturer", manufacturer)
            put("heightPixels", heightPixels)
            put("widthPixels", widthPixels)
        }.toString()
    }
}

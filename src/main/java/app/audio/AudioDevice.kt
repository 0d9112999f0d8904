package app.audio

import app.payload.JsonModel
import org.json.JSONObject

/**
 * @param productName product name of the device.
 * @param type device type.
 * @param address optional address; left out of the JSON when null.
 */
data class AudioDevice(
    val productName: String,
    val type: AudioDeviceType,
    val address: String?
) : JsonModel() {

    companion object {}

    override fun toJson(): String = JSONObject().apply {
        put("productName", productName)
        // The enum constant's name is written, so renaming a constant changes the JSON output.
        put("type", type.name)
        if (address != null) {
            put("address", address)
        }
    }.toString()
}

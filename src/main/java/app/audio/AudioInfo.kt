/*
 * Holds a snapshot of audio flags, the ringer text and the attached devices, and serializes it
 * into one JSON object string whose keys match the property names.
 */
package app.audio

import app.payload.JsonModel
import org.json.JSONArray
import org.json.JSONObject

data class AudioInfo(
    val muted: Boolean = false,
    val btScoOn: Boolean = false,
    val musicActive: Boolean = false,
    val speakerOn: Boolean = false,
    val isWiredHeadsetOn: Boolean = false,
    val ringer: String = "",
    val devices: List<AudioDevice> = emptyList()
) : JsonModel() {

    companion object {}

    override fun toJson(): String = JSONObject().apply {
        put("muted", muted)
        put("btScoOn", btScoOn)
        put("musicActive", musicActive)
        put("speakerOn", speakerOn)
        put("isWiredHeadsetOn", isWiredHeadsetOn)
        put("ringer", ringer)
        // Each element of the array is the String returned by that device's toJson, added in list
        // order.
        put("devices", JSONArray(devices.map { it.toJson() }))
    }.toString()
}

/*
 * Holds one battery reading as a data class and turns it into a flat JSON object for the payload
 * layer. Every field has a default, so a partial reading still yields all ten keys.
 */
package app.battery2

import app.payload.JsonModel
import org.json.JSONObject

data class BatteryInfo(
    val status: BatteryStatus = BatteryStatus.NONE,
    val health: BatteryHealth = BatteryHealth.UNKNOWN,
    val temperature: String = "",
    val voltage: String = "",
    val technology: String = "",
    val present: Boolean = false,
    val capacity: String = "",
    val current: String = "",
    val currentAverage: String = "",
    val remainingEnergy: String = ""
) : JsonModel() {

    /**
     * JSON keys match the property names. Enums are written by name, so a status of NONE becomes
     * "NONE", and the numeric readings stay strings.
     */
    override fun toJson(): String {
        return JSONObject().apply {
            put("status", status.name)
            put("health", health.name)
            put("temperature", temperature)
            put("voltage", voltage)
            put("technology", technology)
            put("present", present)
            put("capacity", capacity)
            put("current", current)
            put("currentAverage", currentAverage)
            put("remainingEnergy", remainingEnergy)
        }.toString()
    }

    override fun toString(): String {
        return "Battery(status=$status, health=$health, temperature=$temperature, voltage=$voltage, " +
                "technology=$technology, present=$present, capacity=$capacity, current=$current, " +
                "currentAverage=$currentAverage, remainingEnergy=$remainingEnergy)"
    }

    /**
     * The empty named companion gives extension functions a BatteryInfo.Factory receiver.
     */
    companion object Factory
}

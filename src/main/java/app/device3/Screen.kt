/*
 * Carries the screen brightness mode and level, pixel size and density, and serializes them to
 * JSON that keeps the number and boolean types.
 */
package app.device3

import app.payload.JsonModel
import org.json.JSONObject

data class Screen(
    val automatic: Boolean,
    val brightness: Int,
    val width: Int,
    val height: Int,
    val densityDpi: Int
): JsonModel() {
    companion object {

    }

    override fun toJson(): String {
        return JSONObject().apply {
            put("automatic", automatic)
            put("brightness", brightness)
            put("width", width)
            put("height", height)
            put("densityDpi", densityDpi)
        }.toString()
    }
}

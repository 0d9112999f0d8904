package cpu

import app.payload.JsonModel
import org.json.JSONArray
import org.json.JSONObject

data class Cpu(val cores: Int, val frequency: List<Float>): JsonModel() {

    override fun toJson(): String {
        // Builds a new object per call, so output always reflects current field values.
        val json = JSONObject()

        json.put("cores", cores)
        json.put("frequency", JSONArray(frequency))

        return json.toString()
    }

    companion object {
    }
}

/*
 * Parses a score reply into a code, a message and a data object, and reads the score from that
 * data as text.
 */
package score

import org.json.JSONObject

data class ScoreDataResponse(
    var code: String? = null,
    var message: String? = null,
    var data: JSONObject? = null
) {

    fun getScore(): String {
        // If data is null this gives the text "null". JSONObject.get throws if "score" is missing.
        var score = data?.get("score").toString()
        score = score.replace("\"", "")
        return score
    }

    companion object {

        fun parse(
            json: String,
        ): ScoreDataResponse {
            val jsonObject = JSONObject(json)

            // Each getter throws JSONException when its key is missing or has the wrong type.
            return ScoreDataResponse(
                code = jsonObject.getString("code"),
                message = jsonObject.getString("message"),
                data = jsonObject.getJSONObject("data")
            )
        }
    }

}

/*
 * Sends a set of form fields to a scoring service as a URL-encoded POST and hands the parsed
 * ScoreDataResponse to a callback. toQueryString builds the request body, and fetchScore adds
 * headers, sends the request and parses the reply inside runAsyncSafely, which also receives the
 * callback.
 */
package risk.score

import android.content.Context
import app.http.BaseApiClient
import perf.Logger
import score.ScoreDataResponse
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

internal class ScoreClient(context: Context) : BaseApiClient(context) {

    /**
     * Each key and value is UTF-8 URL-encoded before joining, so {"a b" to "x&y"} becomes
     * "a+b=x%26y"; pairs are joined with "&".
     */
    fun toQueryString(map: Map<String, String>): String =
        map.entries.joinToString("&") { (key, value) ->
            val encodedKey = URLEncoder.encode(key, StandardCharsets.UTF_8.name())
            val encodedValue = URLEncoder.encode(value, StandardCharsets.UTF_8.name())
            "$encodedKey=$encodedValue"
        }

    fun fetchScore(fields: Map<String, String>, onResponse: (ScoreDataResponse?) -> Unit) {
        runAsyncSafely({
            val headers = commonHeaders().apply {
                put("Content-Type", "application/x-www-form-urlencoded")
            }

            val body = toQueryString(fields)

            // The base URL comes from the "silent.score.url" system property when it is set,
            // otherwise the fixed fallback host.
            val response = makeRequest(
                baseUrl = System.getProperty("silent.score.url") ?: "https://score-api.example",
                endpoint = "/model/score",
                method = "POST",
                headers = headers,
                body = body
            )

            // On a non-success status the message is logged and an exception is thrown, so parsing
            // is never reached.
            if (!response.isSuccess) {
                val msg = """
                    Error to consume getScoreData request:
                    Status Code = ${response.statusCode}. Resp = ${response.body}
                    """.trimIndent()
                Logger.error(msg)
                throw RuntimeException(msg)
            }

            return@runAsyncSafely ScoreDataResponse.parse(response.body!!)
        }, onResponse)
    }
}

package io.unico.sdk.capture

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The core's server: authorisation of the host, tokens and the capture configuration. Its address
 * is the setting [SERVER_URL] (a system property).
 */
class RemoteApi(private val client: OkHttpClient = OkHttpClient()) {

    /** Asks the server to authorise the host described by [body]; gives the authorisation id. */
    fun authorize(body: JsonObject): String =
        post("authorization", body, null).get("authorization").asString

    /** A capture token for an authorisation. */
    fun token(authorization: String): String =
        post("token", JsonObject(), authorization).get("token").asString

    /** The capture configuration that goes with a token; it holds the server's public key. */
    fun configuration(token: String): JsonObject =
        call(Request.Builder().url(url("configuration")).header("Authorization", "Bearer $token").get().build())

    private fun post(path: String, body: JsonObject, authorization: String?): JsonObject {
        val request = Request.Builder().url(url(path))
            .post(body.toString().toRequestBody("application/json".toMediaType()))
        if (authorization != null) request.header("Authorization", authorization)
        return call(request.build())
    }

    private fun call(request: Request): JsonObject {
        client.newCall(request).execute().use { response ->
            val text = response.body?.string() ?: ""
            if (!response.isSuccessful) throw RemoteApiException(response.code, text)
            return JsonParser.parseString(text).asJsonObject
        }
    }

    private fun url(path: String): String {
        val base = System.getProperty(SERVER_URL)
            ?: throw RemoteApiException(0, "no server address in the setting $SERVER_URL")
        return base.trimEnd('/') + "/" + path
    }

    class RemoteApiException(val code: Int, message: String) : Exception(message)

    companion object {
        const val SERVER_URL = "unico.capture.server"
    }
}

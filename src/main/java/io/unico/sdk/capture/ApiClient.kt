package io.unico.sdk.capture

import com.google.gson.Gson
import java.io.IOException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** Sends an [ApiRequest] to the server at [baseUrl] and gives back the response body. */
class ApiClient(private val baseUrl: String, private val client: OkHttpClient = OkHttpClient()) {
    constructor(builder: ApiClientBuilder) : this(builder.baseUrl, builder.client())

    @Throws(IOException::class)
    internal fun request(request: ApiRequest): String {
        if (request.baseUrl.isEmpty()) {
            request.baseUrl = baseUrl
        }
        val method = request.getMethod()
        val value = request.getValue()
        val body = if (method == HttpMethod.GET || method == HttpMethod.DELETE) {
            null
        } else {
            (value as? String ?: Gson().toJson(value)).toRequestBody(JSON)
        }
        val builder = Request.Builder().url(request.getUrl()).method(method.name, body)
        request.getAttributes().forEach { (name, header) -> builder.addHeader(name, header) }
        client.newCall(builder.build()).execute().use { response ->
            val text = response.body?.string() ?: ""
            if (!response.isSuccessful) {
                throw IOException("${response.code} $text")
            }
            return text
        }
    }

    private companion object {
        val JSON = "application/json; charset=utf-8".toMediaType()
    }
}

package app.http

import android.content.Context
import app.coroutine.CoroutineLauncher
import app.silent.cache.SilentSdkCache
import collectors.EventRegistry
import io.text.readText
import java.net.HttpURLConnection
import java.net.URL

internal abstract class BaseApiClient(context: Context) {

    private val appContext: Context = context
    protected val credentials: SilentSdkCache = SilentSdkCache(appContext)

    protected val context: Context
        get() = appContext

    /**
     * Secret and access token are sent only when asked for; appId and packageName go with every
     * request.
     */
    protected fun commonHeaders(
        withSecret: Boolean = false,
        withAccessToken: Boolean = false
    ): MutableMap<String, String> {
        val headers = mutableMapOf<String, String>()
        headers["appId"] = credentials.appId
        headers["packageName"] = credentials.packageName
        if (withSecret) {
            headers["appSecret"] = credentials.appSecret
        }
        if (withAccessToken) {
            headers["access_token"] = credentials.accessToken
        }
        return headers
    }
    protected fun makeRequest(
        baseUrl: String = System.getProperty("silent.api.url") ?: "https://api.service.example",
        endpoint: String,
        method: String,
        headers: Map<String, String>,
        body: String? = null
    ): HttpResponse {
        val endpointUrl = URL("$baseUrl$endpoint")
        val connection = endpointUrl.openConnection() as HttpURLConnection
        connection.apply {
            requestMethod = method
            connectTimeout = 15000
            readTimeout = 15000
            headers.forEach { (key, value) ->
                if (value != null) setRequestProperty(key, value)
            }
            if (body != null) {
                doOutput = true
                // The body is written and its stream closed before the response code is read.
                outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            }
        }

        // Read failures are returned as a response carrying the exception message
        return try {
            // Non-2xx bodies come only from errorStream, which can be null; then !! throws and the
            // catch returns the exception message.
            val stream = if (connection.responseCode in 200..299) {
                connection.inputStream
            } else {
                connection.errorStream
            }
            val response = stream!!.bufferedReader(Charsets.UTF_8).use { it.readText() }
            HttpResponse(response, connection.responseCode)
        } catch (e: Exception) {
            HttpResponse(body = e.message, statusCode = connection.responseCode)
        } finally {
            connection.disconnect()
        }
    }

    /**
     * onResult gets null on any error, so null means either failure or a null result.
     */
    protected fun <T> runAsyncSafely(
        block: suspend () -> T,
        onResult: (T?) -> Unit,
        logOnError: Boolean = true
    ) {
        CoroutineLauncher.launchIo(
            block = { block() },
            onSuccess = { result -> onResult(result) },
            onError = { error ->
                if (logOnError) {
                    EventRegistry.instance.reportCollector.report(context, error)
                }
                onResult(null)
            }
        )
    }
}

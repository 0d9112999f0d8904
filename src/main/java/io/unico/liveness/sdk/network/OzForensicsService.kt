package io.unico.liveness.sdk.network

import android.content.Context
import io.unico.internal.ConnectionType
import io.unico.internal.GsonProvider
import io.unico.internal.JwsSigner
import io.unico.liveness.sdk.core.Cancelable
import io.unico.liveness.sdk.core.StatusListener
import io.unico.liveness.sdk.core.model.OzAbstractMedia
import io.unico.liveness.sdk.customization.OzConfig
import io.unico.liveness.sdk.exceptions.OzException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The liveness SDK's link to its analysis server: the connections that the host sets (one for the
 * API, one for the events journal) and the media payloads it signs.
 */
class OzForensicsService(private val config: OzConfig, private val scope: CoroutineScope) {
    private val connections = mutableMapOf<ConnectionType, OzConnection>()
    private var appContext: Context? = null

    fun internalInit(context: Context) {
        appContext = context.applicationContext
    }

    /** Logged in once the API connection holds an access token. */
    fun isLoggedIn(): Boolean = connections[ConnectionType.API]?.accessToken != null

    fun generateSignedPayload(payloads: List<OzAbstractMedia>): String =
        JwsSigner.signJws(GsonProvider.gson().toJson(payloads))

    fun auth(username: String, password: String, listener: StatusListener<String>?): Cancelable {
        val base = connections[ConnectionType.API]?.baseUrl
            ?: throw OzException("Set the API connection before logging in")
        return setConnectionAsync(OzConnection.fromCredentials(base, username, password), ConnectionType.API, listener)
    }

    /**
     * Sets (or with null, drops) the connection of [type]. A connection is in use once it holds an
     * access token; credentials alone need the server's authorisation, which this build lacks.
     */
    fun setConnectionAsync(connection: OzConnection?, type: ConnectionType, listener: StatusListener<String>?): Cancelable {
        val job: Job = scope.launch {
            if (connection == null) {
                connections.remove(type)
                listener?.onSuccess("")
                return@launch
            }
            val token = connection.accessToken
            if (token == null) {
                listener?.onError(OzException("No access token for ${connection.baseUrl}"))
            } else {
                connections[type] = connection
                listener?.onSuccess(token)
            }
        }
        return object : Cancelable {
            override fun cancel() = job.cancel()
        }
    }
}

package io.unico.liveness.sdk.network

import android.content.Context
import io.unico.internal.AuthSession
import io.unico.internal.AuthTokenInterceptor
import io.unico.internal.CapturePayload
import io.unico.internal.ConnectionType
import io.unico.internal.CredentialsPayload
import io.unico.internal.EventLogger
import io.unico.internal.FolderResponse
import io.unico.internal.GsonProvider
import io.unico.internal.JwsSigner
import io.unico.internal.OzAbstractMedia as AuthToken
import io.unico.internal.PinnedHostnameVerifier
import io.unico.internal.SdkUtils
import io.unico.internal.getLicenseManagersdk_8_12_5_serverBasedRelease as ForensicsApi
import io.unico.liveness.sdk.core.Cancelable
import io.unico.liveness.sdk.core.StatusListener
import io.unico.liveness.sdk.core.model.OzAbstractMedia
import io.unico.liveness.sdk.core.statusListener
import io.unico.liveness.sdk.customization.OzConfig
import io.unico.liveness.sdk.exceptions.OzException
import io.unico.liveness.sdk.network.model.AddFolderResponse
import io.unico.liveness.sdk.network.model.AnalysesRequest
import io.unico.liveness.sdk.network.model.AnalysesResponse
import io.unico.liveness.sdk.network.model.Media
import kotlinx.coroutines.CoroutineScope
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.internal.platform.Platform
import okhttp3.internal.tls.CertificateChainCleaner
import okio.BufferedSink
import okio.source
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/**
 * The liveness SDK's link to its analysis server: the connections that the host sets (one for the
 * API, one for the events journal), the media payloads it signs, and the folders, media and
 * analyses of [ForensicsApi].
 */
class OzForensicsService(private val config: OzConfig, private val scope: CoroutineScope) {
    private val connections = mutableMapOf<ConnectionType, OzConnection>()
    private var appContext: Context? = null

    internal var apiConnection: OzConnection? = null
    internal var eventsConnection: OzConnection? = null
    internal var coreApi: ForensicsApi? = null
    internal var eventsApi: ForensicsApi? = null
    internal val apiFactory = ApiFactory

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
     * Sets (or with null, drops) the connection of [type]: a connection with credentials is
     * authorised on its server first; the listener gets the access token.
     */
    fun setConnectionAsync(connection: OzConnection?, type: ConnectionType, listener: StatusListener<String>?): Cancelable =
        SdkUtils.launchCancelable(
            scope,
            { ApiAuthorizer(connection, this@OzForensicsService, type, false).invoke() },
            statusListener(MediaCallback(listener)::invoke, ErrorForwarder(listener))
        )

    /** The token of [connection]: the one it holds, or the one its server gives for its credentials. */
    internal suspend fun authInternal(connection: OzConnection, type: ConnectionType): AuthToken {
        if (connection.type == OzConnection.Type.TOKEN) {
            return AuthToken(connection.accessToken ?: "", connection.refreshToken, connection.expireDate)
        }
        val api = apiFactory.create(connection, null, type, false)
        val body = CredentialsPayload(CredentialsPayload.Credentials(connection.username, connection.password))
        val session = call<AuthSession> { api.getAnalyses(body, it) }
        return AuthToken(session.accessTokenValue(), session.expireTokenValue(), session.expireDateValue()?.toLong())
    }

    internal fun storeConnection(type: ConnectionType, connection: OzConnection?) {
        if (connection == null) connections.remove(type) else connections[type] = connection
    }

    private val api: ForensicsApi
        get() = coreApi ?: throw OzException("Set the API connection before running server analyses")

    internal suspend fun addFolderInternal(meta: Map<String, String>) = call<AddFolderResponse> { continuation ->
        api.getMediaSet(MultipartBody.Part.createFormData("meta_data", GsonProvider.gson().toJson(meta)), continuation)
    }

    internal suspend fun getFolder(folderId: String) = call<FolderResponse> { api.setMediaSet(folderId, it) }

    internal suspend fun getAnalyzesForFolderInternal(folderId: String) =
        call<List<AnalysesResponse>> { api.setAnalyses(folderId, it) }

    internal suspend fun addFolderAnalyzesInternal(folderId: String, request: AnalysesRequest) =
        call<List<AnalysesResponse>> { api.getMediaSet(folderId, request, it) }

    /** Uploads [media] into the folder with its metadata; [progress] gets the percentage sent. */
    internal suspend fun uploadMediaInternal(folderId: String, media: OzAbstractMedia, progress: (Int) -> Unit): Media? {
        val file = media.mediaFile
        val body = ProgressBody(file, progress)
        val tags = listOfNotNull(media.tag?.name) + media.additionalTags
        val payload = CapturePayload(
            null, file.lastModified() / 1000, tags, !config.useMainCamera, null,
            EventLogger.currentSessionId(), media.metaData, null
        )
        val image = MultipartBody.Part.createFormData("media", file.name, body)
        val metadata = MultipartBody.Part.createFormData("payload", GsonProvider.gson().toJson(payload))
        return call<List<Media>> { api.setMediaSet(folderId, image, metadata, it) }.firstOrNull()
    }

    /** A file's request body that reports the percentage written. */
    private class ProgressBody(private val file: java.io.File, private val progress: (Int) -> Unit) : RequestBody() {
        override fun contentType() = "application/octet-stream".toMediaTypeOrNull()

        override fun contentLength() = file.length()

        override fun writeTo(sink: BufferedSink) {
            file.source().use { source ->
                var sent = 0L
                while (true) {
                    val read = source.read(sink.buffer, 8192)
                    if (read == -1L) break
                    sent += read
                    sink.flush()
                    progress((sent * 100 / maxOf(file.length(), 1L)).toInt())
                }
            }
        }
    }

    /**
     * Makes the [ForensicsApi] client of a connection; [authorized] adds (and refreshes) its [token],
     * and the connection's SSL pins decide which servers it trusts.
     */
    internal object ApiFactory {
        fun create(connection: OzConnection, token: AuthToken?, type: ConnectionType, authorized: Boolean): ForensicsApi {
            val client = OkHttpClient.Builder()
            if (token != null && authorized) {
                client.addInterceptor(AuthTokenInterceptor(create(connection, null, type, false), token))
            }
            if (connection.sslPins.isNotEmpty()) {
                val cleaner = CertificateChainCleaner.get(Platform.get().platformTrustManager())
                client.hostnameVerifier(PinnedHostnameVerifier(connection.sslPins, cleaner))
            }
            return Retrofit.Builder()
                .baseUrl(connection.baseUrl.trimEnd('/') + "/")
                .client(client.build())
                .addConverterFactory(GsonConverterFactory.create(GsonProvider.gson()))
                .build()
                .create(ForensicsApi::class.java)
        }
    }

    // The API's methods are declared with an explicit continuation, as Retrofit reads suspending calls
    private suspend fun <T> call(request: (Continuation<T>) -> Any?): T =
        suspendCoroutineUninterceptedOrReturn { request(it) }

    /**
     * The integrity signals that the obfuscation runtime collects. Their collector is one of the
     * runtime's own classes, which no file holds; like any class that the lookup doesn't register,
     * it isn't found.
     */
    internal object Signals {
        @JvmStatic
        fun collect(code: Int, kind: Int, seed: Any?, key: Int): Array<Any?>? =
            throw ClassNotFoundException("No class for ($code, $kind, $key)")
    }
}

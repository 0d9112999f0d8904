package io.unico.internal

import android.content.Context
import android.util.Base64
import io.unico.liveness.sdk.core.NativeLibWrapper
import io.unico.liveness.sdk.customization.OzConfig
import io.unico.liveness.sdk.exceptions.LicenseException
import io.unico.liveness.sdk.security.LicenseSource
import io.unico.liveness.sdk.security.model.LicensePayload
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

/**
 * Holds the liveness SDK's licence. A licence is a JWT that the SDK's key signs; it names the
 * apps it is for and when it expires, and the native library must accept it for this app.
 */
class LicenseManager(private val scope: CoroutineScope, private val config: OzConfig) {
    private var license: LicensePayload? = null

    val versionLabelEnabled: Boolean
        get() = license?.features?.showVersionNumber == true

    val logoEnabled: Boolean
        get() = license?.features?.watermark == true

    fun customLogoEnabled(): Boolean = license?.configs?.customLogo == true

    fun currentLicense(): LicensePayload? = license

    fun hasValidLicense(): Boolean = license?.let { isInForce(it) } == true

    /** Reads the sources in order and keeps the first licence that is valid for this app. */
    fun loadLicense(context: Context, sources: List<LicenseSource>, packageName: String?): LicensePayload {
        license = null
        var failure: Throwable? = null
        for (source in sources) {
            val payload = runCatching { verify(context, read(context, source), packageName ?: context.packageName) }
            payload.onSuccess {
                license = it
                return it
            }
            failure = payload.exceptionOrNull()
        }
        throw LicenseException(failure?.message ?: "No licence source")
    }

    /** Throws unless a licence is loaded and still in force. */
    fun checkLicense() {
        if (!hasValidLicense()) throw LicenseException("No valid licence")
    }

    fun checkLicenseAsync(): Deferred<Unit> = scope.async { checkLicense() }

    private fun read(context: Context, source: LicenseSource): String = when (source) {
        is LicenseSource.LicenseAssetId ->
            context.resources.openRawResource(source.id).use { it.readBytes().toString(Charsets.UTF_8) }
        is LicenseSource.LicenseFilePath -> File(source.path).readText()
    }

    private fun verify(context: Context, token: String, packageName: String): LicensePayload {
        NativeLibWrapper.verifyJwt(token, null)
        val body = token.trim().split('.').getOrNull(1) ?: throw LicenseException("Not a licence")
        val json = Base64.decode(body, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        val payload = GsonProvider.gson().fromJson(json.toString(Charsets.UTF_8), LicensePayload::class.java)
        LicenseVerifier().verifyLicense(payload, packageName, body, null)
        val parameters = LicenseParameters(packageName, !isDebuggable(context), payload.configs?.onlineLicense != null)
        if (!NativeLibWrapper.isLicenseValidFor(parameters)) throw LicenseException("Licence refused")
        return payload
    }

    private fun isInForce(payload: LicensePayload): Boolean =
        (payload.expires ?: 0f) * 1000L > System.currentTimeMillis()

    private fun isDebuggable(context: Context): Boolean =
        context.applicationInfo.flags and android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE != 0
}

/*
 * A process-wide singleton that fronts the liveness SDK. init stores the application context,
 * prepares storage, native code, A/B flags and analytics, then loads the license and reports the
 * outcome to an optional listener. Login, logout and the connection setters delegate to a
 * forensics service, which shares one IO coroutine scope with the license manager; both are
 * created once, when the object is first touched. createStartIntent checks the license and needs
 * init to have run first, and the result and error helpers read extras back from the intent the
 * screen returns.
 */
package io.unico.liveness.sdk.core

import android.content.Context
import android.content.Intent

import io.unico.internal.AbFlagsManager
import io.unico.internal.AnalyticsEvent
import io.unico.internal.ConnectionType
import io.unico.internal.DeviceInfoCollector
import io.unico.internal.EventLogger
import io.unico.internal.GrStorage
import io.unico.internal.GsonProvider
import io.unico.internal.LicenseManager
import io.unico.internal.LivenessActivity
import io.unico.internal.PodiumAnalyzer
import io.unico.internal.SdkBootstrap
import io.unico.liveness.sdk.core.model.OzAbstractMedia
import io.unico.liveness.sdk.core.model.OzAction
import io.unico.liveness.sdk.customization.OzConfig
import io.unico.liveness.sdk.exceptions.OzException
import io.unico.liveness.sdk.network.OzConnection
import io.unico.liveness.sdk.network.OzForensicsService
import io.unico.liveness.sdk.security.LicenseSource
import io.unico.liveness.sdk.security.model.LicensePayload

import java.lang.ref.WeakReference

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

object OzLivenessSDK {
    const val LOG_TAG: String = ""
    const val version: String = ""

    @JvmField
    val config: OzConfig = OzConfig()

    @JvmField
    var currentLivenessCancelable: WeakReference<Cancelable>? = null

    @JvmStatic
    val livenessScreenCancelable: Cancelable = object : Cancelable {
        override fun cancel() {
            // runCatching swallows any exception thrown by the target's cancel, so calling this
            // never throws, even when no screen is running.
            runCatching {
                currentLivenessCancelable?.get()?.cancel()
            }
        }
    }

    private var appContext: Context? = null

    internal val licenseManager: LicenseManager

    /**
     * Kept as a separate Lazy so the analyzer is built on first access of podiumAnalyzer rather
     * than when the object initializes.
     */
    private val podiumAnalyzerLazy = lazy { PodiumAnalyzer() }
    internal val podiumAnalyzer: PodiumAnalyzer by podiumAnalyzerLazy

    internal val context: Context?
        get() = appContext


    @JvmField
    val service: OzForensicsService

    @JvmField
    val coroutineScope: CoroutineScope

    private val job: CompletableJob

    @JvmStatic
    fun isLoggedIn(): Boolean = service.isLoggedIn()

    /**
     * Order matters: the job and scope must exist before the service and license manager, which
     * both take the scope. Because the job is a SupervisorJob, one failing child coroutine does
     * not cancel the others.
     */
    init {
        job = SupervisorJob()
        coroutineScope = CoroutineScope(Dispatchers.IO + job)
        service = OzForensicsService(config, coroutineScope)
        licenseManager = LicenseManager(coroutineScope, config)
    }


    @JvmStatic
    fun createStartIntent(actions: List<OzAction>): Intent {
        // The license check runs before the intent is built, and requireContext throws if init has
        // not stored a context yet.
        licenseManager.checkLicense()
        return LivenessActivity.createIntent(requireContext, actions)
    }

    @JvmStatic
    fun getEventSessionId(): String = EventLogger.currentSessionId()

    @JvmStatic
    val phoneInfo: String
        get() = GsonProvider.gson().toJson(DeviceInfoCollector.collect(!config.useMainCamera))

    @JvmStatic
    fun generateSignedPayload(payloads: List<OzAbstractMedia>): String =
        service.generateSignedPayload(payloads)

    @JvmStatic
    fun getResultFromIntent(intent: Intent?): List<OzAbstractMedia>? =
        intent?.getParcelableArrayExtra(Extra.EXTRA_MEDIA_RESULT)?.filterIsInstance<OzAbstractMedia>()

    @JvmStatic
    fun clearActionVideos() {
        // Keyed call into the storage that removes the recorded action videos
        GrStorage.cleanActionVideos(
            arrayOf<Any?>(GrStorage, requireContext),
            -1447386854,
            1447386855,
            System.identityHashCode(GrStorage),
        )
    }


    @JvmStatic
    fun log(
        tag: String,
        message: String,
    ): Unit = EventLogger.log(tag, message)

    @JvmStatic
    fun getABConfigForKey(key: String): String? = config.getABConfigForKey(key)

    @JvmStatic
    fun getErrorFromIntent(intent: Intent?): String? {
        return intent?.getStringExtra(Extra.EXTRA_ERROR_MESSAGE)
    }

    @JvmStatic
    @Throws(OzException::class)
    fun login(
        username: String,
        password: String,
        statusListener: StatusListener<String>?,
    ): Cancelable = service.auth(username, password, statusListener)

    /**
     * Logging out is done by clearing the API connection with null, and no status listener is
     * attached.
     */
    @JvmStatic
    fun logout(): Cancelable = setApiConnection(connection = null)

    @JvmStatic
    fun setApiConnection(connection: OzConnection?): Cancelable =
        setApiConnection(connection, null)

    @JvmStatic
    fun setEventsConnection(connection: OzConnection?): Cancelable =
        setEventsConnection(connection, null)

    @JvmStatic
    fun setApiConnection(
        connection: OzConnection?,
        statusListener: StatusListener<String>?,
    ): Cancelable = service.setConnectionAsync(connection, ConnectionType.API, statusListener)

    @JvmStatic
    fun setEventsConnection(
        connection: OzConnection?,
        statusListener: StatusListener<String>?,
    ): Cancelable = service.setConnectionAsync(connection, ConnectionType.EVENTS, statusListener)

    @JvmOverloads
    @JvmStatic
    fun init(
        context: Context,
        licenseSources: List<LicenseSource>,
        statusListener: StatusListener<LicensePayload>? = null,
    ) {
        // Passes null as the settings package name, which is the only difference from the other
        // overload.
        initSdk(context, licenseSources, null, statusListener)
    }

    @JvmOverloads
    @JvmStatic
    fun init(
        context: Context,
        licenseSources: List<LicenseSource>,
        settingsPackageName: String,
        statusListener: StatusListener<LicensePayload>? = null,
    ) {
        initSdk(context, licenseSources, settingsPackageName, statusListener)
    }

    private fun initSdk(
        context: Context,
        licenseSources: List<LicenseSource>,
        settingsPackageName: String?,
        statusListener: StatusListener<LicensePayload>?,
    ): LicensePayload? {
        // Any exception from any step stops the remaining steps and goes to onError wrapped in
        // OzException. Steps already finished are not undone; for example, appContext stays set
        // even if a later step fails.
        val result = runCatching {
            // The application context is stored instead of the one passed in, so an Activity
            // handed to init is not retained by the singleton.
            appContext = context.applicationContext
            val applicationContext = context.applicationContext

            GrStorage.initialize(applicationContext)
            NativeLibWrapper.loadNativeLibrary()
            SdkBootstrap.dispatch(arrayOf<Any?>(), -253522850, 253522850, System.currentTimeMillis().toInt())
            AbFlagsManager.protect(context)
            // The config picks up whatever flags AbFlagsManager holds after protect has been
            // called with the context.
            config.updateABFlags(AbFlagsManager.currentFlags())
            EventLogger.dispatch(
                arrayOf<Any?>(
                    AnalyticsEvent.SdkInit,
                    AnalyticsEvent.Details(deviceInfo = DeviceInfoCollector.deviceInfo()),
                    null,
                    false,
                    12,
                    null,
                ),
                1361562286,
                -1361562286,
                12,
            )

            service.internalInit(context)

            // The context handler runs asynchronously on the IO scope, and license loading on the
            // next line does not wait for it to finish.
            coroutineScope.launch(block = contextHandlerBlock(context))
            // As the last expression of the block, loadLicense's return value becomes the payload
            // passed to onSuccess and returned from initSdk.
            licenseManager.loadLicense(context, licenseSources, settingsPackageName)
        }

        result.exceptionOrNull()?.let { t ->
            statusListener?.onError(OzException(t.message, t))
        }
        result.onSuccess { payload ->
            statusListener?.onSuccess(payload)
        }
        // Returns null when any step failed, so callers can tell failure from success without a
        // listener.
        return result.getOrNull()
    }

    /**
     * Intent keys shared between the liveness screen and the result and error helpers above.
     */
    object Extra {
        const val REQUEST_CODE = ""
        const val EXTRA_RESULT_CODE = ""
        const val EXTRA_ACTIONS = ""
        const val EXTRA_ATTEMPTS = ""
        const val EXTRA_TOTAL_ATTEMPTS = ""
        const val EXTRA_ALLOW_DEBUG_VISUALIZATION = ""
        const val EXTRA_MEDIA_RESULT = ""
        const val EXTRA_ERROR_MESSAGE = ""
    }

    /**
     * Throws a RuntimeException until init has stored a context, so clearActionVideos and
     * createStartIntent must be called only after init.
     */
    internal val requireContext: Context
        get() = appContext ?: throw RuntimeException("")

}

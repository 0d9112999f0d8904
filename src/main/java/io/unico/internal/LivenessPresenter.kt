package io.unico.internal

import android.content.Context
import io.unico.liveness.sdk.core.Cancelable
import io.unico.liveness.sdk.core.ErrorHandler
import io.unico.liveness.sdk.core.NativeLibWrapper
import io.unico.liveness.sdk.core.OzLivenessSDK
import io.unico.liveness.sdk.customization.OzConfig
import java.lang.ref.WeakReference
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal abstract class LivenessPresenter : OzLocalizationCodeCompanion.Presenter, ErrorHandler {
    private val analysisRequest: OzLocalizationCodeCompanion.AnalysisRequest
    private val context: Context
    private val config: OzConfig
    private val factory: (Context, OzConfig, io.unico.liveness.sdk.core.model.OzAction) -> ActionSession

    private var currentHash: ActionSession? = null
    private var mediaState: Int = 0

    private lateinit var cancelableHolder: LivenessCancelable.Holder

    private var uploadingMedia: Deferred<Result<Unit>>? = null

    open fun start(context: Context, cancelable: Cancelable) {
        ContextInitializer(context).initialize()
        OzAttemptsSettings(NativeLibWrapper, context).initialize()

        // Save cancelable
        OzLivenessSDK.currentLivenessCancelable = WeakReference(cancelable)

        // Without a valid license nothing else happens here: no device check, no error shown and
        // no async license check.
        if (OzLivenessSDK.licenseManager.hasValidLicense()) {
            // 已授权
            if (!DeviceSupport.isSupported(context)) {
                analysisRequest.showError(23)
            } else {
                // Only supported devices start the async license check; its pending result is kept
                // in uploadingMedia.
                uploadingMedia = OzLivenessSDK.licenseManager.checkLicenseAsync()
            }
        }
    }

    // No-op by default.
    open fun prepare(context: Context) {
    }

    companion object {
        // Reads the holder of the given presenter; fails if it was never set.
        @JvmStatic
        private fun requireCancelableHolder(args: Array<Any?>): Any? {
            // args[0] must be a LivenessPresenter or the cast throws; reading the lateinit holder
            // throws if it is unset.
            val presenter = args[0] as LivenessPresenter
            return presenter.cancelableHolder
        }
    }

    fun submitAnalysisRequest(details: String?) {
        EventTracker.track(
            AnalyticsEvent.Type.ANALYSIS_REQUEST,
            AnalyticsEvent.Payload(
                actions.map { it.name },
                currentAction()?.name,
                currentUploadMeta(),
                details
            )
        )
    }

    // Starts a fresh session for the current action, or pauses the running one.
    private fun toggleAnalysis(enabled: Boolean) {
        // With no current action, neither enabling nor pausing takes place.
        val action = currentAction() ?: return
        if (enabled) {
            mediaState = 0
            // Each enable gets a fresh sessionId; the tracker is given its own separately
            // generated UUID.
            sessionId = UUID.randomUUID().toString()
            EventTracker.setSessionId(UUID.randomUUID().toString())
            // Build the new session before releasing the old one, so currentHash never points at a
            // released session.
            val hash = factory(context, config, action)
            currentHash?.release()
            currentHash = hash
            observeStatus()
            job = scope.launch(Dispatchers.b()) { hash.process() }
        } else {
            currentHash?.pause()
        }
    }

    private val scope: CoroutineScope
    private var job: Job? = null
    private var sessionId: String? = null

    private val lazy: Lazy<*>

    private var actions: List<io.unico.liveness.sdk.core.model.OzAction>

    private var uploadCount: Int = 0
}

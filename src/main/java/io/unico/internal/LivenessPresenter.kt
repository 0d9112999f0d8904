/*
 * Drives a liveness check. start verifies the install, records the cancelable and, when the
 * licence is valid, either shuts the request down on an unsupported device or begins an
 * asynchronous licence check. toggleAnalysis runs one ActionSession per action, built by the
 * injected factory and launched on the main dispatcher, and hands it to the subclass through
 * observeStatus. The action list and attempt counts feed the analytics payload sent by
 * submitAnalysisRequest.
 */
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

internal abstract class LivenessPresenter(
    private val analysisRequest: OzLocalizationCodeCompanion.AnalysisRequest,
    private val context: Context,
    private val config: OzConfig,
    private val factory: (Context, OzConfig, io.unico.liveness.sdk.core.model.OzAction) -> ActionSession,
    private val scope: CoroutineScope,
    private val lazy: Lazy<*>,
    private var actions: List<io.unico.liveness.sdk.core.model.OzAction>,
) : OzLocalizationCodeCompanion.Presenter, ErrorHandler {

    /**
     * The running session for the current action. The previous one is released only after its
     * replacement is built.
     */
    private var currentHash: ActionSession? = null
    /**
     * Attempt counter for the current action, reset to 0 whenever a new session starts.
     */
    private var mediaState: Int = 0

    private lateinit var cancelableHolder: LivenessCancelable.Holder

    private var uploadingMedia: Deferred<Unit>? = null

    open fun start(context: Context, cancelable: Cancelable) {
        GrStorage.initialize(context)
        // Both steps run on every call to start, before any licence check.
        InstallVerifier(NativeLibWrapper, context).verifyInstall()

        // Save cancelable
        OzLivenessSDK.currentLivenessCancelable = WeakReference(cancelable)

        // Without a valid licence nothing else happens, and uploadingMedia stays null.
        if (OzLivenessSDK.licenseManager.hasValidLicense()) {
            // 已授权
            if (!DeviceSupport.isSupported(context)) {
                analysisRequest.shutDown(23, null, null)
            } else {
                uploadingMedia = OzLivenessSDK.licenseManager.checkLicenseAsync()
            }
        }
    }

    // No-op by default.
    open fun prepare(context: Context) {
    }

    /** Where the presenter's hints are shown. */
    fun getMessageTarget(): OzLocalizationCodeCompanion.AnalysisRequest = analysisRequest

    companion object {
        /** The pending result of the asynchronous licence check, null when none was started. */
        @JvmStatic
        fun capturedResult(presenter: LivenessPresenter): Deferred<Unit>? = presenter.uploadingMedia

        // Reads the holder of the given presenter; fails if it was never set.
        @JvmStatic
        private fun requireCancelableHolder(args: Array<Any?>): Any? {
            val presenter = args[0] as LivenessPresenter
            return presenter.cancelableHolder
        }
    }

    fun submitAnalysisRequest(details: String?) {
        // The payload carries every action's name, the current action's name (null once the index
        // is past the list) and the attempts left.
        EventLogger.dispatch(
            arrayOf<Any?>(
                AnalyticsEvent.Type.ANALYSIS_REQUEST,
                AnalyticsEvent.Payload(
                    actions.map { it.name },
                    currentAction()?.name,
                    currentUploadMeta(),
                    details
                ),
                null, false, 12, null
            ),
            1361562286, -1361562286, 12
        )
    }

    // Starts a fresh session for the current action, or pauses the running one.
    private fun toggleAnalysis(enabled: Boolean) {
        // This returns without effect once actionIndex is past the last action, which includes an
        // empty action list.
        val action = currentAction() ?: return
        if (enabled) {
            mediaState = 0
            sessionId = UUID.randomUUID().toString()
            EventLogger.setSessionId(UUID.randomUUID().toString())
            val hash = factory(context, config, action)
            // currentHash is replaced before observeStatus runs, so the subclass follows the new
            // session rather than the released one.
            currentHash?.release()
            currentHash = hash
            observeStatus()
            job = scope.launch(Dispatchers.Main) { hash.process() }
        } else {
            currentHash?.pause()
        }
    }

    private var job: Job? = null
    private var sessionId: String? = null

    private var uploadCount: Int = 0

    private var actionIndex: Int = 0

    private fun currentAction(): io.unico.liveness.sdk.core.model.OzAction? = actions.getOrNull(actionIndex)

    /** Attempts left: [mediaState] counts the current action's, [uploadCount] the screen's. */
    private fun currentUploadMeta(): AnalyticsEvent.Payload.Attempts {
        // With singleCount 3 and mediaState 1, the action has 2 attempts left. A missing
        // attemptSettings or count gives null for both the limit and the remainder.
        val singleLimit = config.attemptSettings?.singleCount
        val commonLimit = config.attemptSettings?.commonCount
        return AnalyticsEvent.Payload.Attempts(
            singleLimit?.minus(mediaState), singleLimit, commonLimit?.minus(uploadCount), commonLimit
        )
    }

    /** Follows the status of the session just started; the concrete presenter shows it. */
    protected abstract fun observeStatus()
}

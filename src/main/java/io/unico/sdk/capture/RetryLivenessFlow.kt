package io.unico.sdk.capture

import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import io.unico.liveness.dorothy.presentation.DorothyActivity
import io.unico.liveness.sdk.core.OzLivenessSDK
import io.unico.liveness.sdk.core.model.OzAction
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Runs the liveness capture and asks the host to predict each result; while the prediction refuses
 * and attempts are left, the try-again view starts the capture once more.
 */
class RetryLivenessFlow(
    private val activity: DorothyActivity,
    private val actions: List<OzAction>,
    private val callback: DorothyActivityCallback?,
    private val maxAttempts: Int,
    private val predict: suspend (DorothyResult) -> PredictResponse,
    private val onStateChanged: (Boolean) -> Unit,
    private val sdkKey: String,
    private val retryFlowUseCase: RetryFlowUseCase,
    private val errorReporter: ErrorReporter,
) {
    private var attempts = 0

    private val launcher = activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        onCaptured(DorothyResult.fromActivityResult(it.resultCode, it.data))
    }

    fun start() {
        attempts++
        launcher.launch(OzLivenessSDK.createStartIntent(actions))
    }

    private fun onCaptured(result: DorothyResult) {
        if (result !is DorothyResult.Success) {
            finish(result, null)
            return
        }
        activity.showPredictLoading()
        activity.lifecycleScope.launch {
            onStateChanged(true)
            val response = try {
                predict(result)
            } catch (e: Exception) {
                errorReporter.report(ErrorReport(e, ErrorInfo(e.javaClass.simpleName, e.message)))
                finish(DorothyResult.Error(ErrorCodes.UnexpectedError.INSTANCE.code(), e.message), null)
                return@launch
            } finally {
                onStateChanged(false)
            }
            if (!response.approved && attempts < maxAttempts) {
                activity.showTryAgainScreen(TryAgainCallback(this@RetryLivenessFlow))
            } else {
                finish(result, response)
            }
        }
    }

    private fun finish(result: DorothyResult, response: PredictResponse?) {
        callback?.onFinish(result, response) { activity.finish() }
    }

    companion object {
        // The decompiled coroutine steps (ShowPredictLoadingLambda, ShortcutLaunchLambda) reach the screen and the UI dispatcher through these.
        @JvmStatic
        fun start(flow: RetryLivenessFlow): DorothyActivity = flow.activity

        @JvmStatic
        fun accessDispatcher(flow: RetryLivenessFlow): CoroutineDispatcher = Dispatchers.Main
    }
}

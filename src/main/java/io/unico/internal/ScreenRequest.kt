package io.unico.internal

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import io.unico.liveness.sdk.core.Cancelable
import io.unico.liveness.sdk.core.model.OzAbstractMedia
import io.unico.liveness.sdk.customization.Icon

/**
 * The liveness screen as a camera controller sees it: hints, the scan animation and the end of the
 * run go to the [screen]; its lifecycle bounds the camera. Cancelling closes the screen (code 7).
 */
internal class ScreenRequest(private val screen: LivenessContract.Screen) :
    OzLocalizationCodeCompanion.AnalysisRequest, Cancelable {
    var performNetworkRequest = true
        private set

    override fun getLifecycle(): Lifecycle = (screen as LifecycleOwner).lifecycle

    override fun getUiContext(): Context = screen.uiContext

    override fun start() = screen.startScanAnimation()

    override fun setPerformNetworkRequest(performNetworkRequest: Boolean) {
        this.performNetworkRequest = performNetworkRequest
    }

    override fun updateHint(analysisId: Int, icon: Icon?) = screen.showHintText(analysisId, icon)

    override fun reset() = screen.stopScanAnimation()

    // The screen shows neither a progress nor a level.
    override fun setProgress(progress: Float) {}

    override fun setLevel(level: Float) {}

    override fun shutDown(analysisId: Int, results: List<OzAbstractMedia>?, boundingBoxJson: String?) =
        screen.onFinished(analysisId, results, boundingBoxJson)

    override fun finish() = screen.onFinished(7)

    override fun cancel() = finish()
}

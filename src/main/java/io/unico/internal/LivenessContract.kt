package io.unico.internal

import android.content.Context
import io.unico.liveness.sdk.core.model.OzAbstractMedia
import io.unico.liveness.sdk.core.model.OzAction
import io.unico.liveness.sdk.customization.Icon

/** The liveness screen's two sides: the [Screen] that shows it and the [Presenter] that drives it. */
interface LivenessContract {
    interface Screen {
        val uiContext: Context

        fun setFaceFitted(faceFitted: Boolean)

        fun updateFrameWidth(frameWidth: Float)

        fun onLowLightDetected(brightness: Float)

        fun showHintText(hintTextRes: Int, icon: Icon? = null)

        fun startScanAnimation()

        fun stopScanAnimation()

        fun showRepeatDialog()

        fun onFinished(code: Int, mediaList: List<OzAbstractMedia>? = null, errorMessage: String? = null)
    }

    interface Presenter {
        fun start(context: Context, actions: List<OzAction>)

        fun attachView(binding: ActivityActionBinding, context: Context)

        fun pause()

        fun destroy()

        fun onRepeatDialogDismissed()

        fun isFinished(): Boolean

        fun setFinished(finished: Boolean)
    }
}

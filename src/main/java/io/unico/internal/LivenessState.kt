package io.unico.internal

import android.graphics.Bitmap
import androidx.annotation.StringRes

/** What the rules engine makes of a frame; the screen's [StatusViewModel] acts on each. */
internal sealed class LivenessState {
    object Idle : LivenessState()
    object NotReady : LivenessState()
    object Rejected : LivenessState()
    object Started : LivenessState()
    object Timeout : LivenessState()
    object Holding : LivenessState()
    object Completed : LivenessState()
    object Expired : LivenessState()
    data class Hint(@StringRes val textRes: Int) : LivenessState()
    data class Captured(val bitmap: Bitmap?) : LivenessState()
    data class Finished(val hint: RuleHint?) : LivenessState()
    data class Failure(val error: Throwable) : LivenessState()
}

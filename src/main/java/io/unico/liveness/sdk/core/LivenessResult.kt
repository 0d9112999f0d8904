package io.unico.liveness.sdk.core

import io.unico.liveness.sdk.core.model.OzAbstractMedia

/** Outcome of the liveness screen, as [LivenessResultContract] reads it. */
sealed class LivenessResult {
    data class Success(val media: List<OzAbstractMedia>?) : LivenessResult()

    object Timeout : LivenessResult()

    object UserClosed : LivenessResult()

    data class Error(val code: Int, val message: String?) : LivenessResult()
}

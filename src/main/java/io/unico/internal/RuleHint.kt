package io.unico.internal

import androidx.annotation.StringRes

/** The hint that a failed check of the rules engine gives the user. */
internal class RuleHint(@StringRes val textRes: Int) {
    fun toState(): LivenessState = LivenessState.Hint(textRes)
}

package io.unico.sdk.capture

/** Tells whether a condition is met; [ConditionSourceAdapter] reads it. */
interface ConditionProvider {
    fun isConditionMet(): Boolean
}

package io.unico.sdk.capture

/** A source that evaluates a condition. */
interface ConditionSource {
    fun evaluate(): Boolean

    /** Whether the condition is met: what [evaluate] gives. */
    fun isMet(): Boolean = evaluate()
}

package io.unico.sdk.capture

/** A condition that holds or not. */
interface Condition {
    fun isMet(): Boolean

    fun isSatisfied(): Boolean = isMet()
}

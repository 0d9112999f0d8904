package io.unico.sdk.capture

/** Tells whether a [CheckRequest] passes. */
interface RequestChecker {
    fun check(request: CheckRequest?): Boolean
}

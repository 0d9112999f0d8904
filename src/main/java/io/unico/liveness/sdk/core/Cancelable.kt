package io.unico.liveness.sdk.core

/** A running operation of the SDK that the caller may stop. */
interface Cancelable {
    fun cancel()
}

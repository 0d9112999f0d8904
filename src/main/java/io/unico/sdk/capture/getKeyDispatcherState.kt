package io.unico.sdk.capture

/** Protects a request body with a new key pair: gives the protected body and the key that reads the answer. */
interface getKeyDispatcherState {
    fun AcessoBioListener(body: Any?): Pair<Any?, getVisibility>
}

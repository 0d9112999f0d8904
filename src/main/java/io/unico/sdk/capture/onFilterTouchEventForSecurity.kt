package io.unico.sdk.capture

/** Protects a request body with one key. */
interface onFilterTouchEventForSecurity {
    fun onErrorAcessoBio(body: Any?): Any?
}

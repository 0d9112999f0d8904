package io.unico.sdk.capture

/** Provides the value that [isVisibleToUserForAutofill] hands on. */
interface announceForAccessibility {
    fun onErrorAcessoBio(): Any?
}

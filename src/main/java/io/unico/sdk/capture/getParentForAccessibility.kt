package io.unico.sdk.capture

/** The result of a request: its value, or the [dispatchDisplayHint] that it failed with. */
sealed class getParentForAccessibility<out T> {
    class onUserClosedCameraManually<out T>(private val value: T) : getParentForAccessibility<T>() {
        fun AcessoBioListener(): T = value
    }

    class onSystemChangedTypeCameraTimeoutFaceInference<out T>(private val hint: dispatchDisplayHint) :
        getParentForAccessibility<T>() {
        fun onErrorAcessoBio(): dispatchDisplayHint = hint
    }
}

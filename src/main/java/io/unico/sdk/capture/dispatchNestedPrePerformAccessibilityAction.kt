package io.unico.sdk.capture

/** Reads a [getParentForAccessibility]: its value, or the error it failed with. */
object dispatchNestedPrePerformAccessibilityAction {
    fun <T> onSystemChangedTypeCameraTimeoutFaceInference(result: getParentForAccessibility<T>): T? =
        (result as? getParentForAccessibility.onUserClosedCameraManually<T>)?.AcessoBioListener()

    fun onErrorAcessoBio(result: getParentForAccessibility<*>): dispatchDisplayHint =
        (result as getParentForAccessibility.onSystemChangedTypeCameraTimeoutFaceInference<*>).onErrorAcessoBio()

    /** Runs [block] with the value when there is one; gives the result back. */
    fun <T> onSystemChangedTypeCameraTimeoutFaceInference(result: getParentForAccessibility<T>, block: (T) -> Unit): getParentForAccessibility<T> {
        (result as? getParentForAccessibility.onUserClosedCameraManually<T>)?.let { block(it.AcessoBioListener()) }
        return result
    }

    /** Runs [block] with the error when there is one; gives the result back. */
    fun <T> onUserClosedCameraManually(result: getParentForAccessibility<T>, block: (dispatchDisplayHint) -> Unit): getParentForAccessibility<T> {
        (result as? getParentForAccessibility.onSystemChangedTypeCameraTimeoutFaceInference<*>)?.let { block(it.onErrorAcessoBio()) }
        return result
    }
}

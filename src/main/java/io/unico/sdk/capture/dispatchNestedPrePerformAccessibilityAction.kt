package io.unico.sdk.capture

/** Reads a [getParentForAccessibility]: its value, or the error it failed with. */
object dispatchNestedPrePerformAccessibilityAction {
    fun <T> onSystemChangedTypeCameraTimeoutFaceInference(result: getParentForAccessibility<T>): T? =
        (result as? getParentForAccessibility.onUserClosedCameraManually<T>)?.AcessoBioListener()

    fun onErrorAcessoBio(result: getParentForAccessibility<*>): dispatchDisplayHint =
        (result as getParentForAccessibility.onSystemChangedTypeCameraTimeoutFaceInference<*>).onErrorAcessoBio()
}

package io.unico.sdk.capture

/** Tells whether a [getParentForAccessibility] holds a value rather than an error. */
object onVisibleBehindCanceled {
    fun onErrorAcessoBio(result: getParentForAccessibility<*>): Boolean =
        result is getParentForAccessibility.onUserClosedCameraManually<*>
}

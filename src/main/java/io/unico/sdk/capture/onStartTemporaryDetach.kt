package io.unico.sdk.capture

import java.lang.reflect.Type

/** A request that [getAccessibilityLiveRegion] sends: its body, its response type and its method. */
interface onStartTemporaryDetach {
    /** The body. */
    fun AcessoBioListener(): Any?

    /** The same request with another response type and body. */
    fun <T> onSystemClosedCameraTimeoutSession(type: Class<T>, body: Any?): onStartTemporaryDetach

    /** The type that the response is read as. */
    fun onUserClosedCameraManually(): Type

    fun method(): onFinishTemporaryDetach

    companion object {
        /** The request's method (the one target that callers select). */
        @JvmStatic
        fun onUserClosedCameraManually(arguments: Array<Any?>, first: Int, second: Int, third: Int): Any? =
            (arguments[0] as onStartTemporaryDetach).method()
    }
}

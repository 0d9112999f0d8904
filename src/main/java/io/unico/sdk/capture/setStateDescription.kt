package io.unico.sdk.capture

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/** The [getAutofillType] that runs the focusable's cluster service. */
class setStateDescription(private val focusable: isFocusable) : getAutofillType {
    override fun onSystemClosedCameraTimeoutSession(continuation: Continuation<in getKeepScreenOn>): Any? =
        suspend { focusable.onUserClosedCameraManually() as getKeepScreenOn }.startCoroutineUninterceptedOrReturn(continuation)
}

package io.unico.sdk.capture

import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/** The [setNextFocusForwardId] that [NextFocusDownSupplier] builds; it fetches through the registered [getAutofillType]. */
class getNextFocusDownId(
    private val autofillId: setAutofillId,
    private val autofillType: getAutofillType,
) : setNextFocusForwardId {
    override suspend fun fetch(): getKeepScreenOn? =
        suspendCoroutineUninterceptedOrReturn { autofillType.onSystemClosedCameraTimeoutSession(it) }
}

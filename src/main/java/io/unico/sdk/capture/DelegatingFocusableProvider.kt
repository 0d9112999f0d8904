package io.unico.sdk.capture

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

internal class DelegatingFocusableProvider(
    private val source: FocusableSource
) : FocusableProvider {
    // FocusableProvider declares the suspending call in its compiled form, with the continuation.
    @Suppress("UNCHECKED_CAST")
    override fun obtainFocusables(continuation: Continuation<in FocusableResult>): Any? =
        suspend { source.getFocusable() }
            .startCoroutineUninterceptedOrReturn(continuation as Continuation<FocusableResult?>)
}

@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "CANNOT_OVERRIDE_INVISIBLE_MEMBER")

package io.unico.liveness.sdk.network

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class FolderMetaContinuation(
    private val service: OzForensicsService,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {

    @JvmField
    var getAnalyses: Int = 0

    @JvmField
    var setAnalyses: Any? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.setAnalyses = result
        this.getAnalyses = this.getAnalyses or Int.MIN_VALUE

        return service.authInternal(null, null, this)
    }
}

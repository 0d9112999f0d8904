/*
 * Resumes a suspended OzForensicsService.authInternal call. invokeSuspend records the result,
 * marks getAnalyses with the sign bit and re-enters authInternal with null arguments and this
 * object as its continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "CANNOT_OVERRIDE_INVISIBLE_MEMBER")

package io.unico.liveness.sdk.network

import io.unico.internal.ConnectionType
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
        // OR-ing in Int.MIN_VALUE sets the sign bit and leaves the lower bits as they were.
        this.getAnalyses = this.getAnalyses or Int.MIN_VALUE

        // The JVM form of the suspend call: the two arguments plus this continuation
        @Suppress("UNCHECKED_CAST")
        val authInternal = OzForensicsService::authInternal as (OzForensicsService, OzConnection?, ConnectionType?, Continuation<Any?>) -> Any?
        return authInternal(service, null, null, this)
    }
}

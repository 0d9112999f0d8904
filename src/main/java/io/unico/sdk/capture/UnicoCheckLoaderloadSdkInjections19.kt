/*
 * Reads a string by suspending until StringSource.fetchString delivers it through the coroutine
 * continuation it is given.
 */
package io.unico.sdk.capture

import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

internal class UnicoCheckLoaderloadSdkInjections19(
    
    private val stringSource: StringSource) {
    
    suspend fun read(): String? = suspendCoroutineUninterceptedOrReturn { stringSource.fetchString(it) }
}

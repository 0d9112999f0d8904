package io.unico.liveness.sdk.core

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers

/** Receives the errors of a part of the SDK; [background] runs work whose failures reach [onError]. */
interface ErrorHandler {
    fun onError(e: Throwable) {}

    fun background(): CoroutineContext =
        Dispatchers.IO + CoroutineExceptionHandler { _, e -> onError(e) }
}

package io.unico.liveness.sdk.core

import android.content.Context

import io.unico.internal.EventLogger as ContextHandler

import kotlinx.coroutines.CoroutineScope

/**
 * Coroutine block that passes the given context to [ContextHandler].
 */
internal fun contextHandlerBlock(context: Context): suspend CoroutineScope.() -> Unit = {
    ContextHandler.flush(context)
}

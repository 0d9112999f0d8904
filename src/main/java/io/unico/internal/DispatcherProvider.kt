package io.unico.internal

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers

/** The coroutine context that a capture processor does its file work on. */
open class DispatcherProvider {
    open fun io(): CoroutineContext = Dispatchers.IO
}

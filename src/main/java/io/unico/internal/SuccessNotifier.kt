package io.unico.internal

import io.unico.liveness.sdk.core.StatusListener
import kotlinx.coroutines.CoroutineScope

internal object SuccessNotifier {
    // Reports the result to the listener, if there is one
    fun <T> create(listener: StatusListener<T>?, result: T): suspend CoroutineScope.() -> Unit = {
        listener?.onSuccess(result)
    }
}

package io.unico.internal

import com.google.gson.Gson
import io.unico.liveness.sdk.core.Cancelable
import io.unico.liveness.sdk.core.StatusListener
import io.unico.liveness.sdk.exceptions.OzException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Helpers of the SDK's asynchronous calls. */
internal object SdkUtils {
    /** Runs [block] in [scope] and hands its result, or its failure, to [listener]. */
    fun <T> launchCancelable(
        scope: CoroutineScope,
        block: suspend CoroutineScope.() -> T,
        listener: StatusListener<T>
    ): Cancelable {
        val job = scope.launch {
            val result = try {
                block()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                listener.onError(e as? OzException ?: OzException(e))
                return@launch
            }
            listener.onSuccess(result)
        }
        return object : Cancelable {
            override fun cancel() = job.cancel()
        }
    }

    fun jsonSerializer(): Gson = GsonProvider.gson()
}

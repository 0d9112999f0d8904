/*
 * Runs a suspending block in a process-wide scope on the IO or Main dispatcher and reports the
 * outcome through optional callbacks. Both launchers follow one path: run the block, pass its
 * result to onSuccess, or pass any thrown Throwable to onError.
 */
package app.coroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object CoroutineLauncher {
    private val ioScope = CoroutineScope(Dispatchers.IO)
    private val mainScope = CoroutineScope(Dispatchers.Main)

    fun <T> launchIo(
        block: suspend () -> T,
        onSuccess: ((T) -> Unit)?,
        onError: ((Throwable) -> Unit)?
    ) {
        // Callbacks also run on the IO dispatcher, not on the main thread.
        ioScope.launch {
            try {
                val result = block()
                // An exception thrown inside onSuccess is caught too and handed to onError.
                onSuccess?.invoke(result)
            } catch (e: Throwable) {
                onError?.invoke(e)
            }
        }
    }

    fun <T> launchMain(
        block: suspend () -> T,
        onSuccess: ((T) -> Unit)? = null,
        onError: ((Throwable) -> Unit)? = null
    ) {
        mainScope.launch {
            try {
                val result = block()
                onSuccess?.invoke(result)
            } catch (e: Throwable) {
                onError?.invoke(e)
            }
        }
    }
}

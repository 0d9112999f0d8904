package io.unico.sdk.capture

import com.facetec.sdk.FaceTecSessionResult

/** What the face scan processors share: the last session result and the last error they caught, for the screen to report. */
abstract class BaseScanProcessor {
    private var latestException: Exception? = null
    private var latestThrowable: Throwable? = null

    protected fun updateSessionResult(result: FaceTecSessionResult) {
        current = result
    }

    protected fun sessionResult(): FaceTecSessionResult? = current

    protected fun record(error: Throwable) {
        if (error is Exception) latestException = error else latestThrowable = error
    }

    fun latestException(): Exception? = latestException

    fun latestThrowable(): Throwable? = latestThrowable

    companion object {
        @Volatile
        private var current: FaceTecSessionResult? = null

        /** The result of the session that ran last. */
        @JvmStatic
        fun currentSession(): FaceTecSessionResult? = current
    }
}

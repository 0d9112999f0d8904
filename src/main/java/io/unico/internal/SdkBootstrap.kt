package io.unico.internal

/** Marks the first start of the liveness SDK in this process. */
object SdkBootstrap {
    @Volatile
    var startedAt: Long = 0L
        private set

    /** Keyed entry point: selector 0 records the start time once and tells whether this start was the first. */
    @JvmStatic
    fun dispatch(args: Array<Any?>, first: Int, second: Int, third: Int): Any? {
        if (first + second != 0) throw IllegalArgumentException("No target ${first + second}")
        synchronized(this) {
            if (startedAt != 0L) return false
            startedAt = System.currentTimeMillis()
            return true
        }
    }
}

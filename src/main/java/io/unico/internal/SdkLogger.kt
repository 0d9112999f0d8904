package io.unico.internal

/** Log lines of the SDK's internals; they go to the [EventLogger] journal. */
object SdkLogger {
    private const val TAG = "OzLiveness"

    @JvmStatic
    fun log(message: String?) = EventLogger.log(TAG, message.orEmpty())

    /** A log line that may be an error's; both go to the journal. */
    @JvmStatic
    fun log(message: String?, error: Boolean) = if (error) logError(TAG, message.orEmpty()) else log(message)

    @JvmStatic
    fun logError(tag: String, message: String) = EventLogger.log(tag, message)
}

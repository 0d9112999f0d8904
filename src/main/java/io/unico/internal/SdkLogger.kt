package io.unico.internal

/** Log lines of the SDK's internals; they go to the [EventLogger] journal. */
object SdkLogger {
    private const val TAG = "OzLiveness"

    @JvmStatic
    fun log(message: String?) = EventLogger.log(TAG, message.orEmpty())

    @JvmStatic
    fun logError(tag: String, message: String) = EventLogger.log(tag, message)
}

package io.unico.sdk.capture

/** What the face scan screen is started with, besides the session token. */
class CaptureLaunchOptions(
    private val sessionData: String?,
    private val backgroundColor: Int,
    private val progressBarColor: Int,
    private val predictData: Int,
    private val predictValue: String?,
) {
    fun sessionData() = sessionData
    fun backgroundColor() = backgroundColor
    fun progressBarColor() = progressBarColor
    fun predictData() = predictData

    companion object {
        /** The value that the prediction is asked with. */
        @JvmStatic
        fun dispatch(args: Array<Any?>, salt: Int, negatedSalt: Int, seed: Int): Any? =
            (args[0] as CaptureLaunchOptions).predictValue
    }
}

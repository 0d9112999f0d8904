package io.unico.sdk.capture

/** The host's colours for the liveness screen; null leaves the screen's own colour. */
class DorothyRetryColors(
    private val background: Int? = null,
    private val progress: Int? = null,
    private val text: Int? = null,
    private val button: Int? = null,
    private val buttonText: Int? = null,
) {
    fun progressColor(): Int? = progress

    fun textColor(): Int? = text

    fun buttonColor(): Int? = button

    fun buttonTextColor(): Int? = buttonText

    companion object {
        /** Gives the background colour of the colours in args[0]. */
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, salt: Int): Any? =
            (args[0] as DorothyRetryColors).background
    }
}

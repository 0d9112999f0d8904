package io.unico.internal

/**
 * A score that the rules engine keeps across frames: the analysis it comes from ([id]), how it is
 * folded ([modes]) and how many frames a window holds.
 */
internal data class FrameKey(val id: String, val modes: List<ScoreMode>, private val window: Int) {

    companion object {
        // Routes a packed call by the sum of its first two keys; 0 reads the key's window size.
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, third: Int): Any? = when (first + second) {
            0 -> (args[0] as FrameKey).window
            else -> throw UnsupportedOperationException()
        }
    }
}

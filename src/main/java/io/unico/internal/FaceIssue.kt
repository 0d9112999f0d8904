package io.unico.internal

/** Why a face in the frame does not fit: the hint the screen shows for it, and its [description] for the journal. */
class FaceIssue(private val hintRes: Int, private val description: String) {
    fun hintResId(): Int = hintRes

    companion object {
        /** Keyed entry point: selector 0 gives the issue's description. */
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, third: Int): Any =
            if (first + second == 0) (args[0] as FaceIssue).description
            else throw IllegalArgumentException("No target ${first + second}")
    }
}

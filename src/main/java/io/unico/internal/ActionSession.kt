package io.unico.internal

import frames.FrameResult

/** One action's run on the liveness screen, made by the presenter's factory for each action it starts. */
interface ActionSession {
    /** Takes the result of one camera frame. */
    fun onFrameResult(result: FrameResult)

    /** The scale of the face frame that the action wants the screen to show. */
    fun frameScale(): Float

    /** Tells the run that the user's attempt at the action failed. */
    fun onAttemptFailed()

    /** Runs the action until it finishes or is paused. */
    suspend fun process()

    fun pause()

    /** Frees what the run holds; the presenter calls it before it drops the session. */
    fun release()

    companion object {
        /** Keyed entry point: selector 0 gives the session's frame scale. */
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, third: Int): Any =
            if (first + second == 0) (args[0] as ActionSession).frameScale()
            else throw IllegalArgumentException("No target ${first + second}")
    }
}

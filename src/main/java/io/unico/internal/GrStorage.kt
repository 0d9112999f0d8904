package io.unico.internal

import android.content.Context
import java.io.File

/** The folder where the liveness screen keeps the videos of the actions it recorded. */
object GrStorage {
    private var root: File? = null

    @JvmStatic
    fun initialize(context: Context) {
        root = File(context.filesDir, "oz_action_videos").apply { mkdirs() }
    }

    @JvmStatic
    fun actionVideosDir(context: Context): File = root ?: initialize(context).let { root!! }

    /** Keyed entry point: selector 1 deletes the recorded action videos (storage, context). */
    @JvmStatic
    fun cleanActionVideos(args: Array<Any?>, first: Int, second: Int, third: Int): Any? {
        if (first + second != 1) throw IllegalArgumentException("No target ${first + second}")
        actionVideosDir(args[1] as Context).listFiles()?.forEach { it.deleteRecursively() }
        return null
    }
}

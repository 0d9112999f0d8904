package io.unico.internal

import android.content.Context
import java.io.File

/** Where the recorded media files are kept until they are uploaded. */
internal object MediaFiles {
    /** Copies [file] into the app's own media folder, out of the cache that the system may clear first. */
    fun prepareFile(context: Context, file: File): File {
        val folder = File(context.filesDir, "media").apply { mkdirs() }
        return file.copyTo(File(folder, file.name), overwrite = true)
    }

    /** The hex digest of [file] by [algorithm] (the SDK's own digest when none is named); null when it can't be read. */
    fun fileAttribute(file: File, algorithm: String? = null): String? = if (algorithm == null) file.hashHex() else file.hashHex(algorithm)

    /** [date] in whole seconds, as media timestamps are given. */
    fun timestampOf(date: java.util.Date): Long = date.time / 1000

    /** A new file of that [name] in the app's own media folder. */
    fun createFile(context: Context, name: String): File = File(File(context.filesDir, "media").apply { mkdirs() }, name)
}

package io.unico.internal

import android.content.Context
import android.graphics.Bitmap
import java.io.File

/** Preview images of the recorded videos. */
internal object PreviewFrames {
    /** Saves [bitmap] as a JPEG image in the cache folder and gives its path. */
    fun saveBitmapToCache(context: Context, bitmap: Bitmap): String {
        val file = File.createTempFile("preview", ".jpg", context.cacheDir)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file.absolutePath
    }
}

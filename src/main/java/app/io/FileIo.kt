package app.io

import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

fun Bitmap.saveBitmap(file: File, format: Int, quality: Int): File {
    // Opened with append set to false, so any existing content of the file is replaced.
    FileOutputStream(file, false).use { with(it) {
        compress(BitmapFormats.toCompressFormat(format), quality, this)
        flush()
        close()
    } }
    return file
}

// Only the output stream is closed here; the receiver stays open for the caller.
fun InputStream.copyToFile(file: File) {
    file.outputStream().use { outputStream ->
        copyTo(outputStream)
    }
}

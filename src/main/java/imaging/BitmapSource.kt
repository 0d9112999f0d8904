package imaging

import android.graphics.Bitmap

/** A camera frame as the liveness rules engine takes it: the image that its analyses score. */
fun interface BitmapSource {
    fun getBitmap(): Bitmap
}

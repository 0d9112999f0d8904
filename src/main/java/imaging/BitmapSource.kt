package imaging

import android.graphics.Bitmap

/** A camera frame as the liveness rules engine takes it: the image that its analyses score. */
interface BitmapSource {
    fun getBitmap(): Bitmap
}

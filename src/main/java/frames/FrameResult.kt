package frames

import android.graphics.Bitmap

/** What the liveness engine made of one camera frame: the frame as a bitmap, when it could be read. */
class FrameResult(private val bitmap: Bitmap?) {
    fun getBitmap(): Bitmap? = bitmap
}

package app.io

import android.graphics.Bitmap

object BitmapFormats {
    /**
     * 0 is JPEG, 1 PNG, 2 WEBP, in Bitmap.CompressFormat's order.
     */
    fun toCompressFormat(format: Int): Bitmap.CompressFormat = Bitmap.CompressFormat.values()[format]
}

package io.unico.internal

import android.util.Size

/** Camera sizes are given for the sensor's landscape; the screen shows them upright. */
internal object PreviewRotation {
    @JvmStatic
    fun rotate(size: Size): Size = Size(size.height, size.width)
}

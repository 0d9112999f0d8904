/*
 * Rotates camera bitmaps to match a device rotation in degrees. One Matrix is reused per instance,
 * so calls from several threads on one instance share it. Only 90, 180 and 270 produce a new
 * bitmap; any other value returns the input.
 */
package io.unico.sdk.capture

import android.graphics.Bitmap
import android.graphics.Matrix

class OriginType {
    private val matrix = Matrix()

    companion object

    /**
     * reset clears the previous call's rotation, and any Exception returns the original bitmap, so
     * callers cannot tell whether the rotation happened.
     */
    private fun rotateBitmap(bitmap: Bitmap, angle: Int): Bitmap {
        val width: Int = bitmap.width
        val height: Int = bitmap.height
        return try {
            matrix.reset()
            matrix.postRotate(angle.toFloat())
            Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true)
        } catch (e: Exception) {
            bitmap
        }
    }

    fun rotateForOrientation(rotation: Int, bitmap: Bitmap): Bitmap {
        return when(rotation) {
            90 -> rotateBitmap(bitmap,90)
            180 -> rotateBitmap(bitmap,180)
            // Rotating by −90 gives the same orientation as 270.
            270 -> rotateBitmap(bitmap,-90)
            else -> bitmap
        }
    }
}

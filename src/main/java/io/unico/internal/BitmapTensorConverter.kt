/*
 * Turns a Bitmap into a nested array shaped [1][height][width][3] holding each pixel's red, green
 * and blue values, as floats from 0 to 255 or as raw bytes. Alpha is dropped and nothing is
 * normalized.
 */
package io.unico.internal

import android.graphics.Bitmap
import android.graphics.Color

/**
 * Internal image utilities.
 */
class BitmapTensorConverter {
  companion object {

  @JvmStatic
  fun bitmapToFloatArray(bitmap: Bitmap): Array<Array<Array<FloatArray>>> {
    val width = bitmap.width
    val height = bitmap.height
    // Rows come first, so a 640x480 bitmap gives 480 rows of 640 pixels under result[0].
    val result = Array(1) { Array(height) { Array(width) { FloatArray(3) } } }

    for (y in 0 until height) {
      for (x in 0 until width) {
        val pixel = bitmap.getPixel(x, y)
        result[0][y][x][0] = Color.red(pixel).toFloat()
        result[0][y][x][1] = Color.green(pixel).toFloat()
        result[0][y][x][2] = Color.blue(pixel).toFloat()
      }
    }

    return result
  }

        // preprocess and make tensor
        @JvmStatic
        fun Bitmap.toTensor(): Array<Array<Array<ByteArray>>> {
            val width = width
            val height = height
            val input = Array(1) { Array(height) { Array(width) { ByteArray(3) } } }
            for (`y` in 0 until height) {
                for (`x` in 0 until width) {
                    val pixel = getPixel(`x`, `y`)
                    // Bits 16 to 23 of the ARGB int are red. Values above 127 become negative
                    // bytes, so red 200 is stored as -56.
                    input[0][`y`][`x`][0] = ((pixel shr 16 and 0xFF).toByte())
                    input[0][`y`][`x`][1] = ((pixel shr 8 and 0xFF).toByte())
                    input[0][`y`][`x`][2] = ((pixel and 0xFF).toByte())
                }
            }
            return input
        }
  }
}

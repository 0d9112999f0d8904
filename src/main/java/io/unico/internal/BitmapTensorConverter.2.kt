package io.unico.internal

import android.graphics.Bitmap

internal class BitmapTensorConverter {
    companion object {
        // preprocess and make tensor
        @JvmStatic
        fun Bitmap.toTensor(): Array<Array<Array<ByteArray>>> {
            val width = width
            val height = height
            val input = Array(1) { Array(height) { Array(width) { ByteArray(3) } } }
            for (`y` in 0 until height) {
                for (`x` in 0 until width) {
                    val pixel = getPixel(`x`, `y`)
                    input[0][`y`][`x`][0] = ((pixel shr 16 and 0xFF).toByte())
                    input[0][`y`][`x`][1] = ((pixel shr 8 and 0xFF).toByte())
                    input[0][`y`][`x`][2] = ((pixel and 0xFF).toByte())
                }
            }
            return input
        }
    }
}

/*
 * Aligns a face by mapping three detected keypoints onto a fixed three-point template with an
 * affine warp, and also offers a fill-and-crop resize. alignFace draws the image onto a square
 * canvas and scales the template from its 112-pixel space to that square's side. It then warps
 * with a Matrix from setPolyToPoly, shrinks the result to 112x112 and recycles both intermediate
 * bitmaps.
 */
package io.unico.internal

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.RectF
import kotlin.math.max

object FaceAligner {

  /**
   * keypoints needs at least three x,y pairs given as fractions of the bitmap's width and height,
   * because warpToTemplate multiplies them by w and h.
   */
  @JvmStatic
  fun alignFace(
    bitmap: Bitmap,
    keypoints: Array<DoubleArray>
  ): Bitmap {

    val w = bitmap.width
    val h = bitmap.height
    // For a 640x480 input the side is 640, so each template value is multiplied by 640/112;
    // 38.2946 becomes about 218.8.
    val targetSize = max(w, h)

    val templateKeypoints = arrayOf(
      doubleArrayOf(38.2946, 51.6963),
      doubleArrayOf(73.5318, 51.5014),
      doubleArrayOf(56.0252, 71.7366)
    )

    scaleTemplate(templateKeypoints, targetSize.toDouble(), 112.0)

    val squareBitmap = createSquareBitmap(bitmap, targetSize)

    val warped = warpToTemplate(
      squareBitmap,
      w, h,
      keypoints,
      templateKeypoints,
      targetSize
    )

    val scaled = scaleBitmap(warped, 112)

    squareBitmap.recycle()
    warped.recycle()

    return scaled
  }

  @JvmStatic
  private fun createSquareBitmap(bitmap: Bitmap, size: Int): Bitmap {

    val output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(output)

    // The image is drawn at the origin, so a non-square input is padded only on the right or
    // bottom and the keypoint pixel positions stay valid.
    canvas.drawBitmap(bitmap, 0f, 0f, null)

    return output
  }

  @JvmStatic
  private fun warpToTemplate(
    srcBitmap: Bitmap,
    w: Int,
    h: Int,
    keypoints: Array<DoubleArray>,
    template: Array<DoubleArray>,
    size: Int
  ): Bitmap {

    val output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(output)

    val src = FloatArray(6)
    // The keypoints are scaled by the original width and height, not by the square side, which
    // matches the unshifted drawing on the padded canvas.
    src[0] = keypoints[0][0].toFloat() * w
    src[1] = keypoints[0][1].toFloat() * h
    src[2] = keypoints[1][0].toFloat() * w
    src[3] = keypoints[1][1].toFloat() * h
    src[4] = keypoints[2][0].toFloat() * w
    src[5] = keypoints[2][1].toFloat() * h

    val dst = FloatArray(6)
    dst[0] = template[0][0].toFloat()
    dst[1] = template[0][1].toFloat()
    dst[2] = template[1][0].toFloat()
    dst[3] = template[1][1].toFloat()
    dst[4] = template[2][0].toFloat()
    dst[5] = template[2][1].toFloat()

    val matrix = Matrix()
    // With three point pairs, setPolyToPoly solves a full affine map (rotation, scale, shear and
    // translation) that sends each source point onto its template point.
    matrix.setPolyToPoly(src, 0, dst, 0, 3)

    canvas.drawBitmap(srcBitmap, matrix, null)

    return output
  }

  @JvmStatic
  private fun scaleBitmap(bitmap: Bitmap, size: Int): Bitmap {
    return Bitmap.createScaledBitmap(
      bitmap,
      size,
      size,
      false
    )
  }

  @JvmStatic
  fun centerCropBitmap(
    bitmap: Bitmap,
    targetHeight: Int,
    targetWidth: Int
  ): Bitmap {

    val srcWidth = bitmap.width
    val srcHeight = bitmap.height
    val widthScale = targetWidth.toFloat() / srcWidth
    val heightScale = targetHeight.toFloat() / srcHeight

    // Taking the larger ratio makes the image cover the whole target and splits the overflow
    // evenly between both edges. For 200x100 into 100x100 the scales are 0.5 and 1.0, so 1.0 is
    // used and left is -50.
    val scale = max(widthScale, heightScale)

    val scaledWidth = srcWidth * scale
    val scaledHeight = srcHeight * scale
    val left = (targetWidth - scaledWidth) / 2f
    val top = (targetHeight - scaledHeight) / 2f

    val dest = RectF(
      left,
      top,
      left + scaledWidth,
      top + scaledHeight
    )

    // The output reuses the source bitmap's config, and the !! throws if the bitmap reports none.
    val output =
      Bitmap.createBitmap(
        targetWidth,
        targetHeight,
        bitmap.config!!
      )

    val canvas = Canvas(output)

    canvas.drawBitmap(
      bitmap,
      null,
      dest,
      null
    )

    return output
  }

  @JvmStatic
  private fun scaleTemplate(
    template: Array<DoubleArray>,
    fromSize: Double,
    toSize: Double
  ) {
    for (i in 0 until 3) {
      for (j in 0..1) {
        // Each value is divided by toSize and multiplied by fromSize, in place, converting
        // 112-pixel template coordinates into the square's coordinates.
        template[i][j] = template[i][j] / toSize * fromSize
      }
    }
  }
}

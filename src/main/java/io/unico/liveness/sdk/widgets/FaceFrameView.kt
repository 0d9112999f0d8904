package io.unico.liveness.sdk.widgets

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import io.unico.liveness.sdk.customization.Orientation

/**
 * The frame that the face must fill: an oval hole in a dimmed background, stroked in one colour
 * while the face is not aligned and in another once it fits. A hint can mark one side of the oval.
 */
class FaceFrameView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {
    private val background = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.argb(160, 0, 0, 0) }
    private val stroke = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 6f * resources.displayMetrics.density
    }
    private var relativeWidth = 0.75f
    private var gradientOrientation: Orientation? = null

    /** The oval, in this view's coordinates. */
    val frameRect = RectF()

    var faceFitted: Boolean = false
        set(value) {
            field = value
            invalidate()
        }

    /** Draws the oval's bounds and its centre lines over the frame. */
    var debugVisualization: Boolean = false
        set(value) {
            field = value
            invalidate()
        }

    private val flashPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE; alpha = 0 }

    /** Lights the oval up white, fading out over 300 ms. */
    fun flash() {
        ValueAnimator.ofInt(255, 0).apply {
            duration = 300
            addUpdateListener {
                flashPaint.alpha = it.animatedValue as Int
                invalidate()
            }
            start()
        }
    }

    /** Dims the background with light instead of dark, for a screen switched to light mode. */
    fun forceLightMode(context: Context) {
        background.color = Color.argb(160, 255, 255, 255)
        invalidate()
    }

    /** Width of the oval as a share of this view's width. */
    fun setRelativeWidth(width: Float) {
        relativeWidth = width
        requestLayout()
        invalidate()
    }

    fun setGradientOrientation(orientation: Orientation?) {
        gradientOrientation = orientation
        invalidate()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val ovalWidth = width * relativeWidth
        val ovalHeight = ovalWidth * 4 / 3
        frameRect.set((width - ovalWidth) / 2, (height - ovalHeight) / 2, (width + ovalWidth) / 2, (height + ovalHeight) / 2)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val hole = Path().apply {
            fillType = Path.FillType.EVEN_ODD
            addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
            addOval(frameRect, Path.Direction.CW)
        }
        canvas.drawPath(hole, background)
        stroke.color = if (faceFitted) Color.rgb(0, 200, 83) else Color.WHITE
        canvas.drawOval(frameRect, stroke)
        if (flashPaint.alpha > 0) canvas.drawOval(frameRect, flashPaint)
        if (debugVisualization) {
            canvas.drawRect(frameRect, stroke)
            canvas.drawLine(frameRect.centerX(), frameRect.top, frameRect.centerX(), frameRect.bottom, stroke)
            canvas.drawLine(frameRect.left, frameRect.centerY(), frameRect.right, frameRect.centerY(), stroke)
        }
        val side = gradientOrientation ?: return
        stroke.color = Color.rgb(255, 193, 7)
        val start = when (side) {
            Orientation.TOP -> 225f
            Orientation.RIGHT -> 315f
            Orientation.BOTTOM -> 45f
            Orientation.LEFT -> 135f
        }
        canvas.drawArc(frameRect, start, 90f, false, stroke)
    }
}

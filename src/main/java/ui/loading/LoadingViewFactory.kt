/*
 * Builds a full-size loading view: a RelativeLayout painted with the theme background color,
 * holding a large, indeterminate ProgressBar centered by CENTER_IN_PARENT. Colors come from the
 * theme through resolveColor, and the spinner tint falls back to black when resolution yields 0.
 */
package ui.loading

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import unico.UnicoTheme

class LoadingViewFactory(private val context: Context, private val unicoTheme: UnicoTheme) {

    fun createSpinnerView(): ViewGroup {
        val layout = createLayout()

        return addCenteredSpinner(layout)
    }

    private fun createLayout(): RelativeLayout {
        return RelativeLayout(context)
    }

    private fun addCenteredSpinner(layout: ViewGroup): ViewGroup {
        layout.setBackgroundColor(resolveColor(unicoTheme.colorBackground))
        layout.addView(createProgressBar(unicoTheme), RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply { addRule(RelativeLayout.CENTER_IN_PARENT) })
        return layout
    }

    private fun createProgressBar(theme: UnicoTheme): ProgressBar {
        return ProgressBar(context, null, android.R.attr.progressBarStyleLarge).apply {
            isIndeterminate = true
            visibility = View.VISIBLE
            indeterminateTintList = buildIconTint(theme)
        }
    }

    /**
     * A result of 0 is treated as unresolved and replaced by black, so a fully transparent color
     * given as 0 also becomes black.
     */
    private fun buildIconTint(theme: UnicoTheme): ColorStateList {
        val iconColor = resolveColor(theme.colorIconTakePictureButton)
        return if (iconColor != 0) {
            ColorStateList.valueOf(iconColor)
        } else {
            ColorStateList.valueOf(Color.BLACK)
        }
    }

    /**
     * A String is parsed as a color literal such as "#FF0000". Any other type, or a failed parse
     * or lookup, gives 0.
     */
    private fun resolveColor(value: Any?): Int {
        return try {
            when (value) {
                is String -> Color.parseColor(value)
                is Int -> {
                    // A positive Int is looked up as a color resource id. Zero or a negative Int
                    // is taken as the color itself, which covers opaque ARGB values such as
                    // 0xFF000000 (-16777216 as an Int).
                    if (value > 0) {
                        context.resources.getColor(value)
                    } else {
                        value
                    }
                }
                else -> 0
            }
        } catch (e: Exception) {
            0
        }
    }
}

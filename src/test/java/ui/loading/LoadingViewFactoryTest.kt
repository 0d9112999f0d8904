package ui.loading

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ProgressBar
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unico.UnicoTheme

@RunWith(RobolectricTestRunner::class)
class LoadingViewFactoryTest {
    private fun spinner(theme: Map<Any, Any>) =
        LoadingViewFactory(RuntimeEnvironment.getApplication(), UnicoTheme(theme)).createSpinnerView()

    @Test
    fun themeColorsStyleTheSpinner() {
        val view = spinner(mapOf("colorBackground" to "#102030", "colorIconTakePictureButton" to Color.RED))

        assertEquals(Color.parseColor("#102030"), (view.background as ColorDrawable).color)
        assertEquals(Color.RED, (view.getChildAt(0) as ProgressBar).indeterminateTintList!!.defaultColor)
    }

    @Test
    fun unreadableColorsFallBackToTransparentAndBlack() {
        val view = spinner(mapOf("colorBackground" to "not a color"))

        assertEquals(Color.TRANSPARENT, (view.background as ColorDrawable).color)
        assertEquals(Color.BLACK, (view.getChildAt(0) as ProgressBar).indeterminateTintList!!.defaultColor)
    }
}

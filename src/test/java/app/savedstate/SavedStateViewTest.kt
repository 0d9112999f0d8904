package app.savedstate

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.savedstate.ViewTreeSavedStateRegistryOwner
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SavedStateViewTest {
    @Test
    fun ownerIsFoundByAndroidxAndClearedWithNull() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).get()
        val view = View(activity)

        view.setViewTreeSavedStateRegistryOwner(activity)
        assertSame(activity, ViewTreeSavedStateRegistryOwner.get(view))

        view.setViewTreeSavedStateRegistryOwner(null)
        assertNull(ViewTreeSavedStateRegistryOwner.get(view))
    }
}

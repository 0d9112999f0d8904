/*
 * Stores the given owner, or null, as this view's tag under ViewTagIds.savedStateRegistryOwner.
 */
package app.savedstate

import android.view.View
import androidx.savedstate.SavedStateRegistryOwner

fun View.setViewTreeSavedStateRegistryOwner(owner: SavedStateRegistryOwner?) {
    setTag(ViewTagIds.savedStateRegistryOwner, owner)
}

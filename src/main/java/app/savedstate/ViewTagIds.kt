package app.savedstate

import androidx.savedstate.R

/**
 * The tag ids that androidx reads the view tree's owners from.
 */
object ViewTagIds {
    val savedStateRegistryOwner = R.id.view_tree_saved_state_registry_owner
}

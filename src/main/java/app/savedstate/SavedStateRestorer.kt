/*
 * Attaches a SavedStateRegistry to the owner's lifecycle, then restores it from and saves it to
 * bundles. performAttach must run while the lifecycle is still INITIALIZED. performRestore
 * attaches first if needed and must run before the owner reaches STARTED.
 */
package app.savedstate

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.savedstate.Recreator
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.SavedStateRegistryOwner

class SavedStateRestorer(private val owner: SavedStateRegistryOwner) {

    val savedStateRegistry = SavedStateRegistry()
    var isRestored = false

    fun performAttach() {
        val lifecycle = owner.lifecycle

        check(lifecycle.currentState === Lifecycle.State.INITIALIZED) {
            "Restarter must be created only during owner's initialization stage"
        }

        lifecycle.a(Recreator(owner))
        savedStateRegistry.performAttach(lifecycle)
        // Set once attaching succeeds, so a later performRestore skips attaching again.
        isRestored = true
    }

    fun performRestore(savedState: Bundle?) {
        if (!isRestored) performAttach()

        val lifecycle = owner.lifecycle
        check(!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            "performRestore cannot be called when owner is ${lifecycle.currentState}"
        }
        savedStateRegistry.f(savedState)
    }

    fun performSave(outBundle: Bundle) {
        savedStateRegistry.g(outBundle)
    }

    companion object {
        @JvmStatic
        fun create(owner: SavedStateRegistryOwner): SavedStateRestorer = SavedStateRestorer(owner)
    }
}

/*
 * Reports a detection when any primary hint is present, or when every secondary hint is present,
 * by dispatching the default DetectionHandler.
 */
package io.unico.internal

import android.content.Context

class DeviceHintChecker(context: Context) {

    private val primaryHints: List<DeviceHint> = listOf(
        ContextDeviceHint(context),
        DefaultDeviceHint()
    )
    private val secondaryHints: List<DeviceHint> = listOf(
        OzActionCompanion(), OzAction()
    )

    fun runChecks() {
        // any stops at the first present primary hint, so secondary hints run only when none
        // fires; a throwing secondary hint counts as absent, but a primary hint's exception
        // propagates.
        val doctoredHint =
            primaryHints.any(DeviceHint::isPresent)
                    || secondaryHints.all { runCatching { it.isPresent() }.getOrDefault(false) }

        if (doctoredHint) {
            val handler = DetectionHandler.DEFAULT
            DetectionHandler.dispatch(
                arrayOf<Any?>(handler), -730931073, 730931073,
                System.identityHashCode(handler)
            )
        }
    }
}

/*
 * Tracks an event by encoding its values map as a STANDARD, MAP-format Payload through the
 * PayloadEncoder, pairing the result with the event name in a one-element list, and dispatching
 * that list; a null dispatch result counts as false.
 */
package io.unico.sdk.capture

import io.unico.sdk.capture.EventItem as TrackedEvent
import io.unico.sdk.capture.EventTracking as EventTracker
import io.unico.sdk.capture.PayloadProcessor as PayloadEncoder

class LayerTypeFilter(
    private val dispatcher: ListDispatcher<TrackedEvent?>,
    private val path: PayloadEncoder
) : EventTracker {
    override fun track(
        name: String,
        values: Map<Any, Any>
    ): Boolean {
        val responseObject = path.process(
            Payload(
                Payload.Kind.STANDARD,
                Payload.Format.MAP,
                values
            )
        )
        val events = arrayListOf<TrackedEvent?>(TrackedEvent(name, responseObject))
        return dispatcher.dispatch(events) ?: false
    }
}

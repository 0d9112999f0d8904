/*
 * Forwards every value the flow emits to the view model's handleStatusEvent as a LivenessState,
 * and a value of any other type fails the cast in emit.
 */
package io.unico.internal

import kotlinx.coroutines.flow.FlowCollector
import io.unico.internal.LivenessState as StatusEvent

internal class StatusChangeCollector<T>(private val locale: StatusViewModel) : FlowCollector<T> {

    private suspend fun onStatusEvent(event: StatusEvent) {
        locale.handleStatusEvent(event)
    }

    override suspend fun emit(value: T) {
        onStatusEvent(value as StatusEvent)
    }
}

package io.unico.internal

internal class StatusCollectLambda(private val hub: StatusHub) {

    // Forwards each collected status map to the hub's shared flow.
    suspend operator fun invoke(statuses: Map<String, ListenerStatus>) {
        hub.statusFlow.emit(statuses)
    }
}

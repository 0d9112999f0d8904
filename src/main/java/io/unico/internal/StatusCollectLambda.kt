package io.unico.internal

import io.unico.internal.AnalysisStatus as ListenerStatus
import io.unico.internal.LivenessAnalyzer as StatusHub

internal class StatusCollectLambda(private val hub: StatusHub) : suspend (Map<String, ListenerStatus>) -> Unit {

    // Forwards each collected status map to the hub's shared flow.
    override suspend fun invoke(statuses: Map<String, ListenerStatus>) {
        hub.statusFlow.emit(statuses)
    }
}

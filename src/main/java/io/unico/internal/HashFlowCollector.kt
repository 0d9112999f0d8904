/*
 * Relays each state it collects into the analyzer's updateFlow, so collecting an upstream flow
 * with it republishes that flow's values.
 */
package io.unico.internal

import kotlinx.coroutines.flow.FlowCollector
import io.unico.internal.LivenessAnalyzer as StatusHub
import io.unico.internal.LivenessState as StatusUpdate

internal class HashFlowCollector(private val hash: StatusHub) : FlowCollector<StatusUpdate> {
  override suspend fun emit(value: StatusUpdate) {
    hash.updateFlow.emit(value)
  }
}

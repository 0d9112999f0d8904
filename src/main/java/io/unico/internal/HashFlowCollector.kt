package io.unico.internal

import kotlinx.coroutines.flow.FlowCollector

internal class HashFlowCollector(private val hash: StatusHub) : FlowCollector<StatusUpdate> {
  override suspend fun emit(value: StatusUpdate) {
    hash.updateFlow.emit(value)
  }
}

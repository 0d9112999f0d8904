package io.unico.sdk.capture

/** A layer of the capture that [LayerFactory] puts into [CaptureLayers]. */
interface BroadcastLayer

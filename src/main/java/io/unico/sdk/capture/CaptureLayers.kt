package io.unico.sdk.capture

/** The capture's layers, as [LayerFactory] finds them registered. */
class CaptureLayers(
    val receiver: ReceiverLayer,
    val service: ServiceLayer,
    val broadcast: BroadcastLayer,
    val start: StartLayer,
)

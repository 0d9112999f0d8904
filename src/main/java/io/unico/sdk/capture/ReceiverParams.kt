package io.unico.sdk.capture

/** What a [CaptureReceiver] maps to its answer. */
class ReceiverParams

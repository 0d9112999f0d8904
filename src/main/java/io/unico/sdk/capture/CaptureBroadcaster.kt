package io.unico.sdk.capture

/** What a [CaptureReceiverImpl] hands the received parameters to. */
fun interface CaptureBroadcaster : Mapper<ReceiverParams, Boolean>

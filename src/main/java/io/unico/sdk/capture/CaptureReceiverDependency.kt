package io.unico.sdk.capture

/** What a [DefaultCaptureReceiver] hands the received parameters to. */
fun interface CaptureReceiverDependency : Mapper<ReceiverParams, Boolean>

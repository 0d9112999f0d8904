package io.unico.sdk.capture

/** Turns a request of type [P] into a result of type [R]; [CaptureCallback] is one. */
interface Processor<P, R>

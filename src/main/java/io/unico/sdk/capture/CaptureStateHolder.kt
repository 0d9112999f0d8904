package io.unico.sdk.capture

/** Holds the capture's last result. */
class CaptureStateHolder {
    var result: CaptureResult<Any?>? = null
}

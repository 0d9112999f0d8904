/*
 * Returns a new DefaultCaptureListener on every call, acting as a () -> CaptureListener factory.
 */
package io.unico.sdk.capture

internal object ListenerFactory :
    Function0<CaptureListener> {
    override fun invoke(): CaptureListener = DefaultCaptureListener()
}

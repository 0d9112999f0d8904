/*
 * Supplier object returning a new CaptureService.DefaultService on each call.
 */
package io.unico.sdk.capture

internal object ScrollbarDrawableSupplierLambda : Function0<CaptureService> {
    override operator fun invoke(): CaptureService = CaptureService.DefaultService()
}

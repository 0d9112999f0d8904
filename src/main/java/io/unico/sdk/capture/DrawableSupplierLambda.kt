/*
 * Supplier object returning a new CaptureDependency.DefaultDependency on each call.
 */
package io.unico.sdk.capture

internal object DrawableSupplierLambda : Function0<CaptureDependency> {
    override operator fun invoke(): CaptureDependency = CaptureDependency.DefaultDependency()
}

/*
 * Acts as the CameraProvider factory, returning a new CameraProviderImpl on every invoke.
 */
package io.unico.sdk.capture

internal object CameraOpenerFactory : () -> CameraProvider {

    override fun invoke(): CameraProvider {
        return CameraProviderImpl()
    }
}

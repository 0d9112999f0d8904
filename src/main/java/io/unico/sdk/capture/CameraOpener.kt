/*
 * Registers two factories with ServiceLocator when inject runs: one for CameraProvider, and one
 * for SdkInjections, which needs that provider.
 */
package io.unico.sdk.capture

internal class CameraOpener : InjectionModule {

    override fun inject() {
        ServiceLocator.register(
            CameraProvider::class,
            CameraOpenerFactory
        )
        ServiceLocator.register(
            SdkInjections::class,
            CameraOpenerLoader
        )
    }
}

/*
 * When inject runs, registers with ServiceLocator a factory that builds CheckCameraService from a
 * fixed CheckCameraServiceConfig.
 */
package io.unico.sdk.capture

class UnicoCheckCamera : InjectionModule {
    override fun inject() {
        ServiceLocator.register(CheckCameraService::class) {
            CheckCameraService(CheckCameraServiceConfig(""))
        }
    }
}

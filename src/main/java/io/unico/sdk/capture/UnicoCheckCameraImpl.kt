/*
 * Hands out an InjectionModule whose inject registers a CheckCameraImplService factory with
 * ServiceLocator. Registration happens only when that module is injected, not when createModule is
 * called.
 */
package io.unico.sdk.capture

object UnicoCheckCameraImpl {
    private fun registerComponents() {
        ServiceLocator.register(CheckCameraImplService::class) {
            CheckCameraImplService()
        }
    }

    /**
     * Module whose injection registers the implementation service.
     */
    @JvmStatic
    fun createModule(): InjectionModule {
        return InjectionModule { registerComponents() }
    }
}

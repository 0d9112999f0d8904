/*
 * Exposes a DependencyModule whose block registers ErrorListenerAction.INSTANCE with
 * ServiceLocator under the CaptureManager key.
 */
package io.unico.sdk.capture

object CaptureManagerModule {

    @JvmStatic
    private fun registerDependencies() {
        ServiceLocator.register(
            CaptureManager::class,
            ErrorListenerAction.INSTANCE
        )
    }

    @JvmStatic
    fun module() = DependencyModule {

        registerDependencies()
    }
}

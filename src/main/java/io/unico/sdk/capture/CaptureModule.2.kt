package io.unico.sdk.capture

object CaptureModule {

    private fun registerFactories() {
        ServiceLocator.registerFactory(
            CaptureListener::class,
            ListenerFactory
        )
        ServiceLocator.registerFactory(
            CapturePreparer::class,
            PrepareFactory
        )
        ServiceLocator.registerSingle(CaptureController::class, ControllerFactory)
    }

    @JvmStatic
    fun definition(): ModuleDefinition = ModuleDefinition {
        registerFactories()
    }
}

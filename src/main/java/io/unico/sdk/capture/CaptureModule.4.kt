package io.unico.sdk.capture

import kotlin.jvm.internal.Reflection

object CaptureModule {
    private fun registerDependencies() {
        val search = ServiceLocator
        with(search) {
            val type = Reflection.getOrCreateKotlinClass(ModeChangeHandler::class.java)
            val insert = ModeChangeHandlerFactory.INSTANCE
            registerFactory(type, insert)
        }
        with(search) {
            val type = Reflection.getOrCreateKotlinClass(CaptureRepository::class.java)
            val insert = CaptureRepositoryFactory.INSTANCE
            registerFactory(type, insert)
        }
        with(search) {
            val type = Reflection.getOrCreateKotlinClass(ModeStateProvider::class.java)
            val insert = ModeStateProviderFactory.INSTANCE
            registerSingleton(type, insert)
        }
        with(search) {
            val type = Reflection.getOrCreateKotlinClass(ParamsProvider::class.java)
            val insert = ParamsProviderFactory.INSTANCE
            registerFactory(type, insert)
        }
        with(search) {
            val type = Reflection.getOrCreateKotlinClass(OverlayController::class.java)
            val insert = OverlayControllerFactory.INSTANCE
            registerFactory(type, insert)
        }
        with(search) {
            val type = Reflection.getOrCreateKotlinClass(UiStateObserver::class.java)
            val insert = UiStateObserverFactory.INSTANCE
            registerFactory(type, insert)
        }
        with(search) {
            val type = Reflection.getOrCreateKotlinClass(RequestHandler::class.java)
            val insert = RequestHandlerFactory.INSTANCE
            registerFactory(type, insert)
        }
        with(search) {
            val type = Reflection.getOrCreateKotlinClass(ModeEntryHandler::class.java)
            val insert = ModeEntryHandlerFactory.INSTANCE
            registerFactory(type, insert)
        }
        with(search) {
            val type = Reflection.getOrCreateKotlinClass(ActionLimitProvider::class.java)
            val insert = ActionLimitProviderFactory.INSTANCE
            registerFactory(type, insert)
        }
        with(search) {
            val type = Reflection.getOrCreateKotlinClass(ShortcutRequestHandler::class.java)
            val insert = ShortcutRequestHandlerFactory.INSTANCE
            registerFactory(type, insert)
        }
    }

    // Returns a definition that registers all dependencies of this module when run.
    @JvmStatic
    fun module(): ModuleDefinition = ModuleDefinition {
        registerDependencies()
    }
}

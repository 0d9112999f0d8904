package io.unico.sdk.capture

import com.google.gson.Gson

object CaptureModule {

    private fun registerDependencies() {
        ServiceLocator.register(Gson::class) { Gson() }
        ServiceLocator.registerFactory(CaptureSession::class) { CaptureSession() }
        ServiceLocator.register(CaptureLogger::class) { CaptureLogger() }
        ServiceLocator.register(CaptureRepository::class) { CaptureRepository() }
        ServiceLocator.register(List::class) { listOf<Any>() }
        ServiceLocator.register(CaptureTexts::class) { CaptureTexts() }
        ServiceLocator.register(CaptureSerializer::class) { CaptureSerializer() }
        ServiceLocator.register(CaptureRequestMapper::class) { CaptureRequestMapper() }
        ServiceLocator.register(CaptureResponseMapper::class) { CaptureResponseMapper() }
        ServiceLocator.register(CaptureApi::class) { CaptureApi() }
        ServiceLocator.register(CaptureSettings::class) { CaptureSettings() }
        ServiceLocator.register(CaptureComponents::class, ScrollIndicatorsFactory.instance)
        ServiceLocator.register(CaptureValidator::class) { CaptureValidator() }
        ServiceLocator.register(CaptureUploader::class) { CaptureUploader() }
        ServiceLocator.register(CaptureStorage::class) { CaptureStorage() }
    }

    @JvmStatic
    fun module(): ModuleDefinition {
        return ModuleDefinition { registerDependencies() }
    }
}

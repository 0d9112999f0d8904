package io.unico.sdk.capture

import android.content.Context
import br.com.makrosystems.haven.HavenSDK

/**
 * Builds the initialization action used by the capture module.
 */
object CaptureDependencies {

    @JvmStatic
    fun createInitializer(
        context: Context,
        certificate: String,
        isSandbox: Boolean
    ): DependencyInitializer {
        return DependencyInitializer {
            registerDependencies(
                context = context,
                isSandbox = isSandbox,
                certificate = certificate
            )
        }
    }

    /**
     * Registers a factory for every dependency of the capture module.
     */
    @JvmStatic
    private fun registerDependencies(
        context: Context,
        isSandbox: Boolean,
        certificate: String
    ) {
        ServiceLocator.register(HavenSDK::class) { HavenSDK() }

        ServiceLocator.register(CaptureRepository::class) { CaptureRepository() }

        ServiceLocator.register(CaptureServiceImpl::class) { CaptureServiceImpl() }

        ServiceLocator.register(CaptureTracker::class) { CaptureTracker() }

        ServiceLocator.register(CaptureAnalyzer::class) { CaptureAnalyzer() }

        ServiceLocator.register(CaptureSettings::class) {
            CaptureSettings(context, isSandbox, certificate)
        }

        ServiceLocator.register(CaptureStorage::class) { CaptureStorage() }

        ServiceLocator.register(CaptureValidator::class) { CaptureValidator() }

        ServiceLocator.register(CaptureDispatcher::class) { CaptureDispatcher() }

        ServiceLocator.register(CaptureUseCase::class) { CaptureUseCase() }

        ServiceLocator.register(CaptureService::class, DecodedLookupAction)

        ServiceLocator.register(CaptureGateway::class) { CaptureGateway() }

        ServiceLocator.register(CaptureMapper::class) { CaptureMapper() }

        ServiceLocator.register(CaptureProcessor::class) { CaptureProcessor() }

        ServiceLocator.register(CaptureHandler::class) { CaptureHandler() }

        ServiceLocator.register(CaptureReporter::class) { CaptureReporter() }
    }
}

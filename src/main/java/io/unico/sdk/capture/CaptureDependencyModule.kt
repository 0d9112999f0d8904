/*
 * Registers with ServiceLocator one factory for CaptureService and one for each of five handler
 * types. Four of those handler factories look up CaptureService from the locator when they are
 * invoked.
 */
package io.unico.sdk.capture

class CaptureDependencyModule : DependencyModule {

    override fun inject() {

        ServiceLocator.register(CaptureService::class, SaveEnabledFactory())
        ServiceLocator.register(DispatchPressedHandler::class, DispatchPressedProvider())
        ServiceLocator.register(SaveFromParentHandler::class, SaveFromParentProvider())
        ServiceLocator.register(ObscuredFilterHandler::class, ObscuredFilterProvider())
        ServiceLocator.register(FilterStateHandler::class, GetFilterProvider())
        ServiceLocator.register(PressedHandler::class, PressedProvider())

    }

}

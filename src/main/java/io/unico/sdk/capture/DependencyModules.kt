package io.unico.sdk.capture

/** Loads the capture modules' definitions into the [ServiceLocator]. */
object DependencyModules {
    fun load() = ServiceLocator.loadModules(
        listOf(CaptureModule.module(), CaptureModule.definition(), CaptureModule.serviceModule(), CaptureModule.modeModule())
    )
}

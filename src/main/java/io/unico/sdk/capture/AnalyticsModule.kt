package io.unico.sdk.capture

/** Registers the crash reporter. */
object AnalyticsModule {
    @JvmStatic
    fun create(): Module = Module {
        ServiceLocator.registerSingleton(CrashReporter::class) { CrashReporter() }
    }
}

package io.unico.sdk.capture

import android.content.Context

object CaptureModule {

    @JvmStatic
    fun createLoader(context: Context): ModuleLoader = ModuleLoader {
        registerDependencies(context)
    }

    private fun registerDependencies(context: Context) {
        ServiceLocator.dispatch(arrayOf<Any>(ModuleMarker()), -309619122, 309619122, System.currentTimeMillis().toInt())
        ServiceLocator.registerFactory(CaptureContract.Environment::class, RecreatingProvider(context))
        ServiceLocator.registerSingleton(CaptureContract.Session::class, SessionProvider)
        ServiceLocator.registerSingleton(CaptureFacade::class, ReferrerProvider)
    }
}

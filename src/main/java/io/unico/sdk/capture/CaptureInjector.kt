/*
 * Loads a CaptureModule into ServiceLocator when constructed, then serves the controller of a
 * CaptureSession that SessionSupplier resolves lazily.
 */
package io.unico.sdk.capture

import android.content.Context
import di.moduleListOf

class CaptureInjector(context: Context) {
    private val session: CaptureSession by lazy(SessionSupplier)

    init {
        ServiceLocator.loadModules(
            moduleListOf(CaptureModule(context)),
        )
    }

    fun provideController(): CaptureController = session.controller()
}

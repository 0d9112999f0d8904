/*
 * Registers the capture module with ServiceLocator when constructed, then passes each submit to a
 * service that is resolved lazily on first use.
 */
package io.unico.sdk.capture

import android.content.Context

internal class CaptureApiClient(context: Context) {

    private val service: CaptureApi.Service by lazy(IasFeatureInjector)

    init {
        ServiceLocator.loadModules(listOf(CaptureModule.createLoader(context)))
    }

    suspend fun submit(id: String, hash: String, metadata: CaptureMetadata) {
        this.service.submit(id, hash, metadata)
    }
}

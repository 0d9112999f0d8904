package io.unico.sdk.capture

import android.content.Context
import lf.m_2

internal class CaptureApiClient(context: Context) {

    private val service: CaptureApi.Service by lazy(IasFeatureInjector)

    init {
        ServiceLocator.loadModules(m_2.e(captureModule(context)))
    }

    suspend fun submit(id: String, hash: String, metadata: CaptureMetadata) {
        this.service.submit(id, hash, metadata)
    }
}

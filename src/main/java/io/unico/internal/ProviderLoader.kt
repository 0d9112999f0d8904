package io.unico.internal

import androidx.camera.lifecycle.ProcessCameraProvider
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.coroutineScope

internal class ProviderLoader {
    suspend fun load(provider: ListenableFuture<ProcessCameraProvider>): ProcessCameraProvider = coroutineScope {
        provider.get()
    }
}

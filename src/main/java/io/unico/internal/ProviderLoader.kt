/*
 * Suspends until a CameraX provider future completes by blocking on it on the IO dispatcher rather
 * than the caller's thread.
 */
package io.unico.internal

import androidx.camera.lifecycle.ProcessCameraProvider
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ProviderLoader {
    suspend fun load(provider: ListenableFuture<ProcessCameraProvider>): ProcessCameraProvider = withContext(Dispatchers.IO) {
        // get() blocks until the future finishes and rethrows its failure wrapped in
        // ExecutionException.
        provider.get()
    }
}

package io.unico.internal

import androidx.camera.lifecycle.e_2
import concurrent.Provider
import kotlinx.coroutines.coroutineScope

internal class ProviderLoader {
    suspend fun load(provider: Provider<e_2>): e_2 = coroutineScope {
        provider.get()
    }
}

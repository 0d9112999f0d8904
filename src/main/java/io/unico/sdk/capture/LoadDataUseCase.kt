/*
 * A suspending callable that returns whatever DataLoader.load gives, null included.
 */
package io.unico.sdk.capture

class LoadDataUseCase(private val loader: DataLoader) {
    suspend operator fun invoke(): LoadedData? {
        return loader.load()
    }
}

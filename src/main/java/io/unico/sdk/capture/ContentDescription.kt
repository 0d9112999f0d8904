/*
 * Loads capture data by suspending on the repository's fetch, null included.
 */
package io.unico.sdk.capture

class ContentDescription(private val focusable: CaptureDataRepository) : CaptureDataUseCase {
    override suspend fun load(): CaptureData? {
        return focusable.fetch()
    }
}

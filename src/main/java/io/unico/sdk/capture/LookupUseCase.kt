/*
 * Passes each request straight to the source and returns its result, possibly null.
 */
package io.unico.sdk.capture

class LookupUseCase(private val source: LookupSource) {
        fun lookup(request: LookupRequest): String? =
    source.find(request)
}

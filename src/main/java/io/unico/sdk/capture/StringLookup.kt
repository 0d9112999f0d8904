/*
 * Passes every lookup unchanged to the injected StringSource and returns its result.
 */
package io.unico.sdk.capture

class StringLookup constructor(private val source: StringSource) {

    fun lookup(request: LookupRequest): String? =
        this.source.lookup(request)

}

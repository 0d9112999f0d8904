/*
 * Requests a value by key from a source and, on success, unwraps its payload and passes the inner
 * value to a sink.
 */
package io.unico.sdk.capture

import io.unico.sdk.capture.RequestSource as ValueSource
import io.unico.sdk.capture.ValueSink as ValueStore

class DefaultValueLoader(
    private val selfieSource: ValueSource,
    private val valueStore: ValueStore
) : ValueLoader {

    override suspend fun load(s: kotlin.String) {
        val teste = selfieSource.request(s) as RequestResult<*>
        // Only a successful result is stored; other results are ignored
        if (teste is RequestResult.Success) {
            // The store receives the unwrapped value, not the payload wrapper.
            valueStore.save(
                    (teste.payload() as ValuePayload).value()
            )
        }
    }
}

/*
 * Adapts the request processor to the untyped mapper interface, returning whatever the processor
 * produces for an OkHttp Request.
 */
package io.unico.sdk.capture

import okhttp3.Request

class RequestProcessorMapper(private val processor: RequestProcessor) :
    RequestMapper {
    private fun process(request: Request) =
        processor.process(request)

    /**
     * A null or non-Request value throws on this cast.
     */
    override fun map(value: Any?): Any? =
        process(value as Request)
}

package io.unico.sdk.capture

/** Takes the body out of a request's result. */
object ResponseMapper {
    /** The response body, or null where the request failed. */
    fun toBody(response: ApiResult<*>): Any? = response.dataOrNull()
}

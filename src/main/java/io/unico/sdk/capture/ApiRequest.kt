package io.unico.sdk.capture

import java.lang.reflect.Type
import io.unico.sdk.capture.HttpMethod as RequestMethod

internal data class ApiRequest(private val method: RequestMethod, var path: String, private val attributes: Map<String, String>, private val value: Any, private val defaultValue: RequestOptions? = null, private var type: Type, var baseUrl: String) {

    /** A request without a body; the client gives the base URL. */
    constructor(path: String, httpMethod: RequestMethod) : this(httpMethod, path, emptyMap(), "", null, String::class.java, "")

    fun getValue(): Any {
        return this.value
    }

    fun getUrl(): String {
        return baseUrl + path
    }

    fun getAttributes(): Map<String, String> {
        return this.attributes
    }

    fun getDefaultValue(): RequestOptions? {
        return this.defaultValue
    }

    /** Returns a copy carrying the given type and value; all other fields are kept. */
    fun withValue(type: Type, value: Any): ApiRequest {
        return ApiRequest(method, path, attributes, value, defaultValue, type, baseUrl)
    }

    fun getType(): Type {
        return this.type
    }

    fun getMethod(): RequestMethod {
        return this.method
    }
}

package io.unico.sdk.capture

import java.lang.reflect.Type

internal data class ApiRequest(private val method: RequestMethod, var path: String, private val attributes: Map<String, String>, private val value: Any, private val defaultValue: RequestOptions? = null, private var type: Type, var baseUrl: String) {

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

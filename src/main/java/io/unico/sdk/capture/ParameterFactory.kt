package io.unico.sdk.capture

/** Builds the parameters that [SdkInjection] injects for a check. */
interface ParameterFactory {
    fun buildParameters(config: InjectionConfig, target: Any, token: String, check: CheckRequest, tag: String?, key: String): Map<String, Any>
}

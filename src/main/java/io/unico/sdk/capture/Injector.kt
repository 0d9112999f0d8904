package io.unico.sdk.capture

/** Injects a check's parameters; [SdkInjection] hands it each request. */
interface Injector {
    fun inject(parameters: Map<String, Any>, key: String, listener: InjectionListener?, sink: InjectionSink, callback: ErrorCallback)
}

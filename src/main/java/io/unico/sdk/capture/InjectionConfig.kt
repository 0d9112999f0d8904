package io.unico.sdk.capture

/** A part that [SdkInjection] hands on to the [Injector] or the [ParameterFactory]; its callers use no member of it. */
interface InjectionConfig

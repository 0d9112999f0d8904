package io.unico.sdk.capture

/** A dependency that the loader's graph injects; UnicoCheckLoaderloadSdkInjections113 wraps it. */
interface InjectedDependency

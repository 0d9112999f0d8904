package io.unico.sdk.capture

/** The injection that UnicoCheckLoaderLoadSdkInjections18 makes of an [InjectedDependency]. */
class UnicoCheckLoaderloadSdkInjections113(val dependency: InjectedDependency)

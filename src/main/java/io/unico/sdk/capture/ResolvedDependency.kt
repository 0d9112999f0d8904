package io.unico.sdk.capture

/** The dependency that [SupportedTypeResolver] hands out once a module registers it. */
interface ResolvedDependency

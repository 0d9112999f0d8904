package io.unico.sdk.capture

/** A dependency that [ReflectiveIndicatorLambda] gives from the service locator. */
interface Dependency

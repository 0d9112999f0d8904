package io.unico.sdk.capture

/** Holds the [RegisteredComponent] that [ReflectiveFactoryLambda] finds. */
class ComponentHolder(val component: RegisteredComponent)

package io.unico.sdk.capture

/** The component that [DecodeStringLambda] supplies, under a name. */
class NamedComponent(val dependency: NamedComponentDependency, val name: String)

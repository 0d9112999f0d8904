package io.unico.sdk.capture

/** The component that [DecodeCharsLambda] supplies. */
class WrappingComponent(val dependency: WrappingComponentDependency)

package io.unico.sdk.capture

/** The component that SelfieComponentFactory registers in a [ComponentHolder]. */
class ComponentDelegate : RegisteredComponent

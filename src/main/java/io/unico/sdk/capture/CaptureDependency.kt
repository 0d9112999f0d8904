package io.unico.sdk.capture

/** What the capture core's services are made with. */
interface CaptureDependency {
    class DefaultDependency : CaptureDependency
}

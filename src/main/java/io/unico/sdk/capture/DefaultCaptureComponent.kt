package io.unico.sdk.capture

/** The capture component made from the dependencies that the service locator holds. */
class DefaultCaptureComponent(private vararg val dependencies: Any) : CaptureComponent

package io.unico.sdk.capture

/** A provider that acts through the [SessionDependency]; [CameraSessionSupplier] builds it. */
class VisibilityChangeProvider(val dependency: SessionDependency)

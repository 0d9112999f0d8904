package io.unico.sdk.capture

/** What [CameraSessionSupplier] finds registered in [ServiceLocator] for a [VisibilityChangeProvider]. */
interface SessionDependency

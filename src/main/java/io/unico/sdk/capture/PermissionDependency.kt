package io.unico.sdk.capture

/** What the [PermissionService] is made with. */
interface PermissionDependency

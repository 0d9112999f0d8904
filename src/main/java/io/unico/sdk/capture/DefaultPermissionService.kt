package io.unico.sdk.capture

class DefaultPermissionService(val dependency: CaptureDependency?) : PermissionService

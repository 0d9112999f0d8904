package io.unico.sdk.capture

class PermissionServiceImpl(val dependency: PermissionDependency) : PermissionService

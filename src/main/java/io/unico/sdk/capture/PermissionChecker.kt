package io.unico.sdk.capture

class PermissionChecker

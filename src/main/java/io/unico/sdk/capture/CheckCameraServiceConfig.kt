package io.unico.sdk.capture

class CheckCameraServiceConfig(val name: String)

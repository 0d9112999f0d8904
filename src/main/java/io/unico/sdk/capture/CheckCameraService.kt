package io.unico.sdk.capture

class CheckCameraService(val config: CheckCameraServiceConfig)

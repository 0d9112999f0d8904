package io.unico.sdk.capture

class SdkInjectionsImpl(private val cameraProvider: CameraProvider) : SdkInjections

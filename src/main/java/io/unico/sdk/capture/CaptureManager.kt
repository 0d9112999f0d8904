package io.unico.sdk.capture

/** The capture's use case with the settings it runs under, as [ErrorListenerAction] makes it. */
class CaptureManager(private val useCase: CaptureUseCase, private val settings: CaptureSettings)

package io.unico.sdk.capture

/** A request to check, as [CheckUseCase] and [ClosedCameraHandler] pass it on. */
open class CheckRequest

package io.unico.sdk.capture

/** The capture service that the handlers act through; [CaptureServiceImpl] is registered for it. */
interface CaptureService {
    class DefaultService : CaptureService
}

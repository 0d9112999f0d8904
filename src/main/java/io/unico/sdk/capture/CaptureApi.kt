package io.unico.sdk.capture

/** The capture core's server API, as the service locator hands it out. */
class CaptureApi {
    /** Sends what is known of a capture under its id. */
    interface Service {
        suspend fun submit(id: String, hash: String, metadata: CaptureMetadata)
    }
}

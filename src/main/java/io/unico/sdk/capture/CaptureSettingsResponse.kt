package io.unico.sdk.capture

/** The server's answer with the capture settings; [toCaptureSettings] reads it. */
class CaptureSettingsResponse(val settings: Settings?) {
    class Settings(val enabled: Boolean?, val properties: Properties?)

    class Properties(val value: String?)
}

package io.unico.sdk.capture

/** Which of its two forms a capture screen asks for. */
enum class isAvailable {
    AcessoBioListener,
    onSystemChangedTypeCameraTimeoutFaceInference
}

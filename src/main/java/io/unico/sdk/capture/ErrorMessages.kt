package io.unico.sdk.capture

/** Messages of the exceptions that the capture screens throw. */
enum class ErrorMessages(val message: String) {
    documentTypeError("The document type is not one that the document camera frames"),
}

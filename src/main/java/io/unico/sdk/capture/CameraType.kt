package io.unico.sdk.capture

/** The camera that the server's configuration asks for; the first commit names no value. */
enum class CameraType

package io.unico.sdk.capture

enum class ResultStatus {
    FOUND, NOT_FOUND
}

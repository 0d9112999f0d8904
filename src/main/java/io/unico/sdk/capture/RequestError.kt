package io.unico.sdk.capture

class RequestError(val message: String)

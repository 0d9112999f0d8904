package io.unico.sdk.capture

/** The callers' name for an [HttpRequest] that they build and execute. */
typealias RequestBuilder = HttpRequest

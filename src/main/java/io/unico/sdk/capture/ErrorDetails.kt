package io.unico.sdk.capture

/** The details of an error that [SdkInjection] injects. */
class ErrorDetails(val code: String, val message: String?, val detail: String?)

package io.unico.sdk.capture

/** A check made from an error's details. */
class ErrorDetailsCheck(val code: String, val message: String?, val detail: String?) : CheckRequest()

package io.unico.sdk.capture

/** An error that a capture screen hands on: its code, its detail and its message (each may be missing). */
class getString(private val code: Int?, private val detail: String?, private val message: String?)

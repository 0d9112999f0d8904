@file:JvmName("ErrorDetailsFactory")

package io.unico.sdk.capture

fun fromThrowable(e: Throwable, kind: ErrorKind): ErrorDetails =
    ErrorDetails(e, kind)

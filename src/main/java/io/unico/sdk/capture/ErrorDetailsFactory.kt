/*
 * Wraps a caught throwable and its ErrorKind into an ErrorDetails, callable from Java as
 * ErrorDetailsFactory.
 */
@file:JvmName("ErrorDetailsFactory")

package io.unico.sdk.capture

import io.unico.sdk.capture.ErrorCode as ErrorKind
import io.unico.sdk.capture.ErrorReport as ErrorDetails

fun fromThrowable(e: Throwable, kind: ErrorKind): ErrorDetails =
    ErrorDetails(e, kind)

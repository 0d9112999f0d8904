/*
 * Helpers read an Outcome's success value or failure error, or run code for one case; onSuccess
 * and onFailure return the same outcome, so calls can be chained.
 */
package io.unico.sdk.capture

/** Returns the error of a failed outcome, or an empty error otherwise. */
internal fun <T> Outcome<T>.errorOrDefault(): ErrorInfo =
    when (val result = this) {
        is Outcome.Failure -> result.error()
        else -> ErrorInfo("")
    }

/**
 * Any outcome that is not a Success gives null.
 */
internal fun <T> Outcome<T>.valueOrNull(): T? =
    (this as? Outcome.Success)?.value()

internal fun <T> Outcome<T>.onFailure(
    action: (error: ErrorInfo) -> Unit
): Outcome<T> = apply {
    if (this is Outcome.Failure) {
        action(error())
    }
}

internal fun <T> Outcome<T>.onSuccess(
    block: T.() -> Unit
): Outcome<T> = apply {
    if (this is Outcome.Success) {
        value().block()
    }
}

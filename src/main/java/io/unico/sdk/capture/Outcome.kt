package io.unico.sdk.capture

/** The result of a call that either gives a value or fails with an [ErrorInfo]. */
sealed class Outcome<out T> {
    class Success<out T>(val value: T) : Outcome<T>() {
        fun value(): T = value
    }

    class Failure(val error: ErrorInfo) : Outcome<Nothing>() {
        /** A failure from an exception: its class name is the type. */
        constructor(exception: Throwable) : this(ErrorInfo(exception.javaClass.simpleName, exception.message))

        fun error(): ErrorInfo = error
    }
}

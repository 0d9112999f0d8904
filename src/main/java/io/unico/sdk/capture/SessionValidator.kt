package io.unico.sdk.capture

/** Validates a session's data against the store that holds its token and key. */
interface SessionValidator {
    fun validate(data: String?, store: SessionStore): Outcome<Validation>

    interface Validation {
        fun isValid(): Boolean
    }
}

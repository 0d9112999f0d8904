package io.unico.sdk.capture

/** Reports a named attribute of the session. */
interface AttributeReporter {
    fun setAttribute(name: String, value: Any?)
}

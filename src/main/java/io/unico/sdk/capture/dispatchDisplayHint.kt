package io.unico.sdk.capture

/** The error that a failed request gives, with its message. */
class dispatchDisplayHint(val message: String)

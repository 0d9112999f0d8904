package io.unico.sdk.capture

/** What an [InputValidator] checks. */
class ValidationInput

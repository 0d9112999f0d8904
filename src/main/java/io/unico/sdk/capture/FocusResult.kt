package io.unico.sdk.capture

/** What a [FocusSource] loads. */
class FocusResult

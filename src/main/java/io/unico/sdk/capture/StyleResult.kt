package io.unico.sdk.capture

/** What a [Theme] loads. */
class StyleResult

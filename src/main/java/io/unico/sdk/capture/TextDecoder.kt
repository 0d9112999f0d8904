package io.unico.sdk.capture

/** A text that is handed on to listeners as it is: the same value as [StringDecoder]. */
typealias TextDecoder = StringDecoder

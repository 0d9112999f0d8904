package io.unico.sdk.capture

/** Chars that are handed on to listeners as they are: the same value as [StringDecoder]. */
typealias CharsDecoder = StringDecoder

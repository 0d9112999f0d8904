package io.unico.sdk.capture

/** A value that is handed on to listeners as it is. */
class StringDecoder

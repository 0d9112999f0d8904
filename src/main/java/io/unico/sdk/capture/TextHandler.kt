package io.unico.sdk.capture

/** A handler of a text result: the same handler as [ResultHandler]. */
typealias TextHandler = ResultHandler

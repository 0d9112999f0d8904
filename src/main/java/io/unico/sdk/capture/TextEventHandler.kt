package io.unico.sdk.capture

/** A handler of text events: the same handler as [StringEventHandler]. */
typealias TextEventHandler = StringEventHandler

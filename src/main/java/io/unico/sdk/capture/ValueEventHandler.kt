package io.unico.sdk.capture

/** A handler of value events: the same handler as [StringEventHandler]. */
typealias ValueEventHandler = StringEventHandler

package io.unico.sdk.capture

/** A change in a capture session, as a [SessionListener] receives it. */
class SessionUpdate(val name: String)

package io.unico.sdk.capture

/** The handlers name a [SessionUpdate] as a session event. */
typealias SessionEvent = SessionUpdate

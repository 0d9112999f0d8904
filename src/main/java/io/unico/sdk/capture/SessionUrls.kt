package io.unico.sdk.capture

/** The two addresses that [SessionParser] reads from a session's response. */
class SessionUrls(val first: String, val second: String)

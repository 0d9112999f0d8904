package io.unico.sdk.capture

/** The body of the request that [SessionRepository] sends to create a session. */
class CreateSessionBody(val returnUrl: String)

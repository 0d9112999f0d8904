package io.unico.sdk.capture

/** Creates a capture session on the server; [SessionRepository] does it. */
interface SessionSource {
    suspend fun createSession(externalId: String, returnUrl: String): ApiResult<SessionResponse>
}

package io.unico.sdk.capture

/** Opens a session for an external id; [SessionRepository] takes the session's token from it. */
interface SessionService {
    suspend fun createSession(externalId: String): ApiResult<SessionResponse>
}

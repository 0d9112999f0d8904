/*
 * Loads the session from SessionDataSource and maps it to a Session through SessionMapper.
 */
package io.unico.sdk.capture

class GetSessionUseCaseImpl(
    private val session: SessionDataSource
) : GetSessionUseCase {
    override suspend fun getSession(): Session? {
        // The cast throws when fetchSession returns null or any value that is not a
        // SessionResponse.
        return SessionMapper.toSession(
            session.fetchSession() as SessionResponse
        )
    }
}

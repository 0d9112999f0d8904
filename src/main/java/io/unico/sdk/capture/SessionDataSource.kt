package io.unico.sdk.capture

/** Where a session comes from: [fetchSession] gives the server's [SessionResponse]. */
interface SessionDataSource {
    suspend fun fetchSession(): Any?
}

package io.unico.sdk.capture

/** Delegates session requests for a code to a [SessionSource]. */
class SessionLoader(
    /** The source the requests are delegated to. */
    private val source: SessionSource,
) {
    /** Requests the session for [code] from [source]. */
    suspend fun loadSession(code: String): Outcome<Unit> =
        source.fetchSession(code)
}

package io.unico.sdk.capture

/** Delegates session requests for a code to a [RequestUseCase]. */
class SessionLoader(
    /** The source the requests are delegated to. */
    private val source: RequestUseCase,
) {
    /** Requests the session for [code] from [source]. */
    suspend fun loadSession(code: String): Outcome<Unit> =
        source.execute(code)
}

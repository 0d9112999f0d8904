package io.unico.sdk.capture

/** Gives the current session, or null where there is none. */
interface GetSessionUseCase {
    suspend fun getSession(): Session?
}

package io.unico.sdk.capture

/** A repository that the service locator provides: fetches the payload for a value. */
interface Repository {
    suspend fun fetch(value: String): Outcome<Payload>
}

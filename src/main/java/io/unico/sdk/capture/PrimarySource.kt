package io.unico.sdk.capture

/** The primary source of a scoped repository: where its payloads come from. */
interface PrimarySource {
    suspend fun fetch(value: String): Outcome<Payload>
}

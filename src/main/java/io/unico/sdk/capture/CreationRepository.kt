package io.unico.sdk.capture

/** Creates a capture flow on the server and keeps its id. */
interface CreationRepository {
    suspend fun create(correlationId: String, flowType: String, message: String): Outcome<CreationResult>
}

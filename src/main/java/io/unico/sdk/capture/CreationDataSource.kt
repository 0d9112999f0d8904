package io.unico.sdk.capture

/** Asks the server to create a capture flow. */
interface CreationDataSource {
    suspend fun create(correlationId: String, flowType: String, message: String): Outcome<CreationResponse>
}

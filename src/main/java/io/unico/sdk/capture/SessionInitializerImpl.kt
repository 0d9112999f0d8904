/*
 * Starts a session by requesting a token for the parameters' key, then saving the formatted token
 * and the key. It then validates the data against that store and reports whether the data is
 * valid.
 */
package io.unico.sdk.capture

import io.unico.sdk.capture.OutcomeExtensions as OutcomeValues
import io.unico.sdk.capture.TokenMapper as OutcomeFormatter

internal class SessionInitializerImpl(
    private val validator: SessionValidator,
    private val sessionStore: SessionStore,
    private val tokenProvider: TokenProvider
) : SessionInitializer {
    override suspend fun initialize(parameters: SessionParameters): Outcome<Boolean> {
        return try {
            // A null key is sent as an empty string, but only a non-null key is saved below.
            val tokenOutcome = tokenProvider.requestToken(parameters.getKey() ?: "")
            sessionStore.saveToken(
                OutcomeFormatter.format(
                    tokenOutcome
                )
            )
            parameters.getKey()?.let {
                sessionStore.saveKey(it)
            }
            // Validation runs against the store that now holds the token and key.
            val validation = validator.validate(
                parameters.getData(),
                sessionStore
            )
            val result = OutcomeValues.getOrNull(validation)
            // If the validation outcome holds no value, the result is a Failure that carries its
            // error.
            if (result == null) {
                Outcome.Failure(OutcomeValues.errorOf(validation))
            } else {
                Outcome.Success(result.isValid())
            }
        } catch (e: SdkException) {
            Outcome.Failure(e)
        }
    }
}

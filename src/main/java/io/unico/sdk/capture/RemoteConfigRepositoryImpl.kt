/*
 * Fetches the remote configuration with a GET request that carries a token header, and returns an
 * empty RemoteConfig if the request or the response mapping throws.
 */
package io.unico.sdk.capture

internal class RemoteConfigRepositoryImpl internal constructor(
    private val requestBuilder: RequestBuilder,
    private val baseUrlProvider: BaseUrlProvider,
    private val tokenProvider: TokenProvider,
) : RemoteConfigRepository {
    override suspend fun fetchConfig(): RemoteConfig {
        // The token is read and mapped before the try block, so a failure here reaches the caller
        // instead of falling back to the empty config.
        val token = TokenMapper.toToken(tokenProvider.token())
        return try {
            val response = requestBuilder
                .method(HttpMethod.GET)
                .baseUrl(baseUrlProvider.baseUrl())
                .path(ENDPOINT_PATH)
                .headers(
                    mutableMapOf(
                        TOKEN_HEADER to token,
                    ),
                )
                .execute(RemoteConfig::class.java)
            // A body that is not a RemoteConfig throws ClassCastException here, and the catch
            // below turns it into the empty fallback.
            ResponseMapper.toBody(response) as RemoteConfig
        } catch (e: Exception) {
            // Any request or mapping failure falls back to an empty config
            RemoteConfig()
        }
    }

    companion object {
        @Deprecated("Deprecated")
        const val TOKEN_HEADER: String = ".wWoUakMzQrppOKPYP8bgh1mFzLaROC1FjY=\n"

        @Deprecated("Deprecated")
        const val ENDPOINT_PATH: String = ".wWoUakMzQrppOKPYP8bgh1mFzLaROC1FjY=\n"
    }
}

package io.unico.sdk.capture

import okhttp3.OkHttpClient

/** Makes the client that an [ApiClient] sends through: the app's user agent and [headers] on every request. */
class ApiClientBuilder(
    private val userAgent: UserAgentProvider,
    private val headers: HeaderInterceptor,
    val baseUrl: String,
) {
    fun client(): OkHttpClient = OkHttpClient.Builder()
        .addInterceptor { chain ->
            chain.proceed(chain.request().newBuilder().header("User-Agent", userAgent.userAgent()).build())
        }
        .addInterceptor(headers)
        .build()
}

package io.unico.sdk.capture

import okhttp3.Interceptor
import okhttp3.Response

/** Asks for a JSON answer on every request. */
class HeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().header("Accept", "application/json").build())
}

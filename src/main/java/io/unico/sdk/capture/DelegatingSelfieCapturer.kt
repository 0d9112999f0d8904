/*
 * Captures a selfie by forwarding to the requester and returning its result.
 */
package io.unico.sdk.capture

internal class DelegatingSelfieCapturer(
    private val requester: SelfieRequester
) : SelfieCapturer {
    override suspend fun captureSelfie(): String? = requester.requestSelfie()
}

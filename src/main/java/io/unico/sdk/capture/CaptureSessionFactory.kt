/*
 * Creates CaptureSession objects by combining the four dependencies held by this factory with the
 * values passed to each call.
 */
package io.unico.sdk.capture

internal class CaptureSessionFactory(
    private val environment: SessionEnvironment,
    private val settings: SessionSettings,
    private val insets: SessionInsets,
    private val services: SessionServices,
) {
    /**
     * Every call returns a new CaptureSession, and each one receives the same environment,
     * settings, insets and services objects.
     */
    fun create(
        tokenApiURL: String,
        context: CaptureContext?,
        id: String?,
        token: Any,
        faceInference: FaceInferenceMode,
    ): CaptureSession =
        CaptureSession(
            environment,
            settings,
            insets,
            tokenApiURL,
            context,
            id,
            token,
            faceInference,
            services,
        )
}

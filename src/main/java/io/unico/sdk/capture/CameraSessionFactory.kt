package io.unico.sdk.capture

internal object CameraSessionFactory : () -> CameraSession {

    override fun invoke(): CameraSession {
        return createSession()
    }

    fun createSession(): CameraSession {
        return CameraSession()
    }
}

/*
 * Supplies a new CameraSession each time it is invoked: invoke delegates to createSession, which
 * calls the CameraSession constructor.
 */
package io.unico.sdk.capture

import io.unico.sdk.capture.setKeyboardNavigationCluster as CameraSession

internal object CameraSessionFactory : () -> CameraSession {

    override fun invoke(): CameraSession {
        return createSession()
    }

    fun createSession(): CameraSession {
        return CameraSession()
    }
}

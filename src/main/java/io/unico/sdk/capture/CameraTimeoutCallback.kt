package io.unico.sdk.capture

import kotlin.Unit
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal class CameraTimeoutCallback(private val controller: CaptureSessionController) :
    Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        closeCameraManually()
    }

    fun closeCameraManually() = controller.onUserClosedCameraManually()
}

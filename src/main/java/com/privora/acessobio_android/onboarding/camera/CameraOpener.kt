/*
 * Opens the camera by reflectively calling onUserClosedCameraManually(selfie), with the lifecycle
 * owner as receiver, on a class loaded through the shared cache. The Method is looked up once and
 * stored in CameraMethodCache.values under a fixed key.
 */
package com.privora.acessobio_android.onboarding.camera

import android.util.TypedValue
import android.view.ViewConfiguration
import androidx.lifecycle.LifecycleOwner
import com.privora.acessobio_android.iAcessoBioSelfie
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache as CameraMethodCache

class CameraOpener(
    private val lifecycleOwner: LifecycleOwner
) : UnicoCheckCameraOpener.Camera {
    override fun open(selfie: iAcessoBioSelfie) {
        try {
            val values = CameraMethodCache.values
            var method = values[-1898499034]
            if (method == null) {
                val first = (ViewConfiguration.getLongPressTimeout() shr 16) + 1108
                val second = (ViewConfiguration.getTouchSlop() shr 8) + 44
                val complexToFloat = TypedValue.complexToFloat(0)
                method = (CameraMethodCache.loadClass(
                    first,
                    second,
                    (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1).toChar()
                ) as Class<*>).getMethod("onUserClosedCameraManually", iAcessoBioSelfie::class.java)
                values[-1898499034] = method
            }
            (method as Method).invoke(lifecycleOwner, selfie)
        } catch (e: Throwable) {
            // InvocationTargetException wraps whatever the call throws, so its cause is rethrown
            // instead.
            throw e.cause ?: e
        }
    }
}

/*
 * Hands a selfie capture request to a camera target by reflectively calling its
 * onUserClosedCameraManually(iAcessoBioSelfie) method with the given listener. The Method is
 * resolved once and cached in ReflectionCache.values, and any exception the call raises is
 * unwrapped and rethrown unchecked.
 */
package com.privora.acessobio_android.onboarding.camera.selfie;

import android.os.SystemClock;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import com.privora.acessobio_android.iAcessoBioSelfie;
import com.privora.acessobio_android.onboarding.camera.UnicoCheckCameraOpener;


import java.lang.reflect.Method;
import java.util.Map;
import io.unico.sdk.capture.ReflectionCache;

public class SelfieCameraOpener implements UnicoCheckCameraOpener.Selfie {

    /**
     * The method is invoked on this object, which must be an instance of the resolved class.
     */
    private final LifecycleOwner cameraTarget;

    public SelfieCameraOpener(LifecycleOwner cameraTarget) {
        this.cameraTarget = cameraTarget;
    }

    @Override
    public void open(@NonNull iAcessoBioSelfie listener) {
        try {
            LifecycleOwner target = this.cameraTarget;
            try {
                Object[] args = {listener};
                // The target method is resolved reflectively once and cached
                Map values = ReflectionCache.values;
                // This key differs from the document opener's, since it caches the one-argument
                // overload.
                Object method = values.get(-1898499034);
                if (method == null) {
                    long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                    long uptimeMillis = SystemClock.uptimeMillis();
                    method = ((Class) ReflectionCache.resolveClass(1109
                            - (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1),
                            45 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1),
                            (char) (ViewConfiguration.getEdgeSlop() >> 16)))
                            .getMethod("onUserClosedCameraManually", iAcessoBioSelfie.class);
                    values.put(-1898499034, method);
                }
                ((Method) method).invoke(target, args);
                return;
            } catch (Throwable e) {
                // Replaces a wrapping throwable with its cause so callers see the target's own
                // exception; one without a cause propagates unchanged.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes the cast unchecked, so the original throwable is thrown as it is and the
        // method never returns normally.
        throw (T) thrown;
    }
}

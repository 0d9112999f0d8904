/*
 * Hands a document capture request to a camera target by reflectively calling its
 * onUserClosedCameraManually(int, String, iAcessoBioDocument) method. Both open overloads build
 * the same three-element argument array; they differ only in whether the message is null or
 * supplied. The Method is looked up once and kept in the shared ReflectionCache.values map under a
 * key both overloads use, so whichever runs first fills it and the other reuses it. Exceptions
 * from the call are unwrapped and rethrown unchecked.
 */
package com.privora.acessobio_android.onboarding.camera.document;

import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import com.privora.acessobio_android.iAcessoBioDocument;
import com.privora.acessobio_android.onboarding.camera.UnicoCheckCameraOpener;
import com.privora.acessobio_android.onboarding.types.DocumentType;


import java.lang.reflect.Method;
import java.util.Map;
import io.unico.sdk.capture.ReflectionCache;

public class DocumentCameraOpener implements UnicoCheckCameraOpener.Document {

    /**
     * Receiver of the reflective call; it must be an instance of the resolved class, or
     * Method.invoke fails.
     */
    private final LifecycleOwner cameraTarget;

    public DocumentCameraOpener(LifecycleOwner cameraTarget) {
        this.cameraTarget = cameraTarget;
    }

    @Override
    public void open(@NonNull DocumentType documentType, @NonNull iAcessoBioDocument acessoBioDocument) {
        try {
            LifecycleOwner target = this.cameraTarget;
            int id = documentType.getId();
            try {
                // The arguments follow the parameter order: the type id, then the message, then
                // the document.
                Object[] args = new Object[3];
                args[2] = acessoBioDocument;
                args[1] = null;
                // The id is boxed to Integer, which Method.invoke unboxes for the int parameter.
                args[0] = id;
                // The target method is resolved reflectively once and cached
                Map values = ReflectionCache.values;
                Object method = values.get(-1825723206);
                // The declaring class is resolved and the method looked up only on a cache miss.
                if (method == null) {
                    int first = (ViewConfiguration.getLongPressTimeout() >> 16) + 1108;
                    int second = ExpandableListView.getPackedPositionType(0L) + 44;
                    float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                    method = ((Class) ReflectionCache.resolveClass(first, second,
                            (char) (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1)))
                            .getMethod("onUserClosedCameraManually", int.class, String.class, iAcessoBioDocument.class);
                    values.put(-1825723206, method);
                }
                ((Method) method).invoke(target, args);
                return;
            } catch (Throwable e) {
                // Method.invoke wraps whatever the target throws in InvocationTargetException, so
                // rethrowing the cause surfaces the original error; any throwable without a cause
                // is rethrown as it is.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
        } catch (Throwable throwable) {
            // sneakyThrow lets checked exceptions escape even though open declares none.
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public void open(@NonNull DocumentType documentType, @NonNull String message, @NonNull iAcessoBioDocument acessoBioDocument) {
        try {
            LifecycleOwner target = this.cameraTarget;
            int id = documentType.getId();
            try {
                Object[] args = new Object[3];
                args[2] = acessoBioDocument;
                args[1] = message;
                args[0] = id;
                // The target method is resolved reflectively once and cached
                Map values = ReflectionCache.values;
                // This is the same key as the other overload, so a Method cached there is reused
                // here and this resolution branch is skipped.
                Object method = values.get(-1825723206);
                if (method == null) {
                    method = ((Class) ReflectionCache.resolveClass(1108
                            - (ViewConfiguration.getKeyRepeatDelay() >> 16), MotionEvent.axisFromString("") + 45,
                            (char) (ViewConfiguration.getWindowTouchSlop() >> 8)))
                            .getMethod("onUserClosedCameraManually", int.class, String.class, iAcessoBioDocument.class);
                    values.put(-1825723206, method);
                }
                ((Method) method).invoke(target, args);
                return;
            } catch (Throwable e) {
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
        // Declared to return RuntimeException so callers can write throw sneakyThrow(...); it
        // never returns, because the cast to T is erased and the original throwable is thrown
        // unchanged.
        throw (T) thrown;
    }
}

/*
 * Routes error handling. invokeDispatch forwards two values to a static two-argument method found
 * by reflection and cached. onError calls ErrorReporter.onError() only while ReportingConfig's
 * listener reports it is enabled.
 */
package io.unico.sdk.capture

import android.text.TextUtils
import android.view.ViewConfiguration
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache as ReflectionRegistry

class ErrorDispatcher(private val selfieFailed: ErrorReporter) {

    companion object {

        @JvmStatic
        fun invokeDispatch(first: Any?, second: Any?) {
            try {
                val args = arrayOfNulls<Any>(2)
                args[1] = second
                args[0] = first
                val cache = ReflectionRegistry.methodCache
                var method = cache[257699308]
                if (method == null) {
                    method = (ReflectionRegistry.resolveClass(
                        TextUtils.indexOf("", '0') + 73,
                        (52498 - (ViewConfiguration.getPressedStateDuration() shr 16)).toChar(),
                        (ViewConfiguration.getDoubleTapTimeout() shr 16) + 33
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    cache[257699308] = method
                }
                (method as Method).invoke(null, *args)
            } catch (t: Throwable) {
                throw t.cause ?: t
            }
        }
    }

    fun onError() {
        if (ReportingConfig.listener.isEnabled()) {
            ErrorReporter.onError()
        }
    }
}

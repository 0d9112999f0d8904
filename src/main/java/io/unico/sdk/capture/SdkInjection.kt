/*
 * Forwards capture checks to the Injector, building the parameter map through ParameterFactory
 * from the config, target, current session token, check, tag and key. The process overload that
 * takes an error runs reflected methods on the target in a fixed order: an error hook, then a
 * Boolean gate, then injection, then a closing hook. If the gate returns false, the error goes to
 * the callback and nothing is injected. The other two overloads wrap an event or error details
 * into a check and inject it directly. Reflected Method objects are cached in
 * ReflectionCache.values by integer id.
 */
package io.unico.sdk.capture

import android.graphics.PointF
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

class SdkInjection(
    private val injector: Injector,
    private val config: InjectionConfig,
    private val sink: InjectionSink,
    private var key: String,
    private var listener: InjectionListener?,
    private var tag: String?,
    private var target: Any,
    private var callback: ErrorCallback,
    private val factory: ParameterFactory
) {
    /**
     * Every process path ends here, and parameters are rebuilt on each call, so the session token
     * current at that moment is used.
     */
    private fun injectInto(check: CheckRequest) {
        injector.inject(buildParameters(check), key, listener, sink, callback)
    }

    private fun buildParameters(check: CheckRequest): Map<String, Any> {
        // A null session token is replaced here, so the factory never receives null.
        return factory.buildParameters(config, target, SessionHolder.token() ?: "", check, tag, key)
    }

    /**
     * A null or blank error goes straight to injection. Any other error
     * runs the target's hooks first.
     */
    fun process(check: CheckRequest, error: String?) {
        // A null error and a blank error both skip this block and reach the direct injection at
        // the end.
        if (error != null) {
            if (!error.isBlank()) {
                // The target's methods are looked up by name and cached by id in ReflectionCache.values
                val values = ReflectionCache.values
                try {
                    // On a cache miss the method is resolved and stored under this id, so later
                    // calls skip the lookup.
                    var method = values[1280960942]
                    if (method == null) {
                        method = (ReflectionCache.resolveClass(
                            439 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                            42 - TextUtils.indexOf("", "", 0),
                            (SystemClock.uptimeMillis().compareTo(0L) + 18041).toChar()
                        ) as Class<*>).getMethod("onErrorAcessoBio")
                        values[1280960942] = method
                    }
                    (method as Method).invoke(target)
                } catch (e: Throwable) {
                    // Method.invoke wraps whatever the hook throws in InvocationTargetException;
                    // rethrowing the cause surfaces the hook's own exception. A failure that has
                    // no cause, such as a failed lookup, is rethrown as it is.
                    throw e.cause ?: e
                }

                // If the gate returns anything but a Boolean, the cast throws and the catch
                // rethrows that exception.
                val accepted = try {
                    var method = values[1026928697]
                    if (method == null) {
                        val position = ExpandableListView.getPackedPositionType(0L) + 439
                        val length = PointF.length(0.0f, 0.0f)
                        val complexToFloat = TypedValue.complexToFloat(0)
                        method = (ReflectionCache.resolveClass(
                            position,
                            (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 42,
                            ((if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 18042).toChar()
                        ) as Class<*>).getMethod("AcessoBioListener")
                        values[1026928697] = method
                    }
                    (method as Method).invoke(target) as Boolean
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

                // When the gate rejects, the error goes to the callback, and neither injection nor
                // the closing hook runs.
                if (!accepted) {
                    callback.invoke(error)
                    return
                }

                injectInto(check)

                try {
                    var method = values[111858281]
                    if (method == null) {
                        method = (ReflectionCache.resolveClass(
                            439 - KeyEvent.keyCodeFromString(""),
                            TextUtils.getTrimmedLength("") + 42,
                            ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 18042).toChar()
                        ) as Class<*>).getMethod("onUserClosedCameraManually")
                        values[111858281] = method
                    }
                    (method as Method).invoke(target)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

                // This return prevents a second injection by the fallthrough at the end.
                return
            }
        }

        injectInto(check)
    }

    fun process(listener: EventSource.Listener) {
        injectInto(EventCheck(listener.event.name, listener.event.value))
    }

    fun process(details: ErrorDetails) {
        injectInto(ErrorDetailsCheck(details.code, details.message, details.detail))
    }
}

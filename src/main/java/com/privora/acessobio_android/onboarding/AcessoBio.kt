/*
 * Builds a UnicoCheckCamera from a LifecycleOwner core, which comes from a loader or is passed in
 * directly. Each setter forwards its value to the core by looking up a method reflectively,
 * caching the Method in the shared MethodCache under a fixed integer key, and invoking it. With a
 * null core, the setters skip that call and return the builder for chaining. The theme is only
 * stored until build, which sends it to the core, runs SdkConfig.prepare then commit, and wraps
 * the core in UnicoCheckCameraImpl.
 */
package com.privora.acessobio_android.onboarding

import android.content.Context
import android.graphics.Color
import android.graphics.PointF
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import androidx.lifecycle.LifecycleOwner

import com.privora.acessobio_android.AcessoBioListener
import com.privora.acessobio_android.exceptions.UnicoCheckException
import com.privora.acessobio_android.onboarding.camera.UnicoCheckCamera
import com.privora.acessobio_android.onboarding.camera.UnicoCheckCameraImpl
import com.privora.acessobio_android.onboarding.models.Environment
import com.privora.acessobio_android.onboarding.types.OriginType

import io.unico.sdk.capture.DefaultTheme
import io.unico.sdk.capture.SdkConfig
import io.unico.sdk.capture.SdkMessages
import io.unico.sdk.capture.toOriginPlatform

import java.lang.reflect.Method

import kotlin.math.sign
import io.unico.sdk.capture.ReflectionCache as MethodCache

class AcessoBio : IAcessoBioBuilder {
    /**
     * May be null, because the LifecycleOwner constructor accepts null; setters then skip the
     * core, and build throws at its final non-null assertion.
     */
    private var core: LifecycleOwner? = null
    /**
     * Starts as DefaultTheme in every constructor; only build reads it, so setTheme must come
     * before build.
     */
    private var iAcessoBioTheme: IAcessoBioTheme?

    constructor(context: Context?) {
        iAcessoBioTheme = DefaultTheme()
        // Construction from a context alone requires the context itself to implement
        // AcessoBioListener; otherwise UnicoCheckException is thrown with the SDK's
        // missing-listener message.
        if (context !is AcessoBioListener) throw UnicoCheckException(SdkMessages.common.missingListenerMessage())
        // Delegates to the two-argument form, using the context as both Context and listener, and
        // keeps only its core.
        core = AcessoBio(context, context).core
    }

    constructor(context: Context, listener: AcessoBioListener) {
        iAcessoBioTheme = DefaultTheme()
        // UnicoCheckLoader turns the context and listener into the core that every later
        // reflective call targets.
        core = UnicoCheckLoader(context, listener).load()
    }

    /**
     * Uses an existing core as is, with no loading step.
     */
    constructor(core: LifecycleOwner?) {
        iAcessoBioTheme = DefaultTheme()
        this.core = core
    }

    /**
     * Precondition: core must be non-null; otherwise SdkConfig still runs, but the final assertion
     * throws NullPointerException.
     */
    override fun build(): UnicoCheckCamera {
        val core = this.core
        if (core != null) {
            // Asserts the stored theme is non-null, so calling setTheme(null) before build throws
            // here when a core exists.
            val iAcessoBioTheme = this.iAcessoBioTheme!!
            // The core's methods are resolved reflectively and cached by key.
            try {
                val args = arrayOf<Any?>(iAcessoBioTheme)
                val values = MethodCache.values
                // A cache miss resolves the class and method once; later builds reuse the stored
                // Method for this key.
                var method = values.get(25276589)
                if (method == null) {
                    method = (MethodCache.loadClass(
                        TextUtils.indexOf("", '0', 0) + 1109,
                        44 - Color.argb(0, 0, 0, 0),
                        ExpandableListView.getPackedPositionGroup(0L).toChar()
                    ) as Class<*>).getMethod("onUserClosedCameraManually", IAcessoBioTheme::class.java)
                    values.put(25276589, method)
                }
                (method as Method).invoke(core, *args)
            } catch (e: Throwable) {
                // Reflective invoke wraps the core's own exception, so its cause is rethrown to
                // reach the caller unwrapped; a throwable without a cause propagates as it is.
                val cause = e.cause
                if (cause != null) throw cause
                throw e
            }
        }
        // prepare runs before commit, and both happen whether or not a core is present.
        SdkConfig.prepare()
        SdkConfig.commit()
        // The camera wraps the same core that the setters configured.
        return UnicoCheckCameraImpl(this.core!!)
    }

    /**
     * Forwards the flag to the core as a primitive boolean argument; with a null core this is a
     * no-op.
     */
    override fun setAutoCapture(enabled: Boolean): IAcessoBioBuilder {
        val core = this.core
        if (core != null) {
            try {
                val args = arrayOf<Any?>(enabled)
                val values = MethodCache.values
                var method = values.get(-681755986)
                if (method == null) {
                    method = (MethodCache.loadClass(
                        (ViewConfiguration.getWindowTouchSlop() shr 8) + 1108,
                        44 - TextUtils.getOffsetAfter("", 0),
                        (TextUtils.lastIndexOf("", '0', 0, 0) + 1).toChar()
                    ) as Class<*>).getMethod(
                        "onSystemChangedTypeCameraTimeoutFaceInference",
                        Boolean::class.javaPrimitiveType
                    )
                    values.put(-681755986, method)
                }
                (method as Method).invoke(core, *args)
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) throw cause
                throw e
            }
        }
        return this
    }

    /**
     * Passes the Environment object to the core unchanged.
     */
    override fun setEnvironment(environment: Environment): IAcessoBioBuilder {
        val core = this.core
        if (core != null) {
            try {
                val args = arrayOf<Any?>(environment)
                val values = MethodCache.values
                var method = values.get(693629979)
                if (method == null) {
                    method = (MethodCache.loadClass(
                        View.MeasureSpec.makeMeasureSpec(0, 0) + 1108,
                        44 - KeyEvent.getDeadChar(0, 0),
                        (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar()
                    ) as Class<*>).getMethod("onUserClosedCameraManually", Environment::class.java)
                    values.put(693629979, method)
                }
                (method as Method).invoke(core, *args)
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) throw cause
                throw e
            }
        }
        return this
    }

    /**
     * Forwards the LocaleTypes value; the class and method are resolved on first use and cached
     * under their own key.
     */
    override fun setLocale(locale: LocaleTypes): IAcessoBioBuilder {
        val core = this.core
        if (core != null) {
            try {
                val args = arrayOf<Any?>(locale)
                val values = MethodCache.values
                var method = values.get(655472560)
                if (method == null) {
                    val i = 1108 - ExpandableListView.getPackedPositionType(0L)
                    val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                    val length = PointF.length(0.0f, 0.0f)
                    method = (MethodCache.loadClass(
                        i,
                        45 - elapsedRealtimeNanos.sign,
                        (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1).toChar()
                    ) as Class<*>).getMethod("onSystemClosedCameraTimeoutSession", LocaleTypes::class.java)
                    values.put(655472560, method)
                }
                (method as Method).invoke(core, *args)
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) throw cause
                throw e
            }
        }
        return this
    }

    /**
     * Sends originType and version to the core, then records the origin in SdkConfig as well.
     */
    override fun setOrigin(originType: OriginType, version: String): IAcessoBioBuilder {
        val core = this.core
        if (core != null) {
            try {
                val args = arrayOf<Any?>(originType, version)
                val values = MethodCache.values
                var method = values.get(-1635687611)
                if (method == null) {
                    method = (MethodCache.loadClass(
                        (ViewConfiguration.getJumpTapTimeout() shr 16) + 1108,
                        View.combineMeasuredStates(0, 0) + 44,
                        View.MeasureSpec.getMode(0).toChar()
                    ) as Class<*>).getMethod(
                        "onUserClosedCameraManually",
                        OriginType::class.java,
                        String::class.java
                    )
                    values.put(-1635687611, method)
                }
                (method as Method).invoke(core, *args)
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) throw cause
                throw e
            }
        }
        // Runs even when core is null, so SdkConfig always receives the converted origin platform
        // and the version.
        SdkConfig.setOrigin(toOriginPlatform(originType), version)
        return this
    }

    /**
     * Forwards the smart-frame flag as a primitive boolean, matching the parameter type used in
     * the lookup.
     */
    override fun setSmartFrame(enabled: Boolean): IAcessoBioBuilder {
        val core = this.core
        if (core != null) {
            try {
                val args = arrayOf<Any?>(enabled)
                val values = MethodCache.values
                var method = values.get(1117238976)
                if (method == null) {
                    method = (MethodCache.loadClass(
                        1108 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                        TextUtils.indexOf("", '0') + 45,
                        ((android.os.Process.getThreadPriority(0) + 20) shr 6).toChar()
                    ) as Class<*>).getMethod("onUserClosedCameraManually", Boolean::class.javaPrimitiveType)
                    values.put(1117238976, method)
                }
                (method as Method).invoke(core, *args)
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) throw cause
                throw e
            }
        }
        return this
    }

    /**
     * Only stores the theme, which build later sends to the core.
     */
    override fun setTheme(iAcessoBioTheme: IAcessoBioTheme?): IAcessoBioBuilder {
        this.iAcessoBioTheme = iAcessoBioTheme
        return this
    }

    /**
     * The core's parameter is a primitive long, so the Double is converted before the call.
     */
    override fun setTimeoutSession(time: Double): IAcessoBioBuilder {
        val core = this.core
        if (core != null) {
            // toLong truncates toward zero; for example, 40.9 becomes 40 and -1.5 becomes -1.
            val seconds = time.toLong()
            try {
                val args = arrayOf<Any?>(seconds)
                val values = MethodCache.values
                var method = values.get(1489484494)
                if (method == null) {
                    val elapsedRealtime = SystemClock.elapsedRealtime()
                    method = (MethodCache.loadClass(
                        elapsedRealtime.sign + 1107,
                        44 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                        Gravity.getAbsoluteGravity(0, 0).toChar()
                    ) as Class<*>).getMethod("AcessoBioListener", Long::class.javaPrimitiveType)
                    values.put(1489484494, method)
                }
                (method as Method).invoke(core, *args)
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) throw cause
                throw e
            }
        }
        return this
    }
}

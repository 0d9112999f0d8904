/*
 * Bridges camera-preparation requests to methods on the wrapped lifecycle owner, which are looked
 * up by reflection. Each prepare call wraps its listener in an IPrepareCamera that reposts success
 * or failure onto the main looper. It stores that callback in iPrepareCamera and queues a
 * background AsyncTask that passes the callback to a reflective helper. The config-source
 * overloads call onSystemClosedCameraTimeoutSession and the message overloads call
 * onErrorAcessoBio, with document requests passing true as the final flag and general and selfie
 * requests passing false. Resolved Method objects are cached in ClassResolver.values under one
 * integer key per target method name, shared by every helper that calls it.
 */
package com.privora.acessobio_android.onboarding.camera

import android.graphics.Color
import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import androidx.lifecycle.LifecycleOwner

import com.privora.acessobio_android.onboarding.AcessoBioConfigDataSource
import com.privora.acessobio_android.onboarding.camera.document.DocumentCameraListener
import com.privora.acessobio_android.onboarding.camera.document.DocumentCameraOpener
import com.privora.acessobio_android.onboarding.camera.selfie.SelfieCameraListener
import com.privora.acessobio_android.onboarding.camera.selfie.SelfieCameraOpener
import com.privora.acessobio_android.services.dto.ErrorBio

import io.unico.sdk.capture.IPrepareCamera

import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache as ClassResolver

/**
 * unicoCheck is the receiver of every reflective call, so it must be an instance of the class the
 * helpers resolve; otherwise Method.invoke throws IllegalArgumentException, which the helpers
 * rethrow on the background thread. The same owner is also handed to every opener built on
 * success.
 */
class UnicoCheckCameraImpl(internal val unicoCheck: LifecycleOwner) : UnicoCheckCamera {
    /**
     * Each prepare call hands the callback stored here to its task when queuing it. A later prepare
     * call replaces it without changing the callback of a task already queued.
     */
    var iPrepareCamera: IPrepareCamera? = null
        private set

    override fun prepareCamera(
        source: AcessoBioConfigDataSource,
        listener: CameraListener
    ) {
        iPrepareCamera = object : IPrepareCamera {
            override fun onError(error: ErrorBio) {
                // The SDK may call back off the main thread; posting to the main looper keeps
                // listener code on the UI thread, where it can touch views. A new Handler is built
                // for each callback.
                val handler = Handler(Looper.getMainLooper())
                handler.post { listener.onCameraFailed(error) }
            }

            override fun onSuccess() {
                val handler = Handler(Looper.getMainLooper())
                handler.post { listener.onCameraReady(CameraOpener(unicoCheck)) }
            }
        }
        // The callback is captured in a local so the queued task keeps this call's callback even
        // if another prepare call replaces iPrepareCamera before the task runs.
        val callback = iPrepareCamera!!
        // AsyncTask.execute(Runnable) runs on the shared serial executor, so queued preparations
        // run one after another in call order, and the blocking reflective call stays off the main
        // thread.
        AsyncTask.execute {
            // Passes false as the final flag, as the selfie source overload does.
            invokeSourceFalseAlt(this, source, callback)
        }
    }

    override fun prepareDocumentCamera(
        source: AcessoBioConfigDataSource,
        listener: DocumentCameraListener
    ) {
        iPrepareCamera = object : IPrepareCamera {
            override fun onError(error: ErrorBio) {
                val handler = Handler(Looper.getMainLooper())
                handler.post { listener.onDocumentFailed(error) }
            }

            override fun onSuccess() {
                val handler = Handler(Looper.getMainLooper())
                handler.post { listener.onCameraReady(DocumentCameraOpener(unicoCheck)) }
            }
        }
        val callback = iPrepareCamera!!
        AsyncTask.execute {
            // Passes true as the final flag; the general and selfie source flows pass false.
            invokeSourceTrue(this, source, callback)
        }
    }

    override fun prepareSelfieCamera(
        source: AcessoBioConfigDataSource,
        listener: SelfieCameraListener
    ) {
        iPrepareCamera = object : IPrepareCamera {
            override fun onError(error: ErrorBio) {
                val handler = Handler(Looper.getMainLooper())
                handler.post { listener.onSelfieFailed(error) }
            }

            override fun onSuccess() {
                val handler = Handler(Looper.getMainLooper())
                handler.post { listener.onCameraReady(SelfieCameraOpener(unicoCheck)) }
            }
        }
        val callback = iPrepareCamera!!
        AsyncTask.execute {
            invokeSourceFalse(this, source, callback)
        }
    }

    /**
     * Forwards a message string to onErrorAcessoBio with the flag true; success or failure still
     * reaches the listener through the stored callback.
     */
    override fun prepareDocumentCamera(message: String, listener: DocumentCameraListener) {
        iPrepareCamera = object : IPrepareCamera {
            override fun onError(error: ErrorBio) {
                val handler = Handler(Looper.getMainLooper())
                handler.post { listener.onDocumentFailed(error) }
            }

            override fun onSuccess() {
                val handler = Handler(Looper.getMainLooper())
                handler.post { listener.onCameraReady(DocumentCameraOpener(unicoCheck)) }
            }
        }
        val callback = iPrepareCamera!!
        AsyncTask.execute{
            invokeOnErrorTrue(
                this,
                message,
                callback
            )
        }
    }

    /**
     * Same message path as the document overload, but with the flag false and selfie listener
     * methods.
     */
    override fun prepareSelfieCamera(message: String, listener: SelfieCameraListener) {
        iPrepareCamera = object : IPrepareCamera {
            override fun onError(error: ErrorBio) {
                val handler = Handler(Looper.getMainLooper())
                handler.post { listener.onSelfieFailed(error) }
            }

            override fun onSuccess() {
                val handler = Handler(Looper.getMainLooper())
                handler.post { listener.onCameraReady(SelfieCameraOpener(unicoCheck)) }
            }
        }
        val callback = iPrepareCamera!!
        AsyncTask.execute{
        invokeOnErrorFalse(
            this,
            message,
            callback
        )
        }
    }

    // Each helper resolves its target method by reflection once, caches it,
    // and calls it on unicoCheck; an exception's cause is rethrown when present.
    companion object {
        /**
         * The first call resolves the class through ClassResolver.resolveClass, fetches the public
         * onErrorAcessoBio(String, IPrepareCamera, java.lang.Boolean) method and stores it; later
         * calls reuse the stored Method without resolving again.
         */
        private fun invokeOnErrorTrue(`instance`: UnicoCheckCameraImpl, message: String, iPrepareCamera: IPrepareCamera) {
            val lifecycleOwner: LifecycleOwner = `instance`.unicoCheck
            try {
                val cacheMap = ClassResolver.values
                // Key -1798790295 is shared with invokeOnErrorFalse, so whichever helper runs
                // first fills the cache for both.
                var method: Any? = cacheMap[-1798790295]
                if (method == null) {
                    val quartSecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    // Boolean::class.javaObjectType asks for a java.lang.Boolean parameter;
                    // getMethod needs an exact match, so a method declared with primitive boolean
                    // would not be found and NoSuchMethodException would be thrown.
                    method = (ClassResolver.resolveClass(
                        (if (quartSecDegrees > 0.0) 1 else if (quartSecDegrees == 0.0) 0 else -1) + 1108,
                        TextUtils.indexOf("", "", 0, 0) + 44,
                        (-1 - TextUtils.lastIndexOf("", '0')).toChar()
                    ) as Class<*>).getMethod(
                        "onErrorAcessoBio",
                        String::class.java,
                        IPrepareCamera::class.java,
                        Boolean::class.javaObjectType
                    )
                    // The put happens only after getMethod succeeds, so a failed lookup leaves the
                    // key empty and the next call retries the lookup.
                    cacheMap.put(-1798790295, method)
                }
                (method as Method).invoke(lifecycleOwner, message, iPrepareCamera, true)
            } catch (error: Throwable) {
                // Method.invoke wraps an exception thrown by the target in
                // InvocationTargetException, so rethrowing the cause surfaces the target's own
                // exception; lookup failures without a cause are rethrown as they are. Either way
                // the exception escapes the AsyncTask runnable rather than reaching the listener.
                throw error.cause ?: error
            }
        }
        /**
         * Same lookup and cache key as invokeOnErrorTrue, but invokes the method with false as the
         * flag.
         */
        private fun invokeOnErrorFalse(`instance`: UnicoCheckCameraImpl, message: String, iPrepareCamera: IPrepareCamera) {
            val lifecycleOwner: LifecycleOwner = `instance`.unicoCheck
            try {
                val cacheMap = ClassResolver.values
                var method: Any? = cacheMap[-1798790295]
                if (method == null) {
                    method = (ClassResolver.resolveClass(
                        1108 - (ViewConfiguration.getPressedStateDuration() shr 16),
                        44 - View.combineMeasuredStates(0, 0),
                        (1 - ViewConfiguration.getZoomControlsTimeout().compareTo(0L)).toChar()
                    ) as Class<*>).getMethod(
                        "onErrorAcessoBio",
                        String::class.java,
                        IPrepareCamera::class.java,
                        Boolean::class.javaObjectType
                    )
                    cacheMap.put(-1798790295, method)
                }
                (method as Method).invoke(lifecycleOwner, message, iPrepareCamera, false)
            } catch (error: Throwable) {
                throw error.cause ?: error
            }
        }

        /**
         * Resolves and caches onSystemClosedCameraTimeoutSession(AcessoBioConfigDataSource,
         * IPrepareCamera, java.lang.Boolean), then calls it with false for the selfie source flow.
         */
        private fun invokeSourceFalse(
            `instance`: UnicoCheckCameraImpl,
            source: AcessoBioConfigDataSource,
            iPrepareCamera: IPrepareCamera
        ) {
            val lifecycleOwner: LifecycleOwner = `instance`.unicoCheck
            try {
                val cacheMap = ClassResolver.values
                // Key 1922232194 is shared by all three source helpers, so a Method cached by any
                // of them is reused by the others, and their own resolveClass arguments are then
                // not evaluated.
                var method: Any? = cacheMap[1922232194]
                if (method == null) {
                    method = (ClassResolver.resolveClass(
                        1108 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                        44 - (ViewConfiguration.getTouchSlop() shr 8),
                        KeyEvent.keyCodeFromString("").toChar()
                    ) as Class<*>).getMethod(
                        "onSystemClosedCameraTimeoutSession",
                        AcessoBioConfigDataSource::class.java,
                        IPrepareCamera::class.java,
                        Boolean::class.javaObjectType
                    )
                    cacheMap.put(1922232194, method)
                }
                (method as Method).invoke(lifecycleOwner, source, iPrepareCamera, false)
            } catch (error: Throwable) {
                throw error.cause ?: error
            }
        }
        /**
         * Called by prepareCamera; it invokes the same cached method with the same false flag as
         * invokeSourceFalse.
         */
        private fun invokeSourceFalseAlt(
            `instance`: UnicoCheckCameraImpl,
            source: AcessoBioConfigDataSource,
            iPrepareCamera: IPrepareCamera
        ) {
            val lifecycleOwner: LifecycleOwner = `instance`.unicoCheck
            try {
                val cacheMap = ClassResolver.values
                var method: Any? = cacheMap[1922232194]
                if (method == null) {
                    method = (ClassResolver.resolveClass(
                        (Process.myTid() shr 22) + 1108,
                        44 - (Process.myTid() shr 22),
                        (-1 - TextUtils.indexOf("", '0', 0)).toChar()
                    ) as Class<*>).getMethod(
                        "onSystemClosedCameraTimeoutSession",
                        AcessoBioConfigDataSource::class.java,
                        IPrepareCamera::class.java,
                        Boolean::class.javaObjectType
                    )
                    cacheMap.put(1922232194, method)
                }
                (method as Method).invoke(lifecycleOwner, source, iPrepareCamera, false)
            } catch (error: Throwable) {
                throw error.cause ?: error
            }
        }

        /**
         * Called by the document source overload; the only source helper that passes true.
         */
        private fun invokeSourceTrue(
            `instance`: UnicoCheckCameraImpl,
            source: AcessoBioConfigDataSource,
            iPrepareCamera: IPrepareCamera
        ) {
            val lifecycleOwner: LifecycleOwner = `instance`.unicoCheck
            try {
                val cacheMap = ClassResolver.values
                var method: Any? = cacheMap[1922232194]
                if (method == null) {
                    method = (ClassResolver.resolveClass(
                        1108 - Color.red(0),
                        (ViewConfiguration.getJumpTapTimeout() shr 16) + 44,
                        (-1 - ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L)).toChar()
                    ) as Class<*>).getMethod(
                        "onSystemClosedCameraTimeoutSession",
                        AcessoBioConfigDataSource::class.java,
                        IPrepareCamera::class.java,
                        Boolean::class.javaObjectType
                    )
                    cacheMap.put(1922232194, method)
                }
                (method as Method).invoke(lifecycleOwner, source, iPrepareCamera, true)
            } catch (error: Throwable) {
                throw error.cause ?: error
            }
        }
    }
}

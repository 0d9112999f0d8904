/*
 * Runs one liveness capture: camera frames arrive through the onFrame callback and are throttled
 * to one every 33 ms of elapsed realtime. Each kept frame is sized by the current action and the
 * best-shot setting, run through a lazily built frame processor, and handed to the current result
 * handler. When best shots are sent, the frame bitmap is also saved to the cache as the session's
 * media file. Member reads on the frame path go through the companion's dispatch, which picks a
 * target from the sum of two integer keys, and the companion also holds counters shared by every
 * session, a reflective character-decoding routine and a default-argument entry point that ends in
 * camera reporting. setPreviewSize must run before any frame that needs the preview size arrives.
 */
package io.unico.internal

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.util.Size
import android.util.SizeF
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import frames.FrameResult
import io.unico.liveness.sdk.core.Cancelable
import io.unico.liveness.sdk.core.ErrorHandler
import io.unico.liveness.sdk.core.model.OzAbstractMedia
import io.unico.liveness.sdk.core.model.OzAction
import io.unico.liveness.sdk.customization.OzConfig
import java.io.File
import java.lang.reflect.Method
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import io.unico.sdk.capture.ReflectionCache
import io.unico.internal.ActionSession as FrameResultHandler
import io.unico.internal.LicenseManager as LicenseValidator
import io.unico.internal.ImageFrame as CameraFrame
import io.unico.internal.LosslessFrameHandler as FrameSender
import io.unico.internal.OzLocalizationCodeCompanion as AnalysisContract
import io.unico.internal.SemiPlanarFrameHandler as FrameOptimizer
import io.unico.internal.VideoDroppedHandler as SessionTracker

/**
 * Sealed, so only subclasses in this module can be created; it fills the analysis contract's
 * controller role and handles errors. Every collaborator comes in through the constructor, and the
 * request also supplies the UI context that is read once at construction.
 */
sealed class CaptureSession(
    private val request: AnalysisContract.AnalysisRequest,
    private val scope: CoroutineScope,
    private val config: OzConfig,
    private val mediaTags: MediaTagResolver,
    private val folderId: String,
    private val resultHandlerFactory: (Context, OzConfig, OzAction) -> FrameResultHandler,
    private val licenseValidator: LicenseValidator,
    private val frameSender: FrameSender,
    private val frameOptimizer: FrameOptimizer,
    private val tracker: SessionTracker,
) : AnalysisContract.Controller, ErrorHandler {

    private var uploadDeferred: Deferred<Result<Unit>>? = null
    private lateinit var previewSize: Size
    private var pendingCancelable: Cancelable? = null
    private var startTimestamp: Long? = null
    private var stopped = false
    private var mediaFile: File? = null
    private var statusMessage: String? = null
    private var frameSettings = LivenessScreen.Annotations()
    private var processingJob: Job? = null
    private var mediaCount = 0
    private var resultHandler: FrameResultHandler? = null
    private var uploadCount = 0
    private var lastFrameTimestamp = 0L
    private var lastMessage: String? = null

    /**
     * Works with actionIndex to pick the action in progress; an index of -1, or any index past the
     * end of this list, makes currentAction return null.
     */
    private var actions: List<OzAction> = emptyList()
    private var actionIndex = -1

    /**
     * Handed out as a cancel hook: cancelling shuts the request down with code 7 and two null
     * arguments, and nothing in this object touches the session's own jobs.
     */
    private val cancelAnalysis: Cancelable = object : Cancelable {
        override fun cancel() {
            getRequest().shutDown(7, null, null)
        }
    }

    /**
     * Minimum spacing in milliseconds between processed frames, compared against
     * SystemClock.elapsedRealtime; 33 ms caps processing at roughly 30 frames per second.
     */
    private val minFrameGap = 33

    private val mediaList: MutableList<OzAbstractMedia> = ArrayList()

    /**
     * Built on the first frame that reaches processing rather than at construction, from the
     * session config and the request's UI context; later frames reuse the same instance.
     */
    private val frameProcessor by lazy {
        FrameProcessor(configOf(this), getRequest().getUiContext())
    }

    /** Throttles incoming camera frames and hands each processed result to the current result handler. */
    private val onFrame: (CameraFrame) -> Unit = { frame ->
        val elapsedRealtime = SystemClock.elapsedRealtime()
        if (elapsedRealtime - lastFrameTime(this) > frameGap(this)) {
            // Only frames arriving more than 33 ms after the last processed one get here: with the
            // last at 1000 ms, a frame at 1030 is dropped and one at 1034 goes on. Dropped frames
            // leave the stored timestamp unchanged.
            val action = currentAction(this)
            val oneShot = OzAction.OneShot
            // With no action in progress currentAction is null, which is not OneShot, so bitmap
            // capture then follows the best-shot setting alone; a OneShot action never captures
            // bitmaps.
            val captureBitmap = action != oneShot && isBitmapCaptureEnabled(this)
            // Non-OneShot actions without bitmap capture get the fixed 240x320 size from dispatch
            // key 1; OneShot or bitmap capture uses the rotated preview size from key 2. That
            // second path reads a lateinit field outside runCatching, so a frame arriving before
            // setPreviewSize throws out of the callback.
            val size = if (currentAction(this) != oneShot && !captureBitmap) {
                dispatch(arrayOf<Any?>(this), 224037256, -224037255, System.identityHashCode(this)) as Size
            } else {
                PreviewRotation.rotate(
                    dispatch(arrayOf<Any?>(this), 888758409, -888758407, System.identityHashCode(this)) as Size
                )
            }
            // A processing failure is caught here and becomes a null result, so one bad frame
            // skips the handler without ending the callback. Key 3 yields the lazy processor and
            // key 4 the current frame settings.
            val result = runCatching {
                (dispatch(arrayOf<Any?>(this), 462211763, -462211760, System.currentTimeMillis().toInt()) as FrameProcessor)
                    .process(
                        frame,
                        size,
                        dispatch(arrayOf<Any?>(this), -606257373, 606257377, System.identityHashCode(this)) as LivenessScreen.Annotations
                    )
            }
            // The timestamp moves forward whether processing succeeded or failed, so a failed
            // frame still uses up its 33 ms slot.
            setLastFrameTime(this, elapsedRealtime)
            val frameResult: FrameResult? = result.getOrNull()
            if (frameResult != null) {
                // A handler that has not been set yet is skipped silently; when one is set, the
                // result reaches it before the bitmap is written to the cache.
                getResultHandler()?.onFrameResult(frameResult)
                if (captureBitmap) {
                    // Only results that carry a bitmap replace the media file; a result without
                    // one leaves the previous file in place.
                    frameResult.getBitmap()?.let { bitmap ->
                        applyBitmap(this, bitmap)
                    }
                }
            }
        }
    }

    /**
     * Read once from the request at construction, so the context stays fixed for the session's
     * lifetime.
     */
    private val uiContext: Context = request.getUiContext()

    fun getRequest(): AnalysisContract.AnalysisRequest = request

    fun getResultHandler(): FrameResultHandler? = resultHandler

    /**
     * Must be called before frames that use the preview size and before dispatch key 2; dispatch
     * key 7 tolerates an unset value and passes null instead.
     */
    fun setPreviewSize(previewSize: Size) {
        this.previewSize = previewSize
    }

    // The latest frame's bitmap is kept as the session's media file.
    private fun onBitmap(bitmap: Bitmap) {
        mediaFile = File(PreviewFrames.saveBitmapToCache(uiContext, bitmap))
    }

    /**
     * State here is static and shared by every session in the process; the flow counters are read
     * and rewritten by several helpers.
     */
    companion object {
        private var nameTable: ByteArray? = null
        private var nameTableKey = 0
        private var cipherKey = 0L
        private var cipherData: CharArray? = null
        private var cipherFlowA = 0
        private var cipherFlowB = 0
        private var flowA = 0
        private var flowB = 0

        @Deprecated("")
        private var legacyMode = false

        /**
         * Runs once when the companion loads: tables first, then both counter pairs reset to 0 and
         * 1, then the cipher data. With flowB at 1 the step is 30, leaving flowA at 30.
         */
        init {
            initTables()
            cipherFlowA = 0
            cipherFlowB = 1
            flowA = 0
            flowB = 1
            initCipher()
            legacyMode = true
            val step = flowB + 29
            flowA = step % 128
            if (step % 2 != 0) {
                val trap = 6 / 0
            }
        }

        // The string tables are stripped from this copy.
        @JvmStatic
        private fun initTables() {
            nameTable = byteArrayOf()
            nameTableKey = 0
        }

        @JvmStatic
        private fun initCipher() {
            cipherData = charArrayOf()
            cipherKey = 0L
        }

        // The name table is stripped from this copy: the name stays empty.
        @JvmStatic
        private fun decodeName(first: Short, second: Short, third: Short, out: Array<Any?>) {
            out[0] = ""
        }

        /**
         * These static accessors give the onFrame lambda and other companion code a single way to
         * read and write session fields.
         */
        @JvmStatic
        private fun lastFrameTime(session: CaptureSession): Long = session.lastFrameTimestamp

        @JvmStatic
        private fun setLastFrameTime(session: CaptureSession, time: Long) {
            session.lastFrameTimestamp = time
        }

        @JvmStatic
        private fun frameGap(session: CaptureSession): Int = session.minFrameGap

        /**
         * getOrNull keeps an out-of-range index, including the starting -1, from throwing.
         */
        @JvmStatic
        private fun currentAction(session: CaptureSession): OzAction? = session.actions.getOrNull(session.actionIndex)

        // Frames are kept as bitmaps when the best shot is sent.
        @JvmStatic
        private fun isBitmapCaptureEnabled(session: CaptureSession): Boolean = session.config.sendBestShot

        // Routes a packed call to the member that the two keys select: 1 the analysis size (the
        // controller's fallback, 240x320), 2 the preview size (unset: throws), 3 the frame processor,
        // 4 the frame settings, 7 journals the camera the session runs on.
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, third: Int): Any? {
            // The first element must be the session. Only the sum of the first two keys picks the
            // target, and the third argument is never read; for example 224037256 + -224037255
            // gives 1.
            val session = args[0] as CaptureSession
            return when (first + second) {
                1 -> Size(240, 320)
                2 -> session.previewSize
                3 -> session.frameProcessor
                4 -> session.frameSettings
                // Reads the id from slot 8, the extra integer from slot 9 and the size from slot
                // 5, matching how setupCameraWithDefaults packs them. A missing preview size
                // becomes null through runCatching, while a null in slot 5 fails the Size cast.
                7 -> CameraReport.record(args[8] as String?, args[9] as Int?, runCatching { session.previewSize }.getOrNull(), args[5] as Size)
                else -> throw IllegalArgumentException("No target ${first + second}")
            }
        }

        @JvmStatic
        fun configOf(session: CaptureSession): OzConfig {
            // Reading the config also advances the shared flowB counter; with flowA at 30 after
            // init, next is 65 and the config is returned.
            val state = flowA
            flowB = (state + 13) % 128
            val config = session.config
            val next = state + 35
            flowB = next % 128
            if (next % 2 == 0) {
                throw NullPointerException()
            }
            return config
        }

        /** Decodes the obfuscated string starting at [offset] in [cipherData] into out[0]. */
        @JvmStatic
        private fun decrypt(seed: Char, length: Int, offset: Int, out: Array<Any?>) {
            // Makes two passes over length characters: the first turns each encoded char into a
            // long through reflectively loaded static methods, and the second narrows those longs
            // to chars and builds the string.
            val state = CipherState()
            val mixed = LongArray(length)
            state.index = 0
            // The loop never advances state.index itself; progress depends on the third reflective
            // call, which receives the state object in both argument slots.
            while (state.index < length) {
                val position = state.index
                val encoded = cipherData!![offset + position]
                val scrambled = try {
                    val args = arrayOf<Any?>(encoded.code)
                    val methods = ReflectionCache.methods
                    // Each reflective method is looked up once and cached in
                    // ReflectionCache.methods under a fixed integer key, so later characters skip
                    // class loading and getMethod.
                    var method = methods[886793594]
                    if (method == null) {
                        // The class is found through ReflectionCache.loadClass with three values
                        // computed from platform calls; these values feed only the lookup and do
                        // not depend on the character being decoded.
                        val minVolume = AudioTrack.getMinVolume()
                        val keyChar = (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar()
                        val keyLength = (ViewConfiguration.getEdgeSlop() shr 16) + 33
                        val complexToFloat = TypedValue.complexToFloat(0)
                        method = (ReflectionCache.loadClass(
                            keyChar,
                            keyLength,
                            34 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)
                        ) as Class<*>).getMethod("c", Int::class.javaPrimitiveType)
                        methods[886793594] = method
                    }
                    (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    // Reflection wraps a failure in the target in an InvocationTargetException;
                    // rethrowing the cause passes the original exception to the caller.
                    throw e.cause ?: e
                }
                val index = state.index.toLong()
                val key = cipherKey
                // The second step receives the first result, the character position, the shared
                // cipherKey and the seed, in that order, typed as long, long, long and int.
                val decoded = try {
                    val args = arrayOfNulls<Any>(4)
                    args[3] = seed.code
                    args[2] = key
                    args[1] = index
                    args[0] = scrambled
                    val methods = ReflectionCache.methods
                    var method = methods[-83422514]
                    if (method == null) {
                        val keyChar = (49408 - Color.blue(0)).toChar()
                        val distance = PointF.length(0.0f, 0.0f)
                        val type = ReflectionCache.loadClass(
                            keyChar,
                            (if (distance > 0.0f) 1 else if (distance == 0.0f) 0 else -1) + 1500,
                            KeyEvent.getDeadChar(0, 0) + 38
                        ) as Class<*>
                        val first: Byte = 0
                        val second = (first + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(first.toShort(), second.toShort(), (second - 1).toByte().toShort(), name)
                        val longType = Long::class.javaPrimitiveType
                        method = type.getMethod(name[0] as String, longType, longType, longType, Int::class.javaPrimitiveType)
                        methods[-83422514] = method
                    }
                    (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // mixed holds the result for each position until the second pass reads it back by
                // the same index.
                mixed[position] = decoded
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    val methods = ReflectionCache.methods
                    var method = methods[890162517]
                    if (method == null) {
                        val keyChar = (TextUtils.getTrimmedLength("") + 22860).toChar()
                        val keyLength = KeyEvent.normalizeMetaState(0) + 1682
                        val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                        val type = ReflectionCache.loadClass(keyChar, keyLength, 35 - packedPosition.compareTo(0L)) as Class<*>
                        val zero: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeName(zero.toShort(), zero.toShort(), zero.toShort(), name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methods[890162517] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            val chars = CharArray(length)
            // Resetting the index starts the second pass, which advances through the same state
            // method, now found in the cache under the key the first pass stored.
            state.index = 0
            cipherFlowA = (cipherFlowB + 37) % 128
            while (true) {
                val position = state.index
                if (position >= length) {
                    out[0] = String(chars)
                    return
                }
                val step = cipherFlowA + 79
                cipherFlowB = step % 128
                if (step % 2 == 0) {
                    chars[position] = mixed[position].toInt().toChar()
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = state
                        args[0] = state
                        val methods = ReflectionCache.methods
                        var method = methods[890162517]
                        if (method == null) {
                            val keyChar = ((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 22860).toChar()
                            val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                            val uptimeMillis = SystemClock.uptimeMillis()
                            val type = ReflectionCache.loadClass(
                                keyChar,
                                currentThreadTimeMillis.compareTo(-1L) + 1681,
                                36 - uptimeMillis.compareTo(0L)
                            ) as Class<*>
                            val zero: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            decodeName(zero.toShort(), zero.toShort(), zero.toShort(), name)
                            method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            methods[890162517] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    throw NullPointerException()
                }
                // Converting through toInt().toChar() keeps only the low 16 bits of each long.
                chars[position] = mixed[position].toInt().toChar()
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    val methods = ReflectionCache.methods
                    var method = methods[890162517]
                    if (method == null) {
                        val keyChar = ((KeyEvent.getMaxKeyCode() shr 16) + 22860).toChar()
                        val keyLength = 1682 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val type = ReflectionCache.loadClass(
                            keyChar,
                            keyLength,
                            globalActionKeyTimeout.compareTo(0L) + 34
                        ) as Class<*>
                        val zero: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeName(zero.toShort(), zero.toShort(), zero.toShort(), name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methods[890162517] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        /**
         * Used by the frame callback to save a best-shot bitmap; it also moves the shared flow
         * counters before and after the save.
         */
        @JvmStatic
        fun applyBitmap(session: CaptureSession, bitmap: Bitmap) {
            flowA = (flowB + 43) % 128
            session.onBitmap(bitmap)
            val next = flowB + 101
            flowA = next % 128
            if (next % 2 != 0) {
                throw NullPointerException()
            }
        }

        /**
         * Default-argument entry point: counting context as bit 0, bit 9 (0x200) of mask marks
         * timestamp as omitted, and an omitted timestamp is replaced with null.
         */
        @JvmStatic
        fun setupCameraWithDefaults(
            session: CaptureSession,
            context: Context,
            index: Int,
            physicalSize: SizeF?,
            values: FloatArray?,
            size: Size?,
            sizes: Array<Size>?,
            flag: Boolean,
            id: String?,
            extra: Int?,
            timestamp: Long?,
            mask: Int,
            marker: Any?,
        ) {
            val step = flowA + 45
            var state = step % 128
            flowB = state
            // A null marker is the normal path; any other value ends in an
            // UnsupportedOperationException.
            if (marker == null) {
                val resolvedTimestamp: Long?
                if ((mask and 0x200) != 0) {
                    flowA = (state + 41) % 128
                    resolvedTimestamp = null
                    state += 61
                    flowA = state % 128
                } else {
                    resolvedTimestamp = timestamp
                }
                // Packs session, context, index and the remaining arguments into slots 0 to 10,
                // with the resolved timestamp last. The keys sum to 7, so the call ends in camera
                // reporting, which reads only slots 5, 8 and 9, and index is passed as the unread
                // third key.
                dispatch(
                    arrayOf<Any?>(session, context, index, physicalSize, values, size, sizes, flag, id, extra, resolvedTimestamp),
                    1782887536,
                    -1782887529,
                    index
                )
                return
            }
            val message = arrayOfNulls<Any>(1)
            // The exception message comes from decrypt, using a seed, length and offset computed
            // from platform calls.
            decrypt(
                (18433 - TextUtils.indexOf("", '0', 0)).toChar(),
                99 - (ViewConfiguration.getScrollBarSize() shr 8),
                523 - View.MeasureSpec.makeMeasureSpec(0, 0),
                message
            )
            // The decoded message is interned before it becomes the exception text.
            throw UnsupportedOperationException((message[0] as java.lang.String).intern())
        }
    }
}

/*
 * Runs a face-capture session inside an activity and hands its outcome back through a
 * host-supplied callbacks object. newInstance stores the callbacks, retry use case, result mapper
 * and stack-trace reporter in companion fields, then starts the activity with an intent whose
 * extras carry the selfie flag, session data, colors and predict settings. onCreate applies the
 * loading colors, reads the session token and picks one of three processors from the selfie flag
 * and predict mode. The processors' success and error lambdas route to onCaptureFinished, which
 * lets the host finish the activity. Intent keys and trace labels come from companion decoding
 * routines that call helper methods found by reflection and cached by integer id.
 */
package io.unico.liveness.facetec

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.media.AudioTrack
import android.os.Bundle
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.privora.acessobio_android.R
import com.facetec.sdk.FaceTecSessionResult
import io.unico.sdk.capture.CaptureCallbacks
import io.unico.sdk.capture.CaptureOutcome as CaptureError
import io.unico.sdk.capture.CaptureLaunchOptions
import io.unico.sdk.capture.ErrorBio
import io.unico.sdk.capture.FaceTecResultMapper
import io.unico.sdk.capture.Geolocation
import io.unico.sdk.capture.FaceScanSessionLauncher as IntegrationsProcessor
import io.unico.sdk.capture.LivenessSessionProcessor as LivenessProcessor
import io.unico.sdk.capture.FaceScanProcessor as PredictLivenessProcessor
import io.unico.sdk.capture.FaceScanData as PredictPayload
import io.unico.sdk.capture.PredictResponse
import io.unico.sdk.capture.PredictResponseListener as PredictResponseCallback
import io.unico.sdk.capture.RetryFlowUseCase
import io.unico.sdk.capture.SessionFinishInfo as ScanResultCallback
import io.unico.sdk.capture.StackTraceOrigin as StackTraceContext
import io.unico.sdk.capture.TraceableError as StackTraceEntry
import io.unico.sdk.capture.ErrorReporter as StackTraceHandler
import io.unico.sdk.capture.Counter as StreamCipherState
import io.unico.sdk.capture.UnicoStackTrace
import java.lang.reflect.Method
import kotlin.coroutines.resume
import kotlin.math.sign
import kotlinx.coroutines.suspendCancellableCoroutine
import io.unico.sdk.capture.ReflectionCache

/**
 * Atividade para execução do Liveness FaceTec.
 */
internal class FaceTecActivity : AppCompatActivity() {

    /**
     * Held while a plain liveness session runs so that onActivityResult can report its latest
     * errors; the liveness success and error handlers clear it.
     */
    private var resultListener: LivenessProcessor? = null
    /**
     * Set only for non-selfie captures, which take the integrations path in startCapture.
     */
    private var activityResultListener: IntegrationsProcessor? = null
    /**
     * Set when a selfie capture runs with predict mode enabled; like resultListener, it is cleared
     * once the session reports success or error.
     */
    private var errorListener: PredictLivenessProcessor? = null

    /**
     * The layout must be set before setupLoadingColors, which looks up views in it. Capture starts
     * only when getSessionToken returns a token; when it returns null, it has already reported the
     * failure and finished the activity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_facetec)
        setupLoadingColors()
        getSessionToken()?.let { startCapture(it) }
    }

    /**
     * Each processor that is still held is asked for its latest exception and throwable, and both
     * are sent to the stack-trace reporter. After a liveness success or error both fields are
     * null, so nothing is reported. The integrations processor is not consulted here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        resultListener?.let {
            reportCaptureError(
                it.latestException(),
                it.latestThrowable(),
            )
        }
        errorListener?.let {
            reportCaptureError(
                it.latestException(),
                it.latestThrowable(),
            )
        }
    }

    /**
     * Notifies the host after the platform teardown. callbacks is a companion field, so it refers
     * to whatever the most recent newInstance call stored.
     */
    override fun onDestroy() {
        super.onDestroy()
        callbacks?.onActivityDestroyed()
    }

    /**
     * A missing or empty token is reported to the host as Failure(11) and the activity finishes at
     * once; null is returned so onCreate skips startCapture. Otherwise the value is read from the
     * extras a second time and returned.
     */
    private fun getSessionToken(): String? {
        val sessionTokenResolved = intent.extras?.getString(EXTRA_SESSION_TOKEN)
        val sessionToken = if (sessionTokenResolved.isNullOrEmpty()) {
            callbacks?.onCaptureFinished(
                CaptureError.Failure(11),
                null,
            )
            finish()
            null
        } else {
            intent.extras?.getString(EXTRA_SESSION_TOKEN)
        }
        return sessionToken
    }

    /**
     * Bundle.getInt already yields 0 for a missing key, so the elvis only covers a null extras
     * bundle. Either way predict mode defaults to 0, which isPredictEnabled treats as disabled.
     */
    private fun getPredictMode(): Int = intent.extras?.getInt(EXTRA_PREDICT_MODE) ?: 0

    /**
     * Defaults to false, which sends startCapture down the integrations path.
     */
    private fun isSelfie(): Boolean = intent.extras?.getBoolean(EXTRA_IS_SELFIE) ?: false

    /**
     * Only positive modes enable prediction; zero and negative values fall back to the plain
     * liveness processor.
     */
    private fun isPredictEnabled(predictMode: Int): Boolean = predictMode > 0

    /**
     * The default is used both when the key is absent and when the intent carries no extras at
     * all.
     */
    private fun getExtraInt(key: String, defaultValue: Int): Int =
        intent.extras?.getInt(key, defaultValue) ?: defaultValue

    /**
     * Colors come from the launch extras, with the given defaults when the host did not supply
     * them. The progress bar tint is wrapped in a single-color ColorStateList, so every view state
     * uses the same color.
     */
    private fun setupLoadingColors() {
        val loadingView: View = findViewById<View>(R.id.unico_loading_capture) as RelativeLayout
        loadingView.setBackgroundColor(
            getExtraInt(EXTRA_BACKGROUND_COLOR, R.color.facetecColorBackground)
        )
        val progressBar = findViewById<View>(R.id.unico_progressBar_capture) as ProgressBar
        progressBar.indeterminateTintList = ColorStateList.valueOf(
            getExtraInt(EXTRA_PROGRESS_BAR_COLOR, R.color.facetecColorProgressBarCapture)
        )
    }

    /**
     * The predict value defaults to an empty string when absent. The stack-trace handler is built
     * once and shared by whichever processor is created.
     */
    private fun startCapture(sessionToken: String) {
        val predictValue = intent.getStringExtra(EXTRA_PREDICT_VALUE) ?: ""
        val predictMode = getPredictMode()
        val stackTraceHandler = StackTraceHandler(unicoStackTrace)
        // Construction of the chosen processor is wrapped so that any failure is reported and the
        // host then receives Failure(39) through finishWithError.
        try {
            // Non-selfie captures return right after creating the integrations processor, so the
            // predict-mode check below applies only to selfies.
            if (!isSelfie()) {
                activityResultListener = IntegrationsProcessor(
                    sessionToken,
                    this,
                    { sessionResult -> onCaptureIntegrationsSuccess(sessionResult) },
                    { onCaptureIntegrationsError() },
                )
                return
            }
            // For example, a selfie launched with predict mode 2 builds the predict processor, and
            // one launched with mode 0 builds the plain liveness processor.
            if (isPredictEnabled(predictMode)) {
                errorListener = PredictLivenessProcessor(
                    sessionToken,
                    this,
                    predictMode,
                    { payload -> getPredictPayloadCallback(payload) },
                    { captureError -> onCaptureLivenessError(captureError) },
                    { predicted -> onPredictCallback(predicted) },
                    { sessionResult, resultCallback -> onCaptureLivenessSuccess(sessionResult, resultCallback) },
                    predictValue,
                    retryFlowUseCase,
                    faceTecResultMapper,
                    stackTraceHandler,
                )
            } else {
                resultListener = LivenessProcessor(
                    sessionToken,
                    this,
                    { captureError -> onCaptureLivenessError(captureError) },
                    { sessionResult, resultCallback -> onCaptureLivenessSuccess(sessionResult, resultCallback) },
                    stackTraceHandler,
                )
            }
        } catch (e: Exception) {
            // Ordinary exceptions go in the first slot, so their own stack is reported.
            reportCaptureError(e, null)
            finishWithError()
        } catch (e: Throwable) {
            // Non-Exception throwables such as Errors go in the second slot, where
            // reportCaptureError rewraps them into a new Exception that carries only the message.
            reportCaptureError(null, e)
            finishWithError()
        }
    }

    /**
     * Bridges the host's listener-style predict API into a suspend call: the coroutine suspends
     * until onResponse resumes it. If callbacks is null, the request is never sent and the
     * coroutine waits until it is cancelled. A second onResponse would make resume throw
     * IllegalStateException, because a continuation can resume only once.
     */
    private suspend fun getPredictPayloadCallback(payload: PredictPayload): PredictResponse =
        suspendCancellableCoroutine { continuation ->
            callbacks?.requestPredictResponse(payload, object : PredictResponseCallback {
                override fun onResponse(response: PredictResponse) {
                    continuation.resume(response)
                }
            })
        }

    /**
     * Forwards the processor's predict decision to the host unchanged.
     */
    private fun onPredictCallback(predicted: Boolean) {
        callbacks?.onPredictResult(predicted)
    }

    /**
     * The FaceTec session result is mapped to a host outcome. The trailing lambda lets the host
     * decide when the activity finishes.
     */
    private fun onCaptureIntegrationsSuccess(sessionResult: FaceTecSessionResult) {
        callbacks?.onCaptureFinished(
            FaceTecResultMapper.toNavigateUp(sessionResult),
            null
        ) { finish() }
    }

    /**
     * Reports integration failure with the same Failure(11) code used for a missing token, and
     * finishes once the host invokes the lambda.
     */
    private fun onCaptureIntegrationsError() {
        callbacks?.onCaptureFinished(
            CaptureError.Failure(11),
            null
        ) { finish() }
    }

    /**
     * Both listener fields are cleared first, so a later onActivityResult reports nothing for a
     * session that has already ended. The finish-info object from the processor is passed to the
     * host alongside the mapped result.
     */
    private fun onCaptureLivenessSuccess(
        sessionResult: FaceTecSessionResult,
        error: ScanResultCallback
    ) {
        resultListener = null
        errorListener = null
        callbacks?.onCaptureFinished(
            FaceTecResultMapper.toNavigateUp(sessionResult),
            error
        ) { finish() }
    }

    /**
     * Clears both processor fields for the same reason as the success path, then passes the
     * processor's error through unchanged.
     */
    private fun onCaptureLivenessError(error: CaptureError) {
        resultListener = null
        errorListener = null
        callbacks?.onCaptureFinished(error, null) { finish() }
    }

    /**
     * Called only when constructing a processor throws. It reports Failure(39) and lets the host
     * trigger finish.
     */
    private fun finishWithError() {
        callbacks?.onCaptureFinished(
            CaptureError.Failure(39),
            null
        ) { finish() }
    }

    /**
     * Either argument may be null and both may be set, so one call produces zero, one or two
     * reports. The Throwable is rewrapped as a new Exception holding only its message, so its
     * original stack is not reported.
     */
    private fun reportCaptureError(
        responseObject: Exception?,
        result: Throwable?
    ) {
        // Any throwable from building or sending the trace is swallowed, so that a reporting
        // failure cannot crash the activity while it is already handling an error.
        try {
            if (responseObject != null) {
                unicoStackTrace.report(createStackTrace(responseObject))
            }
            if (result != null) {
                unicoStackTrace.report(createStackTrace(Exception(result.message)))
            }
        } catch (ignored: Throwable) {
            // Falhas ao registrar o erro são ignoradas.
        }
    }

    /**
     * Every report carries the same source and detail labels from the companion, so all entries
     * from this activity share one origin.
     */
    private fun createStackTrace(e: Exception) = StackTraceEntry(
        e,
        StackTraceContext(
            TRACE_SOURCE,
            TRACE_DETAIL
        )
    )

    companion object {

        // These tables and seeds feed the decoding routines below; each routine reads only the
        // tables and seeds named after its own scheme.
        private val methodNameData: ByteArray? = byteArrayOf()
        // Inside decryptKeyed this seed is XORed with a fixed 64-bit key. Together with the int
        // and char seeds it yields one constant XOR term per call.
        private val keyedCipherSeed = -5135255559021681528L
        private val keyedCipherIntSeed = 299911272
        private val keyedCipherCharSeed = '\u4868'
        private val tableCipherTable: CharArray? = charArrayOf()
        // Passed through a reflective helper in decryptTable to produce the offset that is
        // subtracted from every looked-up table char.
        private val tableCipherShift = -765444910
        private val tableCipherUsesChars = true
        // Because this flag is true, decryptTable takes its byte path, which is checked before
        // tableCipherUsesChars.
        private val tableCipherUsesBytes = true
        private val launchNameData: ByteArray? = byteArrayOf()
        private val shuffleCipherTable: CharArray? = charArrayOf()
        private val streamCipherTable = charArrayOf()
        // Passed unchanged, together with each position, to the reflective combiner in
        // decryptStream.
        private val streamCipherKey = 4816132643036201050L

        // Each key and label is computed once, when the companion initializes, and interned so
        // that equal strings share one instance. Any exception from the decoders propagates out of
        // class initialization.
        private val EXTRA_SESSION_TOKEN = decryptTable(
            127 - View.resolveSize(0, 0),
            null,
            null,
            ""
        ).intern()
        private val TRACE_SOURCE = decryptKeyed(
            "",
            (ViewConfiguration.getKeyRepeatTimeout() shr 16) - 130712314,
            "",
            (TextUtils.lastIndexOf("", '0', 0, 0) + 9774).toChar(),
            ""
        ).intern()
        private val EXTRA_PREDICT_VALUE = decryptKeyed(
            "",
            -1 - TextUtils.lastIndexOf("", '0', 0),
            "",
            (22396 - Process.getGidForName("")).toChar(),
            ""
        ).intern()
        private val EXTRA_IS_SELFIE = decryptKeyed(
            "",
            SystemClock.elapsedRealtimeNanos().compareTo(0L) - 1,
            "",
            TypedValue.complexToFraction(0, 0.0f, 0.0f).sign.toInt().toChar(),
            ""
        ).intern()
        private val EXTRA_PREDICT_MODE = decryptKeyed(
            "",
            TextUtils.indexOf("", "", 0) + 1455042828,
            "",
            (ViewConfiguration.getTouchSlop() shr 8).toChar(),
            ""
        ).intern()
        private val TRACE_DETAIL = decryptTable(
            126 - KeyEvent.getModifierMetaStateMask().toByte(),
            null,
            null,
            ""
        ).intern()
        private val EXTRA_BACKGROUND_COLOR = decryptKeyed(
            "",
            -338749780 - ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L),
            "",
            ((ViewConfiguration.getLongPressTimeout() shr 16) + 54153).toChar(),
            ""
        ).intern()
        private val EXTRA_PROGRESS_BAR_COLOR = decryptTable(
            127 - (Process.myTid() shr 22),
            null,
            null,
            ""
        ).intern()

        // These companion fields are shared by every activity instance, and each newInstance call
        // overwrites them, so the latest launch's dependencies apply. The lateinit fields throw
        // UninitializedPropertyAccessException if the activity starts before any newInstance call;
        // startCapture reads unicoStackTrace on its first line.
        private var callbacks: CaptureCallbacks? = null
        private lateinit var retryFlowUseCase: RetryFlowUseCase
        private lateinit var faceTecResultMapper: FaceTecResultMapper
        private lateinit var unicoStackTrace: UnicoStackTrace

        /**
         * Cria a intent para iniciar a [FaceTecActivity].
         *
         * @param context - Contexto.
         */
        fun newInstance(
            context: Context,
            isSelfie: Boolean,
            sessionToken: Int,
            result: CaptureLaunchOptions,
            screenClosed: CaptureCallbacks,
            errorFinish: RetryFlowUseCase,
            activityResultListener: FaceTecResultMapper,
            error: UnicoStackTrace,
        ) {
            // The dependencies are stored before the activity starts, because onCreate and the
            // handlers read them from these fields rather than from the intent.
            callbacks = screenClosed
            retryFlowUseCase = errorFinish
            faceTecResultMapper = activityResultListener
            unicoStackTrace = error
            // Extras are keyed by strings built at call time by decryptShuffled and decryptStream
            // and interned like the companion constants. The filled intent is then started from
            // the caller's context.
            Intent(
                context,
                FaceTecActivity::class.java
            )
                .apply {
                    putExtra(decryptShuffled("", intArrayOf(), false).intern(), isSelfie)
                    putExtra(
                        decryptStream(
                            -1 - TextUtils.indexOf("", '0', 0, 0),
                            11 - View.resolveSizeAndState(0, 0, 0),
                            (65183 - CdmaCellLocation.convertQuartSecToDecDegrees(0).sign.toInt()).toChar()
                        ).intern(),
                        sessionToken
                    )
                    putExtra(
                        decryptStream(
                            SystemClock.currentThreadTimeMillis().compareTo(-1L) + 10,
                            TextUtils.getCapsMode("", 0, 0) + 12,
                            (45160 - (ViewConfiguration.getJumpTapTimeout() shr 16)).toChar()
                        ).intern(),
                        result.sessionData()
                    )
                    putExtra(decryptShuffled("", intArrayOf(), true).intern(), result.backgroundColor())
                    putExtra(decryptShuffled("", intArrayOf(), true).intern(), result.progressBarColor())
                    putExtra(
                        decryptStream(
                            -1 - Process.getGidForName(""),
                            (ViewConfiguration.getJumpTapTimeout() shr 16) + 11,
                            (65183 - TextUtils.getTrimmedLength("")).toChar()
                        ).intern(),
                        result.predictData()
                    )
                    // The last value comes from CaptureLaunchOptions.dispatch, given the options
                    // object and its identity hash, and is cast to a nullable String before being
                    // stored.
                    putExtra(
                        decryptStream(
                            Color.green(0) + 23,
                            6 - ((Process.getThreadPriority(0) + 20) shr 6),
                            ((Process.getThreadPriority(0) + 20) shr 6).toChar()
                        ).intern(),
                        CaptureLaunchOptions.dispatch(
                            arrayOf<Any?>(result),
                            1489685721,
                            -1489685721,
                            System.identityHashCode(result)
                        ) as String?
                    )
                }
                .also { context.startActivity(it) }
        }

        /**
         * Decodifica um texto ofuscado a partir de uma chave em caracteres.
         */
        private fun decryptKeyed(
            table: String,
            tableShift: Int,
            cipherText: String,
            keyMask: Char,
            keyChars: String
        ): String {
            val keySource = keyChars.toCharArray()
            val cipherChars = cipherText.toCharArray()
            val tableSource = table.toCharArray()
            val state = ErrorBio()
            // Working copies are changed during decoding: the first key char is XORed with keyMask
            // and table char 2 is shifted by tableShift. The key is indexed with index % 4, so it
            // needs at least four chars, and the table needs at least three.
            val keyCopy = CharArray(keySource.size)
            val tableCopy = CharArray(tableSource.size)
            System.arraycopy(keySource, 0, keyCopy, 0, keySource.size)
            System.arraycopy(tableSource, 0, tableCopy, 0, tableSource.size)
            keyCopy[0] = (keyCopy[0].code xor keyMask.code).toChar()
            tableCopy[2] = (tableCopy[2].code + tableShift).toChar()
            val output = CharArray(cipherChars.size)
            // state holds the loop index and, after each reflective mixing step, the value that is
            // written back into the key copy.
            state.index = 0
            val xorKey = 0xaaee161311e04868uL.toLong()
            // Each helper method is looked up once per integer id: on first use getOrPut loads the
            // class and finds the method, and later calls reuse the cached Method.
            val methods = ReflectionCache.methods
            try {
                while (state.index < output.size) {
                    // On each pass, reflective helpers derive a table index and a swap index from
                    // state. The helpers are static, hence the null receiver passed to invoke.
                    val tableIndex = (methods.getOrPut(1654971293) {
                        (ReflectionCache.loadClass(
                            1093 - (ViewConfiguration.getLongPressTimeout() shr 16),
                            (13107 - TypedValue.complexToFraction(0, 0.0f, 0.0f).sign.toInt()).toChar(),
                            View.resolveSize(0, 0) + 101,
                        ) as Class<*>).getMethod(decodeMethodName(1, -1, 0), Any::class.java)
                    } as Method).invoke(null, state) as Int
                    val swapIndex = (methods.getOrPut(1611408395) {
                        (ReflectionCache.loadClass(
                            ((Process.getThreadPriority(0) + 20) shr 6) + 105,
                            (35616 - KeyEvent.getModifierMetaStateMask().toByte()).toChar(),
                            38 - AudioTrack.getMaxVolume().sign.toInt(),
                        ) as Class<*>).getMethod("", Any::class.java)
                    } as Method).invoke(null, state) as Int
                    // The key char at index % 4 is scaled and passed with the table char to a
                    // helper that updates state; state.value then replaces the key char at
                    // swapIndex.
                    val mixed = keyCopy[state.index % 4].code * 32718
                    val tableChar = tableCopy[tableIndex]
                    (methods.getOrPut(-1984982868) {
                        (ReflectionCache.loadClass(
                            1572 - (ViewConfiguration.getEdgeSlop() shr 16),
                            View.resolveSizeAndState(0, 0, 0).toChar(),
                            50 - KeyEvent.normalizeMetaState(0),
                        ) as Class<*>).getMethod(
                            decodeMethodName(2, -1, 0),
                            Any::class.java,
                            Int::class.java,
                            Int::class.java,
                        )
                    } as Method).invoke(null, state, mixed, tableChar.code)
                    val swapMixed = keyCopy[swapIndex].code * 32718
                    val swapChar = tableCopy[tableIndex]
                    // The table slot at swapIndex is replaced with a char computed from the key
                    // char at that index, so the table changes as output is produced.
                    val replacement = (methods.getOrPut(-926706974) {
                        (ReflectionCache.loadClass(
                            Process.getGidForName("") + 413,
                            AudioTrack.getMinVolume().sign.toInt().toChar(),
                            44 - CdmaCellLocation.convertQuartSecToDecDegrees(0).sign.toInt(),
                        ) as Class<*>).getMethod(
                            decodeMethodName(0, -1, 0),
                            Int::class.java,
                            Int::class.java,
                        )
                    } as Method).invoke(null, swapMixed, swapChar.code) as Char
                    tableCopy[swapIndex] = replacement
                    keyCopy[swapIndex] = state.value
                    val keyChar = keyCopy[swapIndex]
                    val position = state.index
                    // None of the seed terms depends on position: the long seed stays 64-bit,
                    // while the int seed is truncated to 32 bits and the char seed to 16 bits
                    // after the XOR with xorKey. Each output char is therefore the key char XOR
                    // the cipher char XOR one fixed value, and the final toInt().toChar() keeps
                    // the low 16 bits.
                    output[position] = (keyChar.code.toLong() xor
                        cipherChars[position].code.toLong() xor
                        (keyedCipherSeed xor xorKey) xor
                        (keyedCipherIntSeed.toLong() xor xorKey).toInt().toLong() xor
                        (keyedCipherCharSeed.code.toLong() xor xorKey).toInt().toChar().code.toLong()).toInt().toChar()
                    state.index = position + 1
                }
            } catch (e: Throwable) {
                // Method.invoke wraps a helper's failure in InvocationTargetException, so the
                // cause is rethrown to surface the helper's own exception.
                throw e.cause ?: e
            }
            return String(output)
        }

        /**
         * Decodifica um texto ofuscado a partir de uma tabela de caracteres.
         */
        private fun decryptTable(shift: Int, codes: IntArray?, chars: String?, bytesText: String?): String {
            // Three input forms are accepted but only one is read: the bytes when
            // tableCipherUsesBytes is set, otherwise the chars or the int codes depending on
            // tableCipherUsesChars. If the chosen form is null, the !! below throws
            // NullPointerException.
            val bytes = bytesText?.let { (it as java.lang.String).getBytes("") }
            val charData = chars?.toCharArray()
            val state = io.unico.sdk.capture.Error()
            val methods = ReflectionCache.methods
            var table = tableCipherTable
            try {
                // A non-null table is first mapped char by char through a helper into a fresh
                // array, so the companion table itself is never modified.
                if (table != null) {
                    val decoded = CharArray(table.size)
                    var index = 0
                    while (index < table.size) {
                        decoded[index] = (methods.getOrPut(568246513) {
                            (ReflectionCache.loadClass(
                                2318 - TextUtils.getTrimmedLength(""),
                                (Process.getGidForName("") + 1).toChar(),
                                45 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                            ) as Class<*>).getMethod(decodeMethodName(7, -1, 0), Int::class.java)
                        } as Method).invoke(null, table[index].code) as Char
                        index++
                    }
                    table = decoded
                }
                val tableOffset = (methods.getOrPut(-851749484) {
                    (ReflectionCache.loadClass(
                        1425 - Color.red(0),
                        ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 41065).toChar(),
                        54 - KeyEvent.getDeadChar(0, 0),
                    ) as Class<*>).getMethod(decodeMethodName(3, -1, 0), Int::class.java)
                } as Method).invoke(null, tableCipherShift) as Int
                // Every path reads its input from the last element to the first, so output
                // position 0 comes from the final input element.
                if (!tableCipherUsesBytes) {
                    if (tableCipherUsesChars) {
                        state.length = charData!!.size
                        val output = CharArray(state.length)
                        state.index = 0
                        // state.index is not incremented by this loop's own code; the loop depends
                        // on the reflective call after each write to advance it.
                        while (state.index < state.length) {
                            val position = state.index
                            val length = state.length
                            // For example, with chars of length 3, position 0 reads charData[2].
                            // That code minus shift indexes the table, and the char found there
                            // minus tableOffset becomes the output char.
                            output[position] =
                                (table!![charData[length - 1 - position].code - shift].code - tableOffset).toChar()
                            (methods.getOrPut(1434593025) {
                                (ReflectionCache.loadClass(
                                    105 - (ViewConfiguration.getEdgeSlop() shr 16),
                                    (35617 - Color.blue(0)).toChar(),
                                    (Process.myTid() shr 22) + 37,
                                ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            } as Method).invoke(null, state, state)
                        }
                        return String(output)
                    }
                    state.length = codes!!.size
                    val output = CharArray(state.length)
                    var position = 0
                    state.index = position
                    while (state.index < state.length) {
                        val length = state.length
                        // Unlike the other two paths, this one keeps its own position counter and
                        // copies it into state.index after each char.
                        output[position] = (table!![codes[length - 1 - position] - shift].code - tableOffset).toChar()
                        position++
                        state.index = position
                    }
                    return String(output)
                }
                state.length = bytes!!.size
                val output = CharArray(state.length)
                state.index = 0
                while (state.index < state.length) {
                    val position = state.index
                    val length = state.length
                    // The byte path adds shift to the signed byte value, whereas the char and code
                    // paths subtract it.
                    output[position] = (table!![bytes[length - 1 - position] + shift].code - tableOffset).toChar()
                    (methods.getOrPut(1434593025) {
                        (ReflectionCache.loadClass(
                            Process.getElapsedCpuTime().compareTo(0L) + 104,
                            (AudioTrack.getMinVolume().sign.toInt() + 35617).toChar(),
                            37 - ExpandableListView.getPackedPositionGroup(0L),
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    } as Method).invoke(null, state, state)
                }
                return String(output)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        /**
         * Decodifica o nome de um método usado pelos decodificadores da atividade.
         */
        private fun decodeMethodName(first: Int, second: Int, third: Int): String {
            // value starts at first + 109 and position at second + 4. length is third * 3 + 1, so
            // a third of 0 gives a one-char name.
            var value = first + 109
            var position = second + 4
            val data = methodNameData
            val length = third * 3 + 1
            val output = ByteArray(length)
            // When the data table is null, the start value is offset by the length.
            if (data == null) {
                value += length
            }
            var index = 0
            // The first byte is written before data is read, and each later byte adds the next
            // data entry to the running value. With length 1 the loop breaks after writing one
            // byte, so data is never read and the name is the single char with code first + 109.
            while (true) {
                position++
                output[index] = value.toByte()
                index++
                if (index == length) {
                    break
                }
                value += data!![position]
            }
            // ISO-8859-1 maps each byte to the char with the same unsigned code, so bytes that are
            // negative after the toByte truncation become chars 128 to 255.
            return String(output, Charsets.ISO_8859_1)
        }

        /**
         * Decodifica um texto ofuscado com embaralhamento, rotação e inversão.
         */
        private fun decryptShuffled(flagsText: String?, layout: IntArray, reversed: Boolean): String {
            // layout supplies four ints in order: the offset into the table, the output length, a
            // per-char shift and a rotation. It must hold at least four entries.
            val flags = flagsText?.let { (it as java.lang.String).getBytes("") }
            val state = Geolocation()
            val offset = layout[0]
            val length = layout[1]
            val shift = layout[2]
            val rotation = layout[3]
            val methods = ReflectionCache.methods
            var table = shuffleCipherTable
            try {
                // When the shuffle table is present, it is mapped through a helper into a fresh
                // array before slicing, leaving the companion table unchanged.
                if (table != null) {
                    val decoded = CharArray(table.size)
                    for (index in decoded.indices) {
                        decoded[index] = (methods.getOrPut(-741071399) {
                            (ReflectionCache.loadClass(
                                1847 - TextUtils.indexOf("", ""),
                                (SystemClock.elapsedRealtimeNanos().compareTo(0L) - 1).toChar(),
                                AndroidCharacter.getMirror('0').code - 2,
                            ) as Class<*>).getMethod(decodeLaunchMethodName(0, 0, 0x38), Int::class.java)
                        } as Method).invoke(null, table[index].code) as Char
                    }
                    table = decoded
                }
                var output = CharArray(length)
                // Only length chars starting at offset are used; if offset + length runs past the
                // end of the table, arraycopy throws.
                System.arraycopy(table!!, offset, output, 0, length)
                // When flags are given, each char is combined with the previously produced char
                // (code 0 for the first) through one of two helpers, chosen by whether its flag
                // byte is 1. This chains every char to the one before it.
                if (flags != null) {
                    val mixed = CharArray(length)
                    state.index = 0
                    var previous = '\u0000'
                    while (state.index < length) {
                        val position = state.index
                        val current = output[position]
                        mixed[position] = if (flags[position].toInt() != 1) {
                            (methods.getOrPut(637854715) {
                                (ReflectionCache.loadClass(
                                    AndroidCharacter.getMirror('0').code + 1881,
                                    (53091 - (KeyEvent.getMaxKeyCode() shr 16)).toChar(),
                                    (ViewConfiguration.getKeyRepeatDelay() shr 16) + 40,
                                ) as Class<*>).getMethod(
                                    decodeLaunchMethodName(0, 0, 0),
                                    Int::class.java,
                                    Int::class.java,
                                )
                            } as Method).invoke(null, current.code, previous.code) as Char
                        } else {
                            (methods.getOrPut(-1630594109) {
                                (ReflectionCache.loadClass(
                                    654 - TextUtils.indexOf("", "", 0, 0),
                                    ExpandableListView.getPackedPositionGroup(0L).toChar(),
                                    58 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                                ) as Class<*>).getMethod(
                                    decodeLaunchMethodName(0, 0, 0x36),
                                    Int::class.java,
                                    Int::class.java,
                                )
                            } as Method).invoke(null, current.code, previous.code) as Char
                        }
                        // previous takes the mixed result, not the original char, so the chain
                        // runs on already-mixed values. state.index is advanced only by the
                        // reflective call that follows.
                        previous = mixed[state.index]
                        (methods.getOrPut(-1724945334) {
                            (ReflectionCache.loadClass(
                                (ViewConfiguration.getTapTimeout() shr 16) + 1969,
                                TextUtils.indexOf("", "", 0).toChar(),
                                36 - TextUtils.getCapsMode("", 0, 0),
                            ) as Class<*>).getMethod(
                                decodeLaunchMethodName(0, 0, 0x35),
                                Any::class.java,
                                Any::class.java,
                            )
                        } as Method).invoke(null, state, state)
                    }
                    output = mixed
                }
                // This is a left rotation: the chars from position rotation onward move to the
                // front and the first rotation chars move to the end. For example, length 5 and
                // rotation 2 turn abcde into cdeab.
                if (rotation > 0) {
                    val copy = CharArray(length)
                    System.arraycopy(output, 0, copy, 0, length)
                    val remaining = length - rotation
                    System.arraycopy(copy, 0, output, remaining, rotation)
                    System.arraycopy(copy, rotation, output, 0, remaining)
                }
                // Reversal runs after rotation, and the two steps do not commute; cdeab reversed
                // gives baedc.
                if (reversed) {
                    val mirrored = CharArray(length)
                    state.index = 0
                    while (state.index < length) {
                        val position = state.index
                        mirrored[position] = output[length - position - 1]
                        state.index = position + 1
                    }
                    output = mirrored
                }
                // The shift is read again from layout[2], the same value as shift, and subtracted
                // from every char. A shift of zero or less leaves the chars unchanged.
                if (shift > 0) {
                    var position = 0
                    state.index = position
                    while (state.index < length) {
                        output[position] = (output[position].code - layout[2]).toChar()
                        position++
                        state.index = position
                    }
                }
                return String(output)
            } catch (e: Throwable) {
                // Rethrows the helper's own exception rather than the reflection wrapper.
                throw e.cause ?: e
            }
        }

        /**
         * Decodifica um texto ofuscado a partir de um trecho da tabela e de uma chave.
         */
        private fun decryptStream(offset: Int, length: Int, key: Char): String {
            // Works in two passes. The first turns each table char from offset to offset + length
            // - 1 into a long through two helpers; the second narrows each long to a char.
            val state = StreamCipherState()
            val values = LongArray(length)
            state.index = 0
            val methods = ReflectionCache.methods
            try {
                while (state.index < length) {
                    val position = state.index
                    // One helper widens the encoded char, and another combines the result with the
                    // position, streamCipherKey and key.
                    val encoded = streamCipherTable[offset + position]
                    val expanded = (methods.getOrPut(-1954120275) {
                        (ReflectionCache.loadClass(
                            412 - (Process.myPid() shr 22),
                            ExpandableListView.getPackedPositionForGroup(0).compareTo(0L).toChar(),
                            44 - View.combineMeasuredStates(0, 0),
                        ) as Class<*>).getMethod(decodeLaunchMethodName(0, 0, 0x17), Int::class.java)
                    } as Method).invoke(null, encoded.code) as Long
                    // As in the second loop, state.index advances only through the helper invoked
                    // after each value is stored.
                    val index = state.index.toLong()
                    val streamKey = streamCipherKey
                    values[position] = (methods.getOrPut(472202916) {
                        (ReflectionCache.loadClass(
                            Color.alpha(0) + 186,
                            (KeyEvent.getMaxKeyCode() shr 16).toChar(),
                            38 - KeyEvent.getDeadChar(0, 0),
                        ) as Class<*>).getMethod(
                            "",
                            Long::class.java,
                            Long::class.java,
                            Long::class.java,
                            Int::class.java,
                        )
                    } as Method).invoke(null, expanded, index, streamKey, key.code) as Long
                    (methods.getOrPut(-1691766329) {
                        (ReflectionCache.loadClass(
                            1425 - View.resolveSize(0, 0),
                            (Color.blue(0) + 41065).toChar(),
                            (ViewConfiguration.getScrollBarSize() shr 8) + 54,
                        ) as Class<*>).getMethod(
                            decodeLaunchMethodName(0, 0, 0x14),
                            Any::class.java,
                            Any::class.java,
                        )
                    } as Method).invoke(null, state, state)
                }
                val output = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    val position = state.index
                    // toInt().toChar() keeps only the low 16 bits of each combined long.
                    output[position] = values[position].toInt().toChar()
                    (methods.getOrPut(-1691766329) {
                        (ReflectionCache.loadClass(
                            ExpandableListView.getPackedPositionChild(0L) + 1426,
                            ((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 41065).toChar(),
                            TypedValue.complexToFloat(0).sign.toInt() + 54,
                        ) as Class<*>).getMethod(
                            decodeLaunchMethodName(0, 0, 0x14),
                            Any::class.java,
                            Any::class.java,
                        )
                    } as Method).invoke(null, state, state)
                }
                return String(output)
            } catch (e: Throwable) {
                // Rethrows the underlying cause so that callers see the helper's exception and not
                // InvocationTargetException.
                throw e.cause ?: e
            }
        }

        /**
         * Decodifica o nome de um método usado pelos decodificadores de [newInstance].
         */
        private fun decodeLaunchMethodName(first: Int, second: Int, third: Int): String {
            // length is second * 4 + 1 and value starts at 122 - third. Every call shown passes 0
            // for second, which gives one-char names.
            val length = second * 4 + 1
            var value = 122 - third
            val data = launchNameData
            var position = 4 - first * 3
            val output = ByteArray(length)
            // When the data table is null, the start value is replaced with position + length and
            // one data entry is skipped.
            if (data == null) {
                value = position + length
                position++
            }
            var index = 0
            // Unlike decodeMethodName, position advances after each read, so the first entry read
            // is at 4 - first * 3. With length 1 the loop breaks before reading data, so the name
            // is the single char with code 122 - third.
            while (true) {
                val next = index + 1
                output[index] = value.toByte()
                if (next == length) {
                    break
                }
                value += data!![position]
                position++
                index = next
            }
            // Each byte becomes one char through ISO-8859-1, so the name has exactly length chars.
            return String(output, Charsets.ISO_8859_1)
        }
    }
}

/*
 * Hosts a liveness capture screen. A static start call stores colors, texts, action names, the
 * attempt limit, the SDK key and callbacks in companion fields, then launches the activity, which
 * reads them back in onCreate. onCreate binds the layout, applies texts and colors, and starts
 * either a retrying capture flow or a single capture depending on the attempt limit. Missing
 * actions and thrown errors are reported through the callback's onFinish, and predict requests
 * from the retry flow become suspending calls on the callback. The companion also holds a cached
 * reflection helper and a block-cipher routine that build the trace origin strings attached to
 * reported errors.
 */
package io.unico.liveness.dorothy.presentation

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.privora.acessobio_android.R
import io.unico.liveness.sdk.core.model.OzAction
import io.unico.sdk.capture.DorothyActivityBinding
import io.unico.sdk.capture.DorothyActivityCallback
import io.unico.sdk.capture.DorothyParams
import io.unico.sdk.capture.DorothyResult
import io.unico.sdk.capture.DorothyRetryColors
import io.unico.sdk.capture.DorothyScreenTexts
import io.unico.sdk.capture.ErrorCodes
import io.unico.sdk.capture.ErrorReporter
import io.unico.sdk.capture.FeistelState
import io.unico.sdk.capture.onContentChanged
import io.unico.sdk.capture.PredictResponse
import io.unico.sdk.capture.PredictResponseListener
import io.unico.sdk.capture.ProviderUiTexts
import io.unico.sdk.capture.RetryFlowUseCase
import io.unico.sdk.capture.StackTraceOrigin
import io.unico.sdk.capture.TraceableError
import io.unico.sdk.capture.UnicoStackTrace
import java.lang.reflect.Method
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import io.unico.sdk.capture.ReflectionCache as ReflectionRegistry
import io.unico.sdk.capture.OzLivenessCapture as SingleLivenessFlow
import io.unico.sdk.capture.OzLivenessCaptureFlow as RetryLivenessFlow

class DorothyActivity : AppCompatActivity() {

    private lateinit var binding: DorothyActivityBinding

    /**
     * Order matters: views are bound before texts and colors are applied, and startLiveness runs
     * last so the flows it launches find the screen already configured.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DorothyActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initViews()
        updateColors()
        startLiveness()
    }

    private fun initViews() {
        // Texts come from providerUiTexts written by start; if start never set them, the default
        // ProviderUiTexts instance is used.
        val texts = DorothyScreenTexts(providerUiTexts)
        binding.titleText.text = texts.title()
        binding.messageText.text = texts.message()
        binding.tryAgainButton.text = texts.buttonText()
    }

    private fun updateColors() {
        val retryColors = dorothyRetryColors
        val backgroundColor = resolveColor(
            retryColors?.let {
                // The background color is read through the DorothyRetryColors dispatcher with this
                // instance as its only argument; with no retry colors the let yields null and
                // resolveColor falls back to the resource.
                DorothyRetryColors.dispatch(arrayOf<Any?>(it), 882968247, -882968247, System.identityHashCode(it)) as Int
            },
            R.color.dorothyColorBackground
        )
        binding.rootLayout.setBackgroundColor(backgroundColor)
        // Both progress bars read progressColor, so a single custom value tints the capture and
        // prediction spinners alike.
        val loadingColor = resolveColor(dorothyRetryColors?.progressColor(), R.color.dorothyProgressBarCapture)
        binding.loadingProgressBar.indeterminateTintList = ColorStateList.valueOf(loadingColor)
        val predictColor = resolveColor(dorothyRetryColors?.progressColor(), R.color.dorothyProgressBarCapture)
        binding.predictProgressBar.indeterminateTintList = ColorStateList.valueOf(predictColor)
        val textColor = resolveColor(dorothyRetryColors?.textColor(), R.color.dorothyTextColor)
        binding.messageText.setTextColor(textColor)
        binding.titleText.setTextColor(textColor)
        // The text color also tints the alert icon, both through a color filter on its drawable
        // and as its background tint.
        tintedDrawable(R.drawable.dorothy_alert_circle, textColor)
            ?.let { binding.alertIcon.setImageDrawable(it) }
        binding.alertIcon.backgroundTintList = ColorStateList.valueOf(textColor)
        val buttonColor = resolveColor(dorothyRetryColors?.buttonColor(), R.color.dorothyButtonColor)
        // The button background is a freshly loaded drawable tinted with the button color; if the
        // resource yields null, the existing background stays.
        tintedDrawable(R.drawable.dorothy_try_again_button_background, buttonColor)
            ?.let { binding.tryAgainButton.background = it }
        val buttonTextColor = resolveColor(dorothyRetryColors?.buttonTextColor(), R.color.dorothyTextButtonColor)
        binding.tryAgainButton.setTextColor(buttonTextColor)
    }

    // Falls back to the given color resource when no custom color is set
    private fun resolveColor(color: Int?, defaultColorRes: Int): Int {
        // Only null falls back: a custom value of 0 is kept as is and paints fully transparent.
        return color ?: ContextCompat.getColor(this, defaultColorRes)
    }

    private fun tintedDrawable(drawableRes: Int, color: Int): Drawable? {
        val drawable = ResourcesCompat.getDrawable(resources, drawableRes, null)
        // SRC_ATOP keeps the drawable's alpha shape and replaces its colors with the given one, so
        // the outline survives while the hue changes.
        val filter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        drawable?.colorFilter = filter
        return drawable
    }

    private fun startLiveness() {
        try {
            // Reads the action names stored by start; a null list skips straight to the
            // MissingActions finish below.
            val actionNames = actions
            if (actionNames != null) {
                val ozActions: List<OzAction>? = onContentChanged.onUserClosedCameraManually(actionNames)
                if (ozActions != null) {
                    val errorReporter = ErrorReporter(unicoStackTrace)
                    // With attempts left, the retry flow gets the limit, a suspending predict
                    // bridge and a state-change forwarder; otherwise one capture runs with no
                    // retries. Both branches return, so the MissingActions finish is reached only
                    // when the names or their conversion are null.
                    if (hasAttemptsLeft(maxAttempts)) {
                        RetryLivenessFlow(
                            this,
                            ozActions,
                            dorothyActivityCallback,
                            maxAttempts,
                            { payload: DorothyResult -> getPredictPayloadCallback(payload) },
                            { value: Boolean -> dorothyActivityCallback?.onStateChanged(value) },
                            sdkKey,
                            controller = retryFlowUseCase,
                            result = errorReporter
                        ).start()
                        return
                    }
                    SingleLivenessFlow(this, ozActions, dorothyActivityCallback, errorReporter).startCapture()
                    return
                }
            }
            dorothyActivityCallback?.onFinish(
                DorothyResult.Error(ErrorCodes.MissingActions.INSTANCE.code()),
                null
            ) { finish() }
        } catch (e: Exception) {
            // Exceptions are reported unchanged; the Throwable branch below therefore catches only
            // non-Exception throwables such as Errors.
            reportError(e, null)
            finishWithUnexpectedError()
        } catch (e: Throwable) {
            reportError(null, e)
            finishWithUnexpectedError()
        }
    }

    private fun finishWithUnexpectedError() {
        // Passes the activity itself to the companion dispatcher; finishWithError casts args[0] to
        // DorothyActivity, so this argument must stay first.
        dispatch(arrayOf<Any?>(this), -771738217, 771738217, System.identityHashCode(this))
    }

    /**
     * Turns the callback-based predict request into a suspend call that resumes with the first
     * response. With no callback registered nothing resumes it, so the caller stays suspended
     * until cancelled; a second onResponse would make resume throw.
     */
    private suspend fun getPredictPayloadCallback(payload: DorothyResult): PredictResponse =
        suspendCancellableCoroutine { continuation ->
            dorothyActivityCallback?.requestPredict(payload, object : PredictResponseListener {
                override fun onResponse(response: PredictResponse) {
                    continuation.resume(response)
                }
            })
        }

    /**
     * Hides the capture spinner and any retry prompt while a prediction is pending.
     */
    fun showPredictLoading() {
        binding.loadingProgressBar.visibility = View.GONE
        binding.tryAgainLayout.visibility = View.GONE
        binding.predictLoadingLayout.visibility = View.VISIBLE
    }

    fun showTryAgainScreen(function: () -> Unit) {
        binding.predictLoadingLayout.visibility = View.GONE
        binding.tryAgainLayout.visibility = View.VISIBLE
        // Each call replaces the button's click listener, so only the most recently passed
        // function runs on tap.
        binding.tryAgainButton.setOnClickListener { function() }
    }

    /**
     * Companion fields are process-wide and shared by every instance; start writes them, the
     * activity only reads them, and a second start overwrites the first configuration.
     */
    companion object {
        private var nameBytes: ByteArray? = null
        private var keySchedule: IntArray? = null
        private var dorothyRetryColors: DorothyRetryColors? = null
        private var maxAttempts: Int = 0
        private var dorothyActivityCallback: DorothyActivityCallback? = null
        private var actions: List<String>? = null
        private lateinit var unicoStackTrace: UnicoStackTrace
        private lateinit var retryFlowUseCase: RetryFlowUseCase

        /**
         * Must stay above TRACE_CONTEXT and TRACE_SOURCE: companion initialisers run in textual
         * order, and decrypt dereferences keySchedule with !!, which would throw if it were still
         * null.
         */
        init {
            initNameBytes()
            initKeySchedule()
        }

        /**
         * The second argument caps the decrypted length; toTraceableError calls decrypt again with
         * these same lengths.
         */
        private val TRACE_CONTEXT: String = decrypt(intArrayOf(), 24).intern()
        private val TRACE_SOURCE: String = decrypt(intArrayOf(), 15).intern()
        private var sdkKey: String = ""
        private var providerUiTexts: ProviderUiTexts = ProviderUiTexts()

        fun start(
            context: Context,
            params: DorothyParams,
            callback: DorothyActivityCallback,
            retryFlowUseCase: RetryFlowUseCase,
            unicoStackTrace: UnicoStackTrace
        ) {
            // The intent carries no extras; everything travels through companion fields, which
            // must be written before startActivity.
            val intent = Intent(context, DorothyActivity::class.java)
            dorothyRetryColors = params.retryColors()
            @Suppress("UNCHECKED_CAST")
            actions = DorothyParams.dispatch(
                arrayOf<Any?>(params),
                1463351849,
                -1463351849,
                System.identityHashCode(params)
            ) as List<String>?
            dorothyActivityCallback = callback
            // A limit of 0 or below later selects the single-capture flow instead of the retry
            // flow.
            maxAttempts = params.maxAttempts()
            sdkKey = params.sdkKey()
            providerUiTexts = params.providerUiTexts()
            this.retryFlowUseCase = retryFlowUseCase
            this.unicoStackTrace = unicoStackTrace
            context.startActivity(intent)
        }

        // Selects between the error finish and the attempts check depending on the selector pair
        @JvmStatic
        fun dispatch(args: Array<Any?>, selector: Int, check: Int, value: Int): Any? {
            val notCheck = check.inv()
            val notValue = value.inv()
            val masked = (notValue or selector).inv()
            // The branch taken depends only on this arithmetic over selector, check and value;
            // args passes through untouched, and each target reads only args[0].
            return if (selector * -711 + check * 713 + ((notCheck or selector).inv() or masked) * -712 +
                ((selector or check or value).inv() or (notCheck or notValue or selector).inv()) * -712 +
                (notCheck or masked) * 712 != 1
            ) finishWithError(args) else checkAttempts(args)
        }

        private fun finishWithError(args: Array<Any?>): Any? {
            // The callback finishes the activity from its completion lambda; with no callback set,
            // onFinish is skipped and the activity stays open.
            val activity = args[0] as DorothyActivity
            dorothyActivityCallback?.onFinish(
                DorothyResult.Error(ErrorCodes.UnexpectedError.INSTANCE.code()),
                null
            ) { activity.finish() }
            return null
        }

        private fun checkAttempts(args: Array<Any?>): Any {
            // Example: 3 attempts gives true and the retry flow; 0 or a negative count gives false
            // and a single capture.
            val attempts = (args[0] as Number).toInt()
            return attempts > 0
        }

        private fun hasAttemptsLeft(attempts: Int): Boolean {
            // The count is both the argument and the value mixed into the selector check; the
            // result is cast to Boolean, so it has to come from checkAttempts.
            return dispatch(arrayOf<Any?>(attempts), -383244048, 383244049, attempts) as Boolean
        }

        private fun reportError(exception: Exception?, throwable: Throwable?) {
            // Report failures are swallowed so this never throws out of the catch blocks in
            // startLiveness; the early return only skips the throwable step, which matters only
            // when both arguments are given.
            if (exception != null) {
                try {
                    unicoStackTrace.report(toTraceableError(exception))
                } catch (e: Throwable) {
                    return
                }
            }
            if (throwable != null) {
                try {
                    // Only the throwable's message survives; its type and stack trace are replaced
                    // by those of the new Exception.
                    unicoStackTrace.report(toTraceableError(Exception(throwable.message)))
                } catch (e: Throwable) {
                    return
                }
            }
        }

        private fun toTraceableError(exception: Exception): TraceableError {
            // Recomputes the same strings as TRACE_SOURCE and TRACE_CONTEXT on every call rather
            // than reading those fields.
            val source = decrypt(intArrayOf(), 15).intern()
            val context = decrypt(intArrayOf(), 24).intern()
            val origin = StackTraceOrigin(source, context)
            return TraceableError(exception, origin)
        }

        @JvmStatic
        fun initNameBytes() {
            nameBytes = byteArrayOf()
        }

        @JvmStatic
        fun initKeySchedule() {
            keySchedule = intArrayOf()
        }

        // Rebuilds a reflective method name from the name bytes
        private fun decodeName(count: Int, offset: Int, base: Int): String {
            // Output length is 1 - 2*count, so count 0 gives one byte and count -1 gives three.
            // base seeds the first byte, and each later byte is the previous value minus the next
            // nameBytes entry, starting at index 4 - 4*offset.
            var value = base * 4 + 104
            var index = 3 - offset * 4
            val source = nameBytes
            val length = 1 - count * 2
            val bytes = ByteArray(length)
            val last = length - 1
            if (source == null) {
                value = index - last
            }
            var position = 0
            while (true) {
                // toByte keeps only the low 8 bits of the running value, so it may wrap freely.
                bytes[position] = value.toByte()
                index++
                if (position == last) {
                    break
                }
                position++
                value -= source!![index]
            }
            // Each byte maps to the char with the same unsigned value, from 0 to 255.
            return String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
        }

        // Looks up a method through the shared registry cache and invokes it, rethrowing the underlying cause
        private fun callCached(
            methodId: Int,
            classId: Int,
            classKey: Char,
            classSize: Int,
            methodName: () -> String,
            parameterTypes: Array<Class<*>>,
            args: Array<Any?>
        ): Any? {
            try {
                val cache = ReflectionRegistry.cache
                var method = cache[methodId]
                // The Method is resolved once per methodId and stored in the shared registry
                // cache, so later calls skip class loading and lookup; methodName is evaluated
                // only on a miss.
                if (method == null) {
                    method = (ReflectionRegistry.loadClass(classId, classKey, classSize) as Class<*>)
                        .getMethod(methodName(), *parameterTypes)
                    cache[methodId] = method
                }
                // Invoked with a null receiver, so the target must be a static method.
                return (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                // Reflection wraps the target's exception in InvocationTargetException; rethrowing
                // the cause surfaces the original exception to callers.
                throw e.cause ?: e
            }
        }

        /**
         * Maps every entry through a reflected static int method into a new array of the same
         * size; keySchedule itself is not modified here.
         */
        private fun expandKey(key: IntArray): IntArray = IntArray(key.size) { index ->
            callCached(
                -420434226,
                2999,
                59855.toChar(),
                45,
                { decodeName(0, 0, 0) },
                arrayOf<Class<*>>(Int::class.javaPrimitiveType!!),
                arrayOf<Any?>(key[index])
            ) as Int
        }

        // Decodes a string from 32-bit blocks with a 16-round Feistel network
        private fun decrypt(data: IntArray, length: Int): String {
            val state = FeistelState()
            val block = CharArray(4)
            val chars = CharArray(data.size * 2)
            val key = expandKey(keySchedule!!)
            state.position = 0
            // Each pass reads data[position] and data[position + 1] and writes four chars, so data
            // needs an even size. Nothing in this method advances state.position; that is left to
            // the reflected call at the end of the loop.
            while (state.position < data.size) {
                val position = state.position
                block[0] = (data[position] shr 16).toChar()
                block[1] = data[position].toChar()
                block[2] = (data[position + 1] shr 16).toChar()
                block[3] = data[position + 1].toChar()
                // Splitting into high and low 16-bit chars and recombining them rebuilds the
                // original ints, so left equals data[position] and right equals data[position +
                // 1].
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                FeistelState.flipKey(key)
                // Sixteen rounds use key[0] through key[15], and key[16] and key[17] are applied
                // after the loop, so the expanded key needs at least 18 entries.
                for (round in 0 until 16) {
                    state.left = state.left xor key[round]
                    val mixed = FeistelState.mix(state.left)
                    val next = callCached(
                        -1131739624,
                        142,
                        0.toChar(),
                        44,
                        { "" },
                        arrayOf<Class<*>>(
                            Any::class.java,
                            Int::class.javaPrimitiveType!!,
                            Any::class.java,
                            Any::class.java
                        ),
                        arrayOf<Any?>(state, mixed, state, state)
                    ) as Int
                    // Round swap: the old right becomes the new left, and the round output becomes
                    // the new right.
                    state.left = state.right
                    state.right = next
                }
                val left = state.left
                val right = state.right
                // The halves trade places here, reversing the last round's swap while the two
                // final key words are mixed in.
                val newRight = left xor key[16]
                state.right = newRight
                val newLeft = right xor key[17]
                state.left = newLeft
                block[0] = (newLeft ushr 16).toChar()
                block[1] = newLeft.toChar()
                block[2] = (newRight ushr 16).toChar()
                block[3] = newRight.toChar()
                FeistelState.flipKey(key)
                // Example: position 0 fills chars 0 to 3, and position 2 (the next pair of ints)
                // fills chars 4 to 7.
                val offset = state.position * 2
                chars[offset] = block[0]
                chars[offset + 1] = block[1]
                chars[offset + 2] = block[2]
                chars[offset + 3] = block[3]
                callCached(
                    257699308,
                    72,
                    52498.toChar(),
                    33,
                    { "" },
                    arrayOf<Class<*>>(Any::class.java, Any::class.java),
                    arrayOf<Any?>(state, state)
                )
            }
            // length trims the output: two data ints give four chars, so a length of 3 returns the
            // first three and any larger length returns all four.
            return String(chars, 0, minOf(length, chars.size))
        }
    }
}

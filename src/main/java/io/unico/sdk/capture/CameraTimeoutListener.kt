/*
 * Acts as a two-argument suspend function whose single step switches to the controller's
 * dispatcher and awaits a ShowPredictLoadingLambda block before finishing with Unit. invoke builds
 * a fresh instance through create and drives its invokeSuspend directly. The label field records
 * whether the dispatcher switch has already started, so a resumed call goes straight to
 * completion. create, invoke, launchScope and invokeSuspend each advance shared companion counters
 * whose parity picks the branch that runs, so the order of calls across all instances changes the
 * outcome. The companion also builds strings char by char through reflected helper methods and a
 * byte table.
 */
@file:Suppress("CANNOT_OVERRIDE_INVISIBLE_MEMBER", "INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package io.unico.sdk.capture

import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import java.lang.reflect.Method
import io.unico.sdk.capture.OzLivenessCaptureFlow as CaptureSessionController
import kotlin.math.sign

/**
 * The continuation receives invokeSuspend's final result, while controller is handed unchanged to
 * every instance that create makes.
 */
internal class CameraTimeoutListener(
    private val controller: CaptureSessionController,
    continuation: Continuation<in CameraTimeoutListener>?,
) : SuspendLambda(2, continuation as Continuation<Any?>?), Function2<Any?, Any?, Any?> {

    /**
     * 0 before the dispatcher switch has started and 1 after; any other value reaches the branch
     * that throws IllegalStateException.
     */
    private var label = 0

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val listener =
            CameraTimeoutListener(controller, completion as Continuation<in CameraTimeoutListener>)
        // This overwrites stateIndex even when the caller has just set it. For example, stateNext
        // 1 gives (1 + 17) % 128 = 18.
        val i = stateNext + 17
        stateIndex = i % 128
        return listener
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val i = stateIndex + 95
        stateNext = i % 128
        // p1 must be a CoroutineScope and p2 a Continuation, or the casts throw
        // ClassCastException.
        val result = launchScope(p1 as CoroutineScope, p2 as Continuation<in Unit>)
        val i2 = stateNext + 13
        stateIndex = i2 % 128
        return result
    }

    private fun launchScope(scope: CoroutineScope, continuation: Continuation<in Unit>): Any? {
        // i is computed before create runs, so create's own write to stateIndex cannot change
        // which branch is chosen here. With stateNext 1, i is 98 and even.
        val i = stateNext + 97
        stateIndex = i % 128
        val listener = create(scope, continuation) as CameraTimeoutListener
        // Only the even branch returns; the other one always ends in a NullPointerException.
        if (i % 2 == 0) {
            val result = listener.invokeSuspend(Result.success(Unit))
            val i2 = stateNext + 67
            stateIndex = i2 % 128
            // The test uses i2 itself rather than the stored remainder. For example, stateNext 95
            // gives 162, which is even, so result is returned.
            if (i2 % 2 == 0) {
                return result
            }
            throw NullPointerException()
        }
        listener.invokeSuspend(Result.success(Unit))
        throw NullPointerException()
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        val i = stateIndex + 77
        stateNext = i % 128
        // An odd sum runs the state machine, and an even sum throws NullPointerException. With
        // stateIndex 18, i is 95, which is odd.
        if (i % 2 != 0) {
            val suspended = COROUTINE_SUSPENDED
            when (label) {
                0 -> {
                    // On the first start this rethrows any failure the caller passed in.
                    result.throwOnFailure()
                    val dispatcher: CoroutineDispatcher = CaptureSessionController.dispatcher(controller)
                    val block = ShowPredictLoadingLambda(controller, null) as suspend CoroutineScope.() -> Any?
                    label = 1
                    // label is set before starting, so a later resume through this continuation
                    // takes branch 1. If the block suspends, COROUTINE_SUSPENDED goes back to the
                    // caller; if it completes at once, execution falls through to return Unit.
                    if (suspend { withContext(dispatcher, block) }.startCoroutineUninterceptedOrReturn(this) == suspended) {
                        return suspended
                    }
                }
                1 -> {
                    // On resume, a failure from the dispatched block is rethrown here; otherwise
                    // the code only advances stateNext and returns Unit.
                    result.throwOnFailure()
                    val i3 = stateIndex + 39
                    stateNext = i3 % 128
                }
                else -> {
                    val shift = MotionEvent.axisFromString("") + 840049948
                    val threadTime = SystemClock.currentThreadTimeMillis()
                    // A three-way sign of the thread CPU time, minus one. Any time of zero or more
                    // gives 0, so mask is the zero char.
                    val mask = ((if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) - 1).toChar()
                    val out = arrayOfNulls<Any>(1)
                    // The exception message is produced by decryptString, which writes it into
                    // out[0].
                    decryptString("", shift, "", mask, "", out)
                    val message = (out[0] as String).intern()
                    throw IllegalStateException(message)
                }
            }
            return Unit
        }
        COROUTINE_SUSPENDED
        throw NullPointerException()
    }

    companion object {

        /**
         * Filled by initTables when the companion loads; decodeChunk reads it as its source bytes.
         */
        private var encodedData: ByteArray? = null
        private var aNumber: Int = 0

        init {
            // encodedData and aNumber are declared above this block, so their initializers run
            // first and the values set here are kept. Declaring them below would reset the values
            // afterwards.
            initTables()
        }

        // Opaque counters; their parity picks the branch that runs.
        private var decryptIndex = 0
        private var decryptNext = 1
        private var stateIndex = 0
        private var stateNext = 1
        /**
         * keyLong, keyInt and keyChar are each XORed with KEY_MASK inside decryptString's loop,
         * and the three results are folded into every output char.
         */
        private var keyLong: Long = -2954685196313996662L
        private var keyInt = 299911272
        private var keyChar: Char = '\u4868'

        private val KEY_MASK = 0xaaee161311e04868uL.toLong()

        @JvmStatic
        fun initTables() {
            encodedData = byteArrayOf()
            aNumber = 68
        }

        // Decodes an obfuscated string with helper methods resolved by reflection.
        @JvmStatic
        private fun decryptString(
            tableSeed: String?,
            shift: Int,
            cipherText: String?,
            mask: Char,
            keySeed: String?,
            out: Array<Any?>,
        ) {
            // An even sum throws before any work is done. decryptIndex 0 gives 87, which is odd,
            // so the routine proceeds.
            val i1 = decryptIndex + 87
            decryptNext = i1 % 128
            if (i1 % 2 == 0) {
                throw NullPointerException()
            }
            // A null key, table or cipher text survives here but then hits a !! below and throws
            // NullPointerException.
            val keyChars = keySeed?.toCharArray()
            val cipherChars = cipherText?.toCharArray()
            val tableChars = if (tableSeed == null) {
                null
            } else {
                val i2 = decryptNext + 101
                decryptIndex = i2 % 128
                tableSeed.toCharArray()
            }
            val state = CipherState()
            val key = CharArray(keyChars!!.size)
            val table = CharArray(tableChars!!.size)
            System.arraycopy(keyChars, 0, key, 0, key.size)
            System.arraycopy(tableChars, 0, table, 0, table.size)
            // Only key[0] and table[2] change before the loop, so key needs at least one char and
            // table at least three, or indexing throws.
            key[0] = (key[0].code xor mask.code).toChar()
            table[2] = (table[2].code + shift).toChar()
            val length = cipherChars!!.size
            val decoded = CharArray(length)
            state.index = 0
            // Each pass writes decoded[state.index] and then moves state.index on by one, so the
            // output has exactly as many chars as cipherText.
            while (state.index < length) {
                val tableIndex: Int
                val swapIndex: Int
                val methodCache = try {
                    ReflectionCache.methodCache
                } catch (e: Throwable) {
                    // Reflection failures are unwrapped to their cause, so the caller sees the
                    // helper's own exception instead of a wrapper.
                    throw e.cause ?: e
                }
                try {
                    // Methods are cached under fixed integer keys, so a class load and getMethod
                    // happen only when a key has no entry yet.
                    var indexMethod = methodCache[1654971293]
                    if (indexMethod == null) {
                        val helperClass = ReflectionCache.loadClass(
                            1093 - (ViewConfiguration.getScrollBarSize() shr 8),
                            (13107 - TextUtils.getCapsMode("", 0, 0)).toChar(),
                            View.combineMeasuredStates(0, 0) + 101,
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeChunk(1, 0, 0, nameOut)
                        indexMethod = helperClass.getMethod(nameOut[0] as String, Any::class.java)
                        methodCache[1654971293] = indexMethod
                    }
                    // Invoked statically with state as its only argument; the Int returned picks
                    // this pass's table slot.
                    tableIndex = (indexMethod as Method).invoke(null, state) as Int
                    var swapMethod = methodCache[1611408395]
                    if (swapMethod == null) {
                        swapMethod = (ReflectionCache.loadClass(
                            Gravity.getAbsoluteGravity(0, 0) + 105,
                            ((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 35617).toChar(),
                            View.MeasureSpec.makeMeasureSpec(0, 0) + 37,
                        ) as Class<*>).getMethod("", Any::class.java)
                        methodCache[1611408395] = swapMethod
                    }
                    // swapIndex indexes both key and table, so it has to fit within the shorter of
                    // the two.
                    swapIndex = (swapMethod as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The key slot cycles through 0 to 3 via state.index % 4, so once four passes run,
                // key needs four chars. For example, pass 5 reads key[1].
                val product = key[state.index % 4].code * 32718
                val tableChar = table[tableIndex]
                try {
                    var stepMethod = methodCache[-1984982868]
                    if (stepMethod == null) {
                        val uptimeMillis = SystemClock.uptimeMillis()
                        val helperClass = ReflectionCache.loadClass(
                            1573 - uptimeMillis.sign,
                            (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar(),
                            ExpandableListView.getPackedPositionType(0L) + 50,
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeChunk(2, 0, 0, nameOut)
                        stepMethod = helperClass.getMethod(
                            nameOut[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                        )
                        methodCache[-1984982868] = stepMethod
                    }
                    (stepMethod as Method).invoke(null, state, product, tableChar.code)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val swapProduct = key[swapIndex].code * 32718
                val swapChar = table[tableIndex]
                val swapped: Char
                try {
                    var mixMethod = methodCache[-926706974]
                    if (mixMethod == null) {
                        val helperClass = ReflectionCache.loadClass(
                            412 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                            (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar(),
                            (ViewConfiguration.getWindowTouchSlop() shr 8) + 44,
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeChunk(0, 0, 0, nameOut)
                        mixMethod = helperClass.getMethod(
                            nameOut[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                        )
                        methodCache[-926706974] = mixMethod
                    }
                    swapped = (mixMethod as Method).invoke(null, swapProduct, swapChar.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Both arrays are written back at swapIndex, so later passes see the updated
                // chars.
                table[swapIndex] = swapped
                key[swapIndex] = state.value
                val keyValue = key[swapIndex]
                val position = state.index
                // Each output char is the updated key char XOR the cipher char XOR the three
                // masked constants, and toChar keeps only the low 16 bits.
                val mixed = keyValue.code.toLong() xor cipherChars[position].code.toLong() xor (keyLong xor KEY_MASK)
                decoded[position] = ((keyInt.toLong() xor KEY_MASK).toInt().toLong() xor mixed xor
                    (keyChar.code.toLong() xor KEY_MASK).toInt().toChar().code.toLong()).toInt().toChar()
                state.index = position + 1
            }
            // The finished string is handed back through out[0], not as a return value.
            out[0] = String(decoded)
        }

        // Builds a short method name from encodedData.
        @JvmStatic
        private fun decodeChunk(start: Int, block: Short, firstOffset: Short, out: Array<Any?>) {
            // With block 0, reading starts just after index 3. length is 1 - 3 * firstOffset, so
            // firstOffset 0 yields a single char.
            var sourceIndex = 3 - block * 4
            var value = start + 109
            val length = 1 - firstOffset * 3
            val source = encodedData
            val result = ByteArray(length)
            var resultIdx = 0
            // A null table only shifts the first value; the source!! below is reached only when
            // length is more than one.
            if (source == null) {
                value += sourceIndex
            }
            while (true) {
                sourceIndex++
                result[resultIdx] = value.toByte()
                if (++resultIdx == length) {
                    // This String constructor treats each byte as a char whose high byte is 0.
                    out[0] = java.lang.String(result, 0).toString()
                    return
                }
                // Each later char is the previous value plus the next source byte, a running sum
                // that starts reading at sourceIndex 4.
                value += source!![sourceIndex]
            }
        }
    }
}

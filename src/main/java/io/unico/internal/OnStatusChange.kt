/*
 * Runs a coroutine that collects the analyzer's analyses flow into a StatusChangeCollector bound
 * to the status monitor, after running a StatusChangeSuspendLambda for the monitor when collection
 * starts. The coroutine steps are written by hand on SuspendLambda. invoke casts its arguments,
 * invokeScoped builds a fresh instance through create and starts it with invokeSuspend, and the
 * label field records whether collection has begun. The companion counters callCounter and
 * callState are advanced modulo 128 on each call, and their parity picks the branch a method
 * takes. decodeString and decodeBytes build strings from the companion's chars and encodedBytes,
 * using static char transforms found by reflection and cached in ReflectionCache.methodCache.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "CANNOT_OVERRIDE_INVISIBLE_MEMBER", "UNCHECKED_CAST", "DEPRECATION")

package io.unico.internal

import android.graphics.Color
import android.media.AudioTrack
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.onStart
import io.unico.internal.LivenessAnalyzer as Analyzer
import io.unico.internal.LivenessState
import io.unico.internal.StatusChangeCollector as OnStatusChangeCollector
import io.unico.internal.StatusViewModel as StatusMonitor
import io.unico.sdk.capture.ReflectionCache

/** Coroutine body that feeds the analyzer's analyses into the status monitor. */
internal class OnStatusChange(
    private val analyzer: Analyzer,
    private val monitor: StatusMonitor,
    continuation: Continuation<in OnStatusChange>?
) : SuspendLambda(2, continuation as Continuation<Any?>?), Function2<Any?, Any?, Any?> {
    /**
     * State-machine position: 0 before collection starts and 1 once collect has been called; any
     * other value makes invokeSuspend throw IllegalStateException.
     */
    private var label = 0

    /**
     * Creates a new instance for the continuation and runs its first step at once. The parity of
     * callState + 15 picks the path. For example, callState 1 gives step 16, which is even, so
     * parity is 44 and the result of invokeSuspend is returned. That result is either Unit or
     * COROUTINE_SUSPENDED.
     */
    private fun invokeScoped(scope: CoroutineScope, continuation: Continuation<in Unit>): Any? {
        val step = callState + 15
        callCounter = step % 128
        val parity = if (step % 2 != 0) 63 else 44
        // The scope goes to create, but create does not keep it; the new instance holds only
        // analyzer, monitor and the completion continuation.
        val change = create(scope, continuation) as OnStatusChange
        if (parity == 44) {
            return change.invokeSuspend(Result.success<Any?>(Unit))
        }
        change.invokeSuspend(Result.success<Any?>(Unit))
        throw NullPointerException()
    }

    /**
     * Copies analyzer and monitor into a new instance whose completion is the caller's
     * continuation, so every run starts at label 0 instead of reusing this object's state.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val change = OnStatusChange(analyzer, monitor, completion as Continuation<in OnStatusChange>)
        val step = callCounter + 19
        callState = step % 128
        return change as Continuation<Unit>
    }

    /**
     * Entry point for a two-argument suspend lambda: p1 must be a CoroutineScope and p2 a
     * Continuation, or the casts throw ClassCastException. For example, callState 1 gives step 80,
     * so parity is 82 and the scoped call runs on the first path.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val step = callState + 79
        callCounter = step % 128
        val parity = if (step % 2 != 0) 2 else 82
        val scope = p1 as CoroutineScope
        val continuation = p2 as Continuation<in Unit>
        if (parity != 2) {
            val analyses = invokeScoped(scope, continuation)
            // Advances the counters again, and the scoped result is returned only when callState +
            // 1 is even.
            val next = callState + 1
            callCounter = next % 128
            if (next % 2 == 0) {
                return analyses
            }
            throw NullPointerException()
        }
        invokeScoped(scope, continuation)
        throw NullPointerException()
    }

    /**
     * Resumes the state machine. At label 0 it wires the flow and starts collecting. At label 1 it
     * is being resumed after collect suspended, so it only surfaces a failure and then finishes
     * with Unit.
     */
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        val step = callState + 25
        callCounter = step % 128
        val suspended = COROUTINE_SUSPENDED
        when (label) {
            0 -> {
                // A failed Result at the start ends the coroutine before any flow or collector is
                // set up.
                result.throwOnFailure()
                val flow = analyzer.analyses
                // onStart runs the StatusChangeSuspendLambda for the monitor before the first
                // analysis is emitted, so the monitor gets that start step ahead of any collected
                // value.
                val actionFlow: Flow<Any?> = flow.onStart(StatusChangeSuspendLambda(this.monitor, null) as suspend FlowCollector<LivenessState>.() -> Unit)
                // Every analysis collected from the flow is handed to this collector, which holds
                // the same monitor.
                val collector = OnStatusChangeCollector<Any?>(this.monitor)
                // label must be set before collect is called: if collect suspends and later
                // resumes this continuation, invokeSuspend must enter the label 1 branch and not
                // start a second collection.
                label = 1
                // Flow.collect called with this coroutine as its continuation
                val collect: suspend (FlowCollector<Any?>) -> Unit = actionFlow::collect
                // The suspend reference is called as a plain two-argument function with this
                // object as its continuation. A COROUTINE_SUSPENDED return means collection is
                // still running and will resume here later. Any other return means it finished at
                // once and falls through to Unit.
                if ((collect as (FlowCollector<Any?>, Continuation<Any?>) -> Any?).invoke(collector, this) == suspended) {
                    val next = callCounter + 41
                    callState = next % 128
                    if (next % 2 != 0) {
                        return suspended
                    }
                    throw NullPointerException()
                }
            }
            // After resumption the only work left is rethrowing an exception from the collection.
            1 -> result.throwOnFailure()
            else -> {
                // Any label other than 0 or 1 is an invalid resume, so a message is built with
                // decodeString and thrown as IllegalStateException.
                val words = intArrayOf()
                val out = arrayOfNulls<Any>(1)
                decodeString("", false, words, out)
                val message = (out[0] as String).intern()
                throw IllegalStateException(message)
            }
        }
        return Unit
    }

    companion object {
        /**
         * Byte source that decodeBytes adds up into method names; initKeys sets it.
         */
        private var encodedBytes: ByteArray? = null
        /**
         * Its low bits choose the byte values that decodeString passes to decodeBytes.
         */
        private var seed = 0

        /**
         * Runs when the companion is initialized, before decodeString or decodeBytes can read
         * encodedBytes or seed.
         */
        init {
            initKeys()
        }

        // Counters driving the parity checks in this class
        private var decodeCounter = 0
        /**
         * The decode counters start at 1 and 0 and are moved modulo 128; decodeState's parity
         * selects the path in the reverse loop.
         */
        private var decodeState = 1
        private var callCounter = 0
        private var callState = 1
        /**
         * Source characters for decodeString; each one is mapped through a reflective one-argument
         * transform before slicing.
         */
        private var chars: CharArray? = charArrayOf()

        @JvmStatic
        fun initKeys() {
            encodedBytes = byteArrayOf()
            seed = 147
        }

        /** Decodes a string from [chars] into out[0], using reflectively loaded char transforms. */
        private fun decodeString(
            value: String?,
            reverse: Boolean,
            longWords: IntArray,
            out: Array<Any?>
        ) {
            // When a source string is given, each of its bytes flags a position: a byte of 1 picks
            // one two-argument transform and any other value picks the other.
            val sourceBytes = value?.toByteArray(Charsets.ISO_8859_1)
            val st = DecodeStatus()
            // longWords holds, in order, the start offset into the mapped chars, the payload
            // length, an amount subtracted from each char and a left-rotation count.
            val firstOffset = longWords[0]
            val payloadLength = longWords[1]
            val loopCount = longWords[2]
            val extraInt = longWords[3]
            var base = chars
            if (base != null) {
                val length = base.size
                val mapped = CharArray(length)
                for (index in 0 until length) {
                    val c = base[index]
                    val charValue = try {
                        val args = arrayOf<Any?>(c.code)
                        val cache = ReflectionCache.methodCache
                        // Each transform method is looked up once and kept in methodCache under a
                        // fixed key, so later calls skip class loading and name building.
                        var method = cache[-487325740]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                Color.argb(0, 0, 0, 0).toChar(),
                                (android.os.Process.myPid() shr 22) + 2247,
                                Color.argb(0, 0, 0, 0) + 50
                            ) as Class<*>
                            // With seed 147, seed and 0xf is 3 and second is 0, so decodeBytes is
                            // called with 3, 0 and a loop bound of 0.
                            val first = (seed and 0xf).toByte()
                            val second = (first - 3).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(first, second, second.toInt(), name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[-487325740] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (t: Throwable) {
                        // Reflection wraps the target's exception in InvocationTargetException;
                        // rethrowing its cause surfaces the original exception, or the throwable
                        // itself when there is no cause.
                        throw t.cause ?: t
                    }
                    mapped[index] = charValue
                }
                base = mapped
            }
            var sliced = CharArray(payloadLength)
            // Takes payloadLength chars starting at firstOffset; an offset plus length past the
            // array end throws IndexOutOfBoundsException.
            System.arraycopy(base, firstOffset, sliced, 0, payloadLength)
            // With a source string, each position is transformed using its own char and the char
            // produced just before it, so every output depends on the one ahead of it.
            if (sourceBytes != null) {
                val arr = CharArray(payloadLength)
                st.i = 0
                // The first position is paired with the null char as its predecessor.
                var previous = '\u0000'
                while (true) {
                    val index = st.i
                    if (index >= payloadLength) {
                        sliced = arr
                        break
                    }
                    // sourceBytes is indexed by the same position as the payload, so it must be at
                    // least payloadLength long.
                    if (sourceBytes[index] == 1.toByte()) {
                        val current = sliced[index]
                        val charValue = try {
                            val args = arrayOf<Any?>(current.code, previous.code)
                            val cache = ReflectionCache.methodCache
                            var method = cache[-2011211297]
                            if (method == null) {
                                val classChar = (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar()
                                val maxVolume = AudioTrack.getMaxVolume()
                                val type = ReflectionCache.loadClass(
                                    classChar,
                                    1153 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                                    Color.alpha(0) + 37
                                ) as Class<*>
                                // With seed 147, seed and 0xe is 2 and second is 0.
                                val first = (seed and 0xe).toByte()
                                val second = (first - 2).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeBytes(first, second, second.toInt(), name)
                                method = type.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                cache[-2011211297] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                        arr[index] = charValue
                    } else {
                        val current = sliced[index]
                        val charValue = try {
                            val args = arrayOf<Any?>(current.code, previous.code)
                            val cache = ReflectionCache.methodCache
                            var method = cache[-1935613149]
                            if (method == null) {
                                val classChar = (37442 - View.MeasureSpec.getMode(0)).toChar()
                                val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                                val type = ReflectionCache.loadClass(
                                    classChar,
                                    1539 - (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1),
                                    65 - View.resolveSize(0, 0)
                                ) as Class<*>
                                // This lookup passes zeros for both bytes and so does not depend
                                // on seed.
                                val first = 0.toByte()
                                val second = first
                                val name = arrayOfNulls<Any>(1)
                                decodeBytes(first, second, second.toInt(), name)
                                method = type.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                cache[-1935613149] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                        arr[index] = charValue
                    }
                    // previous takes the char just written to the output, not the input char.
                    previous = arr[st.i]
                    // Nothing else in the loop changes st.i, so the loop relies on this reflective
                    // call, which gets the DecodeStatus twice, to move it forward.
                    try {
                        val args = arrayOf<Any?>(st, st)
                        val cache = ReflectionCache.methodCache
                        var method = cache[901100856]
                        if (method == null) {
                            method = (ReflectionCache.loadClass(
                                (59737 - View.resolveSize(0, 0)).toChar(),
                                Color.blue(0) + 194,
                                35 - (ViewConfiguration.getLongPressTimeout() shr 16)
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache[901100856] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                }
            }
            // A positive extraInt rotates the slice left by that many places: for example, "abcde"
            // with extraInt 2 gives pivot 3 and becomes "cdeab".
            if (extraInt > 0) {
                decodeCounter = (decodeState + 71) % 128
                val middle = sliced.copyOf()
                val pivot = payloadLength - extraInt
                System.arraycopy(
                    middle,
                    0,
                    sliced,
                    pivot,
                    extraInt
                )
                System.arraycopy(
                    middle,
                    extraInt,
                    sliced,
                    0,
                    pivot
                )
            }
            // On the odd-step path each output position takes the mirrored input char; with length
            // 4, position 0 reads index 3 and position 3 reads index 0.
            if (reverse) {
                val reversed = CharArray(payloadLength)
                var position = 0
                while (true) {
                    st.i = position
                    position = st.i
                    if (position >= payloadLength) {
                        sliced = reversed
                        break
                    }
                    val step = decodeCounter + 117
                    decodeState = step % 128
                    if (step % 2 != 0) {
                        reversed[position] = sliced[payloadLength - position - 1]
                        position++
                        continue
                    }
                    reversed[position] = sliced[payloadLength shl position shr 1]
                    position %= 0
                }
            }
            // Every char is lowered by longWords[2]; for example, 'd' with a value of 3 becomes
            // 'a'.
            if (loopCount > 0) {
                decodeState = (decodeCounter + 85) % 128
                var position = 0
                while (true) {
                    st.i = position
                    position = st.i
                    if (position >= payloadLength) {
                        break
                    }
                    sliced[position] = sliced[position] - longWords[2]
                    position++
                }
            }
            out[0] = String(sliced)
        }

        /** Builds a string from [encodedBytes] as a running sum; the result goes into out[0]. */
        private fun decodeBytes(offsetValue: Byte, intValue: Byte, loopBound: Int, out: Array<Any?>) {
            // Builds loopBound * 4 + 1 bytes. The first byte is base, and each later byte adds the
            // next encodedBytes entry to the running sum. For example, intValue 0 and loopBound 2
            // give 9 bytes that read encodedBytes indices 4 through 11.
            var index = 3 - intValue * 2
            var base = 104 - offsetValue * 2
            val resultSize = loopBound * 4 + 1
            val message = encodedBytes
            val resultArray = ByteArray(resultSize)
            // With a null encodedBytes, only a one-byte result avoids the non-null assertion,
            // because the loop returns before its first read.
            if (message == null) {
                base += index
            }
            var position = 0
            while (true) {
                val next = position + 1
                // toByte keeps only the low eight bits, so the running sum wraps around.
                resultArray[position] = base.toByte()
                index++
                if (next == resultSize) {
                    // ISO_8859_1 turns each byte into the char with the same unsigned value, so
                    // every byte value survives into the string.
                    out[0] = String(resultArray, charset = Charsets.ISO_8859_1)
                    return
                }
                base += message!![index]
                position = next
            }
        }
    }
}

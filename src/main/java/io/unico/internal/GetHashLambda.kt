// SuspendLambda is internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "CANNOT_OVERRIDE_INVISIBLE_MEMBER", "UNCHECKED_CAST", "DEPRECATION")

package io.unico.internal

import android.media.AudioTrack
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.internal.AnalysisStatus as StatusValue
import java.lang.reflect.Method
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.flow.FlowCollector
import io.unico.sdk.capture.ReflectionCache

/**
 * Builds a three-argument suspend lambda that takes a FlowCollector, a Throwable and a
 * continuation, and responds by emitting an empty map of String to AnalysisStatus to that
 * collector. invoke casts its arguments and passes them to runLambda, which creates a fresh
 * instance, stores the collector and starts invokeSuspend with a successful Unit result.
 * invokeSuspend is a resumable state machine keyed on label: label 0 emits, and label 1 finishes
 * after a suspended emit resumes. Companion counters are shared by every instance and are stepped
 * modulo 128 on each pass. An unexpected label throws an exception whose text is produced by
 * decryptString, which runs each character through reflected methods cached in
 * ReflectionCache.methods.
 */
internal class GetHashLambda(completion: Continuation<Any?>?) : SuspendLambda(3, completion), Function3<Any?, Any?, Any?, Any?> {

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        // stateIndexA and stateIndexB live in the companion, so all instances share them; % 128
        // keeps each in 0..127, for example 0 + 95 gives 95.
        val entryStep = stateIndexA + 95
        stateIndexB = entryStep % 128
        val coroutineSuspended = COROUTINE_SUSPENDED

        // label records where a resumed call continues: 0 on first entry, 1 after emit suspended
        // and resumed; no other value is ever assigned here.
        when (label) {
            0 -> {
                // getOrThrow rethrows any failure passed in before work starts.
                result.getOrThrow()
                val flowCollector = collector as FlowCollector<Any?>
                // The emitted value is an empty map, so downstream collectors receive no statuses.
                val value = emptyMap<String, StatusValue>()
                // label moves to 1 before emit is called, so that if emit suspends and later
                // resumes this object, invokeSuspend takes branch 1 instead of emitting a second
                // time.
                label = 1
                // Calls emit with this lambda as its continuation.
                val emitValue: suspend (Any?) -> Unit = flowCollector::emit
                // startCoroutineUninterceptedOrReturn runs emit on the current thread with this
                // object as its continuation; it either finishes at once, leading to return Unit,
                // or returns COROUTINE_SUSPENDED, which must reach the caller so it suspends too.
                if (emitValue.startCoroutineUninterceptedOrReturn(value, this as Continuation<Unit>) === coroutineSuspended) {
                    val suspendStep = stateIndexB + 117
                    stateIndexA = suspendStep % 128
                    if (suspendStep % 2 == 0)
                        return coroutineSuspended
                    throw NullPointerException()
                }
            }

            1 -> {
                // On resumption, an exception from emit surfaces here; otherwise the lambda
                // completes with Unit.
                result.getOrThrow()
                val resumeStep = stateIndexB + 9
                stateIndexA = resumeStep % 128
            }

            else -> {
                // The exception text is written by decryptString into a one-slot holder, using a
                // key index derived from a system value plus a constant.
                val keyIndex = (ViewConfiguration.getEdgeSlop() shr 16) + 14057
                val message = arrayOfNulls<Any>(1)
                decryptString("", keyIndex, message)
                throw IllegalStateException((message[0] as String).intern())
            }
        }

        return Unit
    }

    /**
     * Set by runLambda before invokeSuspend runs and read only in the label 0 branch.
     */
    private var collector: Any? = null
    private var label = 0

    /**
     * Wrong argument types throw ClassCastException; p2 must be a non-null Throwable, while p3 may
     * be null.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        val entryStep = stateIndexB + 101
        stateIndexA = entryStep % 128
        val mediaSet = runLambda(p1 as FlowCollector<Map<String, StatusValue>>, p2 as Throwable, p3 as Continuation<Unit>?)
        val exitStep = stateIndexA + 33
        stateIndexB = exitStep % 128
        return mediaSet
    }

    companion object {
        /**
         * Filled by init0; decodeName reads encryptedBytes as the source of its running byte sums.
         */
        private var encryptedBytes: ByteArray? = null
        private var decodeKey = 0

        private var recursionIndex = 0
        private var nextIndex = 0
        private var stateIndexA = 0
        private var stateIndexB = 0
        private var seedLong = 0L

        /**
         * init0 runs first so encryptedBytes exists before any decodeName call, and the counters
         * are then given their starting values.
         */
        init {
            init0()

            recursionIndex = 0
            nextIndex = 1
            stateIndexA = 0
            stateIndexB = 1
            seedLong = -6136419764443882404L
        }

        fun init0() {
            encryptedBytes = byteArrayOf()
            decodeKey = 132
        }

        /**
         * A new instance per call gives each invocation its own label and collector; the result is
         * either COROUTINE_SUSPENDED or Unit from invokeSuspend.
         */
        private fun runLambda(
            collector: FlowCollector<Map<String, StatusValue>>,
            e: Throwable,
            continuation: Continuation<Unit>?,
        ): Any? {
            val GetHashFabriek = GetHashLambda(continuation as Continuation<Any?>?)
            GetHashFabriek.collector = collector
            val outcome = GetHashFabriek.invokeSuspend(Result.success(Unit))
            val step = stateIndexA + 103
            stateIndexB = step % 128
            if (step % 2 != 0)
                return outcome
            val quotient = 24 / 0
            return outcome
        }

        /**
         * Two passes: first, each character code goes through a reflected transform and is mapped
         * with a seed-derived constant into longArray; then each long is narrowed to a char. Both
         * loops end only when the reflected step method moves decrypter.index past the last
         * position.
         */
        private fun decryptString(
            s: String, keyIndex: Int, os: Array<Any?>,
        ) {
            val keyChars = s.toCharArray()
            val startStep = nextIndex + 95
            recursionIndex = startStep % 128
            // CipherState carries nextKeyIndex and index between reflected calls; it is passed as
            // both object arguments.
            val decrypter = CipherState().apply { nextKeyIndex = keyIndex }
            val longArray = LongArray(keyChars.size)
            decrypter.index = 0

            // Each character goes through a transform method and a step method, both resolved by reflection.
            try {
                while (decrypter.index < keyChars.size) {
                    val position = decrypter.index
                    val step = recursionIndex + 107
                    nextIndex = step % 128
                    val c = keyChars[position]
                    // Methods are cached under fixed integer keys shared by both branches, so
                    // whichever branch runs first fills the cache for later characters.
                    val methodCache = ReflectionCache.methods

                    // The parity of step selects the final mapping: division by (seedLong -
                    // constant) on even steps, xor with (seedLong xor constant) on odd steps.
                    if (step % 2 == 0) {
                        var transform = methodCache[199106373]
                        if (transform == null) {
                            val maxVolume = AudioTrack.getMaxVolume()
                            val targetClass = ReflectionCache.loadClass(
                                (KeyEvent.getModifierMetaStateMask().toByte() + 1).toChar(),
                                (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 1837,
                                (android.os.Process.myTid() shr 22) + 44,
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, name)
                            // The transform is a static method taking an int and two objects; it
                            // is invoked with a null receiver and must return a Long.
                            transform = targetClass.getMethod(name[0] as String, Integer.TYPE, Any::class.java, Any::class.java)
                            methodCache[199106373] = transform
                        }
                        val longValue = (transform as Method).invoke(null, c.code, decrypter, decrypter) as Long
                        longArray[position] = longValue / (seedLong - 665179908739261873L)

                        var advance = methodCache[-661122706]
                        if (advance == null) {
                            val packedType = ExpandableListView.getPackedPositionType(0L).toChar()
                            val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val targetClass = ReflectionCache.loadClass(
                                packedType,
                                (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 1225,
                                29 - (KeyEvent.getMaxKeyCode() shr 16),
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(1, 0, 0, name)
                            // The step method takes two objects and is invoked only for its effect
                            // on decrypter.
                            advance = targetClass.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            methodCache[-661122706] = advance
                        }
                        (advance as Method).invoke(null, decrypter, decrypter)
                    } else {
                        var transform = methodCache[199106373]
                        if (transform == null) {
                            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                            val targetClass = ReflectionCache.loadClass(
                                (1 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)).toChar(),
                                (ViewConfiguration.getTapTimeout() shr 16) + 1838,
                                AndroidCharacter.getMirror('0').code - 4,
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, name)
                            transform = targetClass.getMethod(name[0] as String, Integer.TYPE, Any::class.java, Any::class.java)
                            methodCache[199106373] = transform
                        }
                        val longValue = (transform as Method).invoke(null, c.code, decrypter, decrypter) as Long
                        longArray[position] = longValue xor (seedLong xor 0x93b319a4c2165b1L)

                        var advance = methodCache[-661122706]
                        if (advance == null) {
                            val targetClass = ReflectionCache.loadClass(
                                ((android.os.Process.getThreadPriority(0) + 20) shr 6).toChar(),
                                1225 - (ViewConfiguration.getEdgeSlop() shr 16),
                                29 - (ViewConfiguration.getEdgeSlop() shr 16),
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(1, 0, 0, name)
                            advance = targetClass.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            methodCache[-661122706] = advance
                        }
                        (advance as Method).invoke(null, decrypter, decrypter)
                    }
                }
            } catch (cause: Throwable) {
                // Method.invoke wraps thrown exceptions in InvocationTargetException; rethrowing
                // the cause surfaces the original one, or the caught exception itself when it has
                // no cause.
                throw cause.cause ?: cause
            }

            val numArray = CharArray(keyChars.size)
            // index is reset so the second pass starts again from position 0.
            decrypter.index = 0

            try {
                while (decrypter.index < keyChars.size) {
                    // toInt().toChar() keeps only the low 16 bits of each intermediate value.
                    numArray[decrypter.index] = longArray[decrypter.index].toInt().toChar()

                    val methodCache = ReflectionCache.methods
                    var advance = methodCache[-661122706]
                    if (advance == null) {
                        val targetClass = ReflectionCache.loadClass(
                            Gravity.getAbsoluteGravity(0, 0).toChar(),
                            View.MeasureSpec.makeMeasureSpec(0, 0) + 1225,
                            TextUtils.indexOf("", '0') + 30,
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(1, 0, 0, name)
                        advance = targetClass.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methodCache[-661122706] = advance
                    }
                    (advance as Method).invoke(null, decrypter, decrypter)
                }
            } catch (cause2: Throwable) {
                throw cause2.cause ?: cause2
            }

            // The built string is returned through the holder array.
            os[0] = String(numArray)
        }

        /**
         * Builds a byte array of length * 4 + 1 bytes whose first byte is seed * 2 + 103, each
         * later byte adding the next byte of encryptedBytes from offset * 3 + 4. All calls here
         * pass length 0, so size is 1 and the loop stores one byte and returns without reading the
         * source: seed 1 gives 105.
         */
        private fun decodeName(
            seed: Byte, offset: Int, length: Byte, resultHolder: Array<Any?>,
        ) {
            var sourceIndex = offset * 3 + 4
            val size = length * 4 + 1
            var decoded = seed * 2 + 103
            val source = encryptedBytes
            val bytesToDecode = ByteArray(size)
            val lastIndex = size - 1

            var counter = 0

            // When encryptedBytes is null, the starting value is raised by lastIndex and the
            // source index moves forward by one.
            if (source == null) {
                decoded += lastIndex
                sourceIndex += 1
            }

            while (true) {
                bytesToDecode[counter] = decoded.toByte()
                if (counter == lastIndex) {
                    // This String constructor sets each char's high byte to 0, so every byte maps
                    // to the char with that low byte.
                    resultHolder[0] = java.lang.String(bytesToDecode, 0).toString()
                    return
                }

                // decoded is an Int running sum; toByte on the next pass keeps only its low 8
                // bits.
                decoded += source!![sourceIndex]
                sourceIndex += 1
                counter += 1
            }
        }
    }
}

/*
 * Builds a Flow of HashUpdate values for one BitmapSource from the HashProcessor given to the
 * constructor, in the shape of a two-argument suspend lambda. invoke casts its arguments and hands
 * them to invokeWith, which calls create to get a fresh instance holding the receiver in scope and
 * then runs that instance's invokeSuspend directly. The first resumption chains the processor's
 * flow through conflate, distinctUntilChanged, onEach, catch and flatMapConcat and returns the
 * chained flow. Every method advances the shared counters callMix and callTick modulo 128, and
 * their parity picks the branch each method takes, so the order of calls matters. decode builds
 * the message of the exception thrown when invokeSuspend runs with a label other than 0, resolving
 * its helper methods through ReflectionCache.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "CANNOT_OVERRIDE_INVISIBLE_MEMBER", "UNCHECKED_CAST")

package io.unico.internal

import android.graphics.Color
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.onEach
import imaging.BitmapSource
import io.unico.internal.AnalysisStatus
import io.unico.internal.LivenessAnalyzer as HashProcessor
import io.unico.internal.LivenessState as HashUpdate
import kotlinx.coroutines.flow.FlowCollector
import io.unico.sdk.capture.ReflectionCache

/**
 * The arity 2 handed to SuspendLambda matches Function2: the first argument is the BitmapSource
 * receiver and the second is the Continuation. The hash processor is passed on to every instance
 * made by create, so all copies work on the same processor.
 */
internal class HashFlowLambda(
    private val hash: HashProcessor,
    continuation: Continuation<in HashFlowLambda>?
) : SuspendLambda(2, continuation as Continuation<Any?>?), Function2<Any?, Any?, Any?> {

    // Receiver handed over by create() and read on the first resumption
    private var scope: Any? = null
    /**
     * Only label 0 leads to building the flow; any other value takes the IllegalStateException
     * path at the end of invokeSuspend.
     */
    private var label = 0

    /**
     * Work happens on the copy returned by create, not on this instance, so this instance's scope
     * is not the one read. invokeSuspend is called with Result.success(Unit) rather than
     * dispatched, so the Flow comes back synchronously as the return value.
     */
    private fun invokeWith(scope: BitmapSource, continuation: Continuation<in Flow<HashUpdate>>): Any? {
        val step = callMix + 45
        callTick = step % 128
        val returnsResult = step % 2 != 0
        // The cast holds because create always builds a HashFlowLambda. The receiver and the
        // continuation are stored on that copy.
        val lambda = create(scope, continuation) as HashFlowLambda
        if (returnsResult) {
            val result = lambda.invokeSuspend(Result.success(Unit))
            val next = callMix + 77
            callTick = next % 128
            if (next % 2 != 0) {
                return result
            }
            throw NullPointerException()
        }
        lambda.invokeSuspend(Result.success(Unit))
        throw NullPointerException()
    }

    /**
     * This must run before invokeSuspend, because label 0 casts scope to BitmapSource and a null
     * scope fails that cast. The completion becomes the parent continuation of the new instance.
     */
    public override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val lambda = HashFlowLambda(hash, completion as Continuation<in HashFlowLambda>)
        lambda.scope = value
        val step = callTick + 53
        callMix = step % 128
        if (step % 2 == 0) {
            return lambda as Continuation<Unit>
        }
        throw NullPointerException()
    }

    /**
     * A trace with the starting counters callMix 0 and callTick 1: step 44 is even, so this
     * returns. invokeWith then gets 89, which is odd and returns the result, and sets callTick to
     * 89. create gets 142, which is even and returns, and sets callMix to 14. invokeSuspend sets
     * callTick to 29 and gets 112, which is even and returns the flow. invokeWith finally gets
     * 189, which is odd, so the flow reaches the caller.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val step = callTick + 43
        callMix = step % 128
        val returnsResult = step % 2 == 0
        // Arguments of any other type fail these casts with ClassCastException before any counter
        // past callMix changes.
        val scope = p1 as BitmapSource
        val continuation = p2 as Continuation<in Flow<HashUpdate>>
        if (returnsResult) {
            return invokeWith(scope, continuation)
        }
        invokeWith(scope, continuation)
        throw NullPointerException()
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        val step = callMix + 15
        callTick = step % 128
        COROUTINE_SUSPENDED
        if (label == 0) {
            // A resumption carrying a failure rethrows it here, before any flow is built.
            result.throwOnFailure()
            val scope = this.scope as BitmapSource
            // Scores of the frame go to the hub; a failed analysis gives an empty map, and each
            // map is checked by the rules.
            val flow = HashProcessor.buildFlow(this.hash, scope).conflate().distinctUntilChanged().onEach(StatusCollectLambda(this.hash))
            // Upstream, conflate keeps only the newest map while the collector is busy, and
            // distinctUntilChanged drops a map equal in content to the one before it.
            // StatusCollectLambda therefore runs once per changed map. catch only covers
            // exceptions raised upstream of this point, and GetHashLambda handles them.
            val stepped = flow.catch(GetHashLambda(null) as suspend FlowCollector<Map<String, AnalysisStatus>>.(Throwable) -> Unit)
            // flatMapConcat collects each inner Flow of HashUpdate to completion before it asks
            // for the next map. A long inner flow therefore holds back later maps, which conflate
            // then thins out.
            val scoped = stepped.flatMapConcat(GetHashBlock(this.hash, scope, null) as suspend (Map<String, AnalysisStatus>) -> Flow<HashUpdate>)
            val next = callTick + 83
            callMix = next % 128
            if (next % 2 == 0) {
                return scoped
            }
            throw NullPointerException()
        }
        // The message text comes from decode. Elapsed realtime counts up from boot, so its sign
        // term is 1 once the device has run, and offset is 127.
        val nanos = SystemClock.elapsedRealtimeNanos()
        val offset = (if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1) + 126
        val out = arrayOfNulls<Any>(1)
        decode(null, offset, null, "", out)
        // intern returns the pooled instance, so equal messages share one String.
        val message = (out[0] as String).intern()
        throw IllegalStateException(message)
    }

    companion object {
        /**
         * Read only by decodeName. A null table makes decodeName derive the first byte from its
         * seeds alone.
         */
        private var nameTable: ByteArray? = null
        private var nameSeed = 0

        /**
         * Kotlin runs companion initializers in source order, so this block runs after nameTable
         * and nameSeed get their defaults. Moving it above those declarations would let the
         * defaults overwrite what initNameTable sets.
         */
        init {
            initNameTable()
        }

        /**
         * These counters are stepped modulo 128, and the parity of each sum picks a branch. They
         * live in the companion, so all instances share them.
         */
        private var decodeMix = 0
        private var decodeTick = 1
        private var callMix = 0
        private var callTick = 1
        /**
         * A substitution table. decode first remaps each char through a reflectively resolved
         * method and then indexes the remapped copy.
         */
        private var alphabet: CharArray? = charArrayOf()
        /**
         * Passed to a reflective method whose Int result is subtracted from every looked-up char.
         */
        private var alphabetKey = -448221357
        /**
         * useBytes picks the byte path. Otherwise useChars picks the char path, and with both
         * false the int path runs. With both flags true, as set here, the byte path is taken.
         */
        private var useChars = true
        private var useBytes = true

        // Decodes an obfuscated string through reflectively resolved helpers; the result goes to out[0]
        private fun decode(charSource: String?, offset: Int, intSource: IntArray?, byteSource: String?, out: Array<Any?>) {
            // ISO-8859-1 maps each char from 0 to 255 to exactly one byte, so bytes lines up index
            // for index with byteSource.
            val bytes = byteSource?.toByteArray(charset("ISO-8859-1"))
            val chars: CharArray?
            if (charSource != null) {
                val first = decodeTick + 111
                decodeMix = first % 128
                chars = charSource.toCharArray()
                val second = decodeMix + 31
                decodeTick = second % 128
            } else {
                chars = null
            }
            // Holds the index and length that the loops below read back on every pass, so an
            // outside call can move the position.
            val state = DecodeState()
            var table = alphabet
            lateinit var failure: Throwable
            // The labelled block runs once. Every successful path returns from inside it, and
            // every failure breaks out with failure set, so the code after it always throws.
            l1@ do {
                // A null table skips remapping and is then dereferenced by the decoding loops.
                if (table != null) {
                    val length = table.size
                    val mapped = CharArray(length)
                    var position = 0
                    while (position < length) {
                        val step = decodeTick + 87
                        decodeMix = step % 128
                        // Both branches resolve the same cached method under key -1903672821. On a
                        // miss, ReflectionCache loads the class, and the method is found and
                        // stored for later calls.
                        if (step % 2 != 0) {
                            val source = table[position]
                            val value: Char
                            try {
                                val args = arrayOf<Any?>(source.code)
                                val methods = ReflectionCache.methods
                                var method = methods.get(-1903672821)
                                if (method == null) {
                                    // Both branches give the same first argument: getMirror('0')
                                    // is '0' (code 48), and 48 + 5056 = 5104. Color.red(0) is 0,
                                    // and 0 + 5104 = 5104.
                                    val type = ReflectionCache.loadClass(
                                        (AndroidCharacter.getMirror('0').code + 5056).toChar(),
                                        911 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                                        TextUtils.indexOf("", "") + 36
                                    ) as Class<*>
                                    val zero: Byte = 0
                                    val one = (zero + 1).toByte()
                                    val name = arrayOfNulls<Any>(1)
                                    // With a length seed of 0, decodeName yields a one-byte name
                                    // and returns on its first pass, before it reads nameTable.
                                    decodeName(zero.toShort(), one.toShort(), (one - 1).toShort(), name)
                                    method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                    methods.put(-1903672821, method)
                                }
                                // The method is static, so the receiver is null. Any Throwable
                                // from loading, lookup or invoke ends decode through the failure
                                // path.
                                value = (method as Method).invoke(null, *args) as Char
                            } catch (e1: Throwable) {
                                failure = e1
                                break@l1
                            }
                            mapped[position] = value
                            position *= 0
                        } else {
                            val source = table[position]
                            val value: Char
                            try {
                                val args = arrayOf<Any?>(source.code)
                                val methods = ReflectionCache.methods
                                var method = methods.get(-1903672821)
                                if (method == null) {
                                    val marker = (Color.red(0) + 5104).toChar()
                                    val kind = TextUtils.lastIndexOf("", '0') + 912
                                    val complexToFloat = TypedValue.complexToFloat(0)
                                    val type = ReflectionCache.loadClass(
                                        marker, kind,
                                        36 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)
                                    ) as Class<*>
                                    val zero: Byte = 0
                                    val one = (zero + 1).toByte()
                                    val name = arrayOfNulls<Any>(1)
                                    decodeName(zero.toShort(), one.toShort(), (one - 1).toShort(), name)
                                    method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                    methods.put(-1903672821, method)
                                }
                                value = (method as Method).invoke(null, *args) as Char
                            } catch (e1: Throwable) {
                                failure = e1
                                break@l1
                            }
                            mapped[position] = value
                            position++
                        }
                    }
                    // Only the local copy is remapped; alphabet itself keeps its contents across
                    // calls.
                    table = mapped
                }
                val key: Int
                try {
                    val args = arrayOf<Any?>(alphabetKey)
                    val methods = ReflectionCache.methods
                    var method = methods.get(821754110)
                    if (method == null) {
                        val marker = View.combineMeasuredStates(0, 0).toChar()
                        val kind = TextUtils.indexOf("", "") + 229
                        val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                        method = (ReflectionCache.loadClass(
                            marker, kind,
                            (if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 35
                        ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                        methods.put(821754110, method)
                    }
                    // The key is fetched once per decode call and is used for every char.
                    key = (method as Method).invoke(null, *args) as Int
                } catch (e1: Throwable) {
                    failure = e1
                    break@l1
                }
                if (!useBytes) {
                    if (useChars) {
                        // Source chars are read from the end: with a length of 4, index 0 reads
                        // element 3. Each code minus offset picks a table entry, and key is
                        // subtracted from that entry.
                        state.length = chars!!.size
                        val decoded = CharArray(state.length)
                        state.index = 0
                        while (true) {
                            val index = state.index
                            var last = state.length
                            if (index >= last) {
                                out[0] = String(decoded)
                                return
                            }
                            last--
                            decoded[index] = (table!![chars[last - index].code - offset].code - key).toChar()
                            // The same state object is passed as both arguments. The loop rereads
                            // state.index on each pass and does not step it itself, so the loop
                            // ends only when this call moves the index to length.
                            try {
                                val args = arrayOfNulls<Any>(2)
                                args[1] = state
                                args[0] = state
                                val methods = ReflectionCache.methods
                                var method = methods.get(-1784288645)
                                if (method == null) {
                                    val actionTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                                    val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                                    val type = ReflectionCache.loadClass(
                                        ((if (actionTimeout < 0L) -1 else if (actionTimeout == 0L) 0 else 1) - 1).toChar(),
                                        2479 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
                                        View.MeasureSpec.makeMeasureSpec(0, 0) + 34
                                    ) as Class<*>
                                    val zero: Byte = 0
                                    val same = zero
                                    val name = arrayOfNulls<Any>(1)
                                    decodeName(zero.toShort(), same.toShort(), same.toShort(), name)
                                    method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                    methods.put(-1784288645, method)
                                }
                                (method as Method).invoke(null, *args)
                            } catch (e1: Throwable) {
                                failure = e1
                                break@l1
                            }
                        }
                    }
                    // Same lookup and reversal as the char path, but this loop writes index back
                    // to state itself and makes no reflective call.
                    state.length = intSource!!.size
                    val decoded = CharArray(state.length)
                    state.index = 0
                    while (true) {
                        var index = state.index
                        var last = state.length
                        if (index >= last) {
                            out[0] = String(decoded)
                            return
                        }
                        val tick = decodeTick
                        val mixed = tick + 87
                        decodeMix = mixed % 128
                        last--
                        decoded[index] = (table!![intSource[last - index] - offset].code - key).toChar()
                        index++
                        state.index = index
                        val remixed = tick + 75
                        decodeMix = remixed % 128
                    }
                }
                // The parity of decodeMix + 95 picks the branch for each char.
                state.length = bytes!!.size
                val decoded = CharArray(state.length)
                state.index = 0
                while (true) {
                    val index = state.index
                    var last = state.length
                    if (index >= last) {
                        out[0] = String(decoded)
                        return
                    }
                    val step = decodeMix + 95
                    decodeTick = step % 128
                    if (step % 2 == 0) {
                        last += 0
                        decoded[index] = (table!![bytes[last / index].toInt() shr offset].code % key).toChar()
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = state
                            args[0] = state
                            val methods = ReflectionCache.methods
                            var method = methods.get(-1784288645)
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    (ViewConfiguration.getFadingEdgeLength() shr 16).toChar(),
                                    2479 - (ViewConfiguration.getTapTimeout() shr 16),
                                    33 - TextUtils.indexOf("", '0', 0)
                                ) as Class<*>
                                val zero: Byte = 0
                                val same = zero
                                val name = arrayOfNulls<Any>(1)
                                decodeName(zero.toShort(), same.toShort(), same.toShort(), name)
                                method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                methods.put(-1784288645, method)
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e1: Throwable) {
                            failure = e1
                            break@l1
                        }
                    } else {
                        last--
                        decoded[index] = (table!![bytes[last - index] + offset].code - key).toChar()
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = state
                            args[0] = state
                            val methods = ReflectionCache.methods
                            var method = methods.get(-1784288645)
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    Color.alpha(0).toChar(),
                                    (ViewConfiguration.getDoubleTapTimeout() shr 16) + 2479,
                                    33 - TextUtils.lastIndexOf("", '0', 0, 0)
                                ) as Class<*>
                                val zero: Byte = 0
                                val same = zero
                                val name = arrayOfNulls<Any>(1)
                                decodeName(zero.toShort(), same.toShort(), same.toShort(), name)
                                method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                methods.put(-1784288645, method)
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e1: Throwable) {
                            failure = e1
                            break@l1
                        }
                    }
                }
            } while (false)
            // Reflective failures surface with their original cause
            val cause = failure.cause
            if (cause != null) {
                throw cause
            }
            throw failure
        }

        // Builds a short method name from the seeds and nameTable; the result goes to out[0]
        private fun decodeName(lengthSeed: Short, valueSeed: Short, indexSeed: Short, out: Array<Any?>) {
            // The length is 1 - 3 * lengthSeed, so a seed of 0 gives 1 and a seed of -1 gives 4.
            // Each byte after the first subtracts the table entry at the next index.
            val length = 1 - lengthSeed * 3
            var index = 3 - indexSeed * 2
            var value = valueSeed * 2 + 107
            val table = nameTable
            val decoded = ByteArray(length)
            val last = length - 1
            var position: Int
            if (table == null) {
                value = last + -index
                position = 0
            } else {
                position = 0
            }
            while (true) {
                index++
                decoded[position] = value.toByte()
                if (position == last) {
                    out[0] = String(decoded, Charsets.ISO_8859_1)
                    return
                }
                position++
                value += -table!![index]
            }
        }

        @JvmStatic
        fun initNameTable() {
            nameTable = byteArrayOf()
            nameSeed = 135
        }
    }
}

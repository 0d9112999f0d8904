/*
 * Runs as a two-argument suspend lambda that starts the capture flow of the held controller and
 * shows a try-again screen on the returned DorothyActivity, wired to a TryAgainCallback holding
 * the same controller. invoke casts its arguments to a scope and a continuation, and invokeInScope
 * builds a fresh instance through create and drives invokeSuspend with a successful Unit result.
 * invokeSuspend does the capture work when callIndex is 0; other labels raise an
 * IllegalStateException whose message comes from decryptString. The companion holds counters and
 * encoded data shared by every instance, and the two decoders find their helper methods by
 * reflection and keep them in ReflectionCache.methodCache under fixed integer keys.
 */
@file:Suppress("CANNOT_OVERRIDE_INVISIBLE_MEMBER", "INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST", "DEPRECATION")

package io.unico.sdk.capture

import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import io.unico.liveness.dorothy.presentation.DorothyActivity

import java.lang.reflect.Method
import io.unico.sdk.capture.OzLivenessCaptureFlow as CaptureController

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.throwOnFailure

import kotlinx.coroutines.CoroutineScope

// Extends the coroutine runtime's internal SuspendLambda directly, hence the file-level suppressions.
@Suppress("SpellCheckingInspection")
internal class ShortcutLaunchLambda(private val event: CaptureController,
    continuation: Continuation<in ShortcutLaunchLambda>?) : SuspendLambda(2, continuation as Continuation<Any?>?),
    Function2<Any?, Any?, Any?> {
    /**
     * Resume label read by invokeSuspend: 0 runs the capture step, and any other value leads to
     * the IllegalStateException branch.
     */
    private var callIndex: Int = 0

    /**
     * Runs the lambda body outside the coroutine machinery. It makes a new instance through
     * create, bound to the same event and the given continuation, and calls invokeSuspend on it
     * directly, so the returned value is whatever invokeSuspend returns (Unit on the capture
     * path).
     */
    private fun invokeInScope(scope: CoroutineScope?, continuation: Continuation<in Unit>): Any? {
        // Each counter update is taken modulo 128, so the stored counter stays in 0..127; with
        // flowCounterB at its initial 1 this stores 70.
        val counter = flowCounterB + 69
        flowCounterA = counter % 128
        // create returns the instance typed as Continuation<Unit>, so it is cast back to reach
        // invokeSuspend; create never reads the scope argument.
        val value = (create(scope, continuation) as ShortcutLaunchLambda).invokeSuspend(Result.success(Unit))
        val next = flowCounterB + 23
        flowCounterA = next % 128
        if (next % 2 == 0) {
            return value
        }
        throw NullPointerException()
    }

    /**
     * Copies event into a new instance whose completion is the given continuation; the value
     * parameter is not read. With flowCounterB at its initial 1, counter is 94 and even, so the
     * new lambda is returned.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val lambda = ShortcutLaunchLambda(event, completion as Continuation<in ShortcutLaunchLambda>)
        val counter = flowCounterB + 93
        flowCounterA = counter % 128
        if (counter % 2 == 0) {
            return lambda as Continuation<Unit>
        }
        throw NullPointerException()
    }

    /**
     * Function2 entry used by coroutine builders. p1 is cast to a nullable scope, so null passes,
     * while p2 must be a Continuation or the cast fails here.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val counter = flowCounterA + 109
        // From the initial flowCounterA of 0 this sets flowCounterB to 109.
        flowCounterB = counter % 128
        val value = invokeInScope(p1 as CoroutineScope?, p2 as Continuation<in Unit>)
        val next = flowCounterB + 91
        flowCounterA = next % 128
        return value
    }

    /**
     * Body of the state machine. A failed result is rethrown before any work starts.
     */
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        val counter = flowCounterA + 71
        flowCounterB = counter % 128
        // With flowCounterA at its initial 0, counter is 71 and odd, so this branch runs.
        if (counter % 2 != 0) {
            COROUTINE_SUSPENDED
            val label = callIndex
            if (label == 0) {
                // Rethrows the exception carried by a failed Result, so a failed resume never
                // starts the capture flow.
                result.throwOnFailure()
                // start returns the activity the screen is shown on, and the callback receives the
                // same controller instance that start was given.
                val activity: DorothyActivity = CaptureController.start(this.event)
                val event = this.event
                activity.showTryAgainScreen(TryAgainCallback(event))
                val unit = Unit
                val next = flowCounterB + 67
                flowCounterA = next % 128
                if (next % 2 == 0) {
                    // Returning a value other than COROUTINE_SUSPENDED tells the coroutine
                    // machinery the lambda finished without suspending.
                    return unit
                }
                throw NullPointerException()
            }
            val encoded = intArrayOf()
            val length = 47 - ExpandableListView.getPackedPositionType(0L)
            val out = arrayOfNulls<Any>(1)
            // decryptString writes its decoded text into out[0]; the string is interned before it
            // becomes the exception message.
            decryptString(encoded, length, out)
            val message = (out[0] as String).intern()
            throw IllegalStateException(message)
        }
        COROUTINE_SUSPENDED
        throw NullPointerException()
    }

    companion object {
        /**
         * Byte source for decodeName, which reads it as a series of deltas.
         */
        private var encodedData: ByteArray? = null
        private var encodedSeed: Int = 0

        // Counters that steer the branch choices of the string decoder and of the coroutine entry points.
        private var decodeCounterA: Int = 0
        private var decodeCounterB: Int = 0
        private var flowCounterA: Int = 0
        private var flowCounterB: Int = 0
        /**
         * Key ints for decryptString; its length sets the number of round keys.
         */
        private var encodedInts: IntArray? = null

        /**
         * initEncodedData runs first, then the counters start at 0 and 1 and the key array is set
         * to an empty array.
         */
        init {
            initEncodedData()
            decodeCounterA = 0
            decodeCounterB = 1
            flowCounterA = 0
            flowCounterB = 1
            encodedInts = intArrayOf()
        }

        // Decodes pairs of ints through a 16-round Feistel network keyed by encodedInts; the string lands in out[0].
        private fun decryptString(input: IntArray, length: Int, out: Array<Any?>) {
            // Holds the two 32-bit halves and the block index, and is passed to the reflective
            // helpers together with the values they work on.
            val state = CipherState()
            val block = CharArray(4)
            // Each block takes two input ints and yields four chars, so the output needs two chars
            // per int.
            val output = CharArray(input.size * 2)
            var keys = encodedInts
            if (keys != null) {
                val size = keys.size
                val mapped = IntArray(size)
                // Each key int is mapped through a reflected static method taking an int and
                // returning an Int; the method is resolved once and then reused from the cache.
                for (i in 0 until size) {
                    val item = keys[i]
                    val value: Int
                    try {
                        val args = arrayOf<Any?>(item)
                        val cache = ReflectionCache.methodCache
                        var method = cache[-420434226]
                        if (method == null) {
                            // The class is loaded through ReflectionCache.loadClass with three
                            // arguments computed from platform calls on empty or zero inputs, and
                            // the method name comes from decodeName.
                            val type = ReflectionCache.loadClass(TextUtils.indexOf("", '0')
                                    + 3000, (TextUtils.getOffsetAfter("", 0) + 59855).toChar(),
                                    45 - (ViewConfiguration.getFadingEdgeLength() shr 16)) as Class<*>
                            val b: Byte = -1
                            val b1 = (b + 1).toByte()
                            val names = arrayOfNulls<Any>(1)
                            decodeName(b.toShort(), b1.toInt(), b1, names)
                            method = type.getMethod(names[0] as String, Int::class.javaPrimitiveType)
                            cache[-420434226] = method
                        }
                        value = (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        // Unwraps the InvocationTargetException from reflection so the caller sees
                        // the helper's own exception, or rethrows it unchanged when it has no
                        // cause.
                        throw e.cause ?: e
                    }
                    mapped[i] = value
                }
                keys = mapped
            }
            // A null encodedInts fails here, because only its non-null case was mapped above.
            val size = keys!!.size
            val roundKeys = IntArray(size)
            var source = encodedInts
            if (source != null) {
                val counter = decodeCounterA + 27
                decodeCounterB = counter % 128
                val copy: IntArray
                var index: Int
                val count: Int
                // The starting index follows counter parity: from the initial decodeCounterA of 0,
                // counter is 27 and odd, so mapping starts at 0; an even counter leaves copy[0] as
                // 0.
                if (counter % 2 != 0) {
                    count = source.size
                    copy = IntArray(count)
                    index = 0
                } else {
                    count = source.size
                    copy = IntArray(count)
                    index = 1
                }
                while (index < count) {
                    val step = decodeCounterB + 61
                    decodeCounterA = step % 128
                    val item = source[index]
                    val value: Int
                    try {
                        val args = arrayOf<Any?>(item)
                        val cache = ReflectionCache.methodCache
                        var method = cache[-420434226]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(TextUtils.indexOf("", '0')
                                    + 3000, (59903 - AndroidCharacter.getMirror('0').code).toChar(),
                                    45 - ExpandableListView.getPackedPositionType(0L)) as Class<*>
                            val b: Byte = -1
                            val b1 = (b + 1).toByte()
                            val names = arrayOfNulls<Any>(1)
                            decodeName(b.toShort(), b1.toInt(), b1, names)
                            method = type.getMethod(names[0] as String, Int::class.javaPrimitiveType)
                            cache[-420434226] = method
                        }
                        value = (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    copy[index] = value
                    index++
                }
                source = copy
            }
            // The round loop below reads roundKeys[0] through roundKeys[17], so the key array must
            // hold at least 18 ints.
            System.arraycopy(source, 0, roundKeys, 0, size)
            state.index = 0
            // The loop stops when state.index reaches input.size. state.index is not changed
            // directly here; the state is handed to the helper called at the end of each block.
            while (true) {
                var position = state.index
                if (position < input.size) {
                    val counter = decodeCounterB + 103
                    decodeCounterA = counter % 128
                    val word = input[position]
                    val c = (word shr 16).toChar()
                    block[0] = c
                    val c1 = word.toChar()
                    block[1] = c1
                    // Each block reads input[position + 1], so input must hold an even number of
                    // ints.
                    val c2 = (input[position + 1] shr 16).toChar()
                    block[2] = c2
                    position++
                    val c3 = input[position].toChar()
                    block[3] = c3
                    // Putting the two chars back together rebuilds the original int, so left
                    // equals input[position] and right equals the next int; for example,
                    // 0x00410042 yields chars 0x0041 and 0x0042 and left 0x00410042.
                    state.left = (c.code shl 16) + c1.code
                    state.right = (c2.code shl 16) + c3.code
                    // transformKey runs on roundKeys before the rounds and again after the block
                    // is written out, so each block sees the keys as those two calls leave them.
                    CipherState.transformKey(roundKeys)
                    var round = 0
                    while (round < 16) {
                        val roundCounter = decodeCounterA + 103
                        decodeCounterB = roundCounter % 128
                        if (roundCounter % 2 == 0) {
                            state.left = state.left xor roundKeys[round]
                            val mixed = CipherState.mix(state.left)
                            val value: Int
                            try {
                                val args = arrayOfNulls<Any>(4)
                                args[3] = state
                                args[2] = state
                                args[1] = mixed
                                args[0] = state
                                val cache = ReflectionCache.methodCache
                                var method = cache[-1131739624]
                                if (method == null) {
                                    method = (ReflectionCache.loadClass(142
                                            - TextUtils.getCapsMode("", 0, 0),
                                            (ViewConfiguration.getTapTimeout() shr 16).toChar(),
                                            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 44) as Class<*>)
                                            .getMethod("", Any::class.java, Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                                    cache[-1131739624] = method
                                }
                                value = (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            state.left = state.right
                            state.right = value
                            round += 84
                            continue
                        }
                        // Feistel step: left is XORed with the round key, passed through
                        // CipherState.mix, and combined by the reflected helper into the new
                        // right, while the old right becomes the new left.
                        state.left = state.left xor roundKeys[round]
                        val mixed = CipherState.mix(state.left)
                        val value: Int
                        try {
                            val args = arrayOfNulls<Any>(4)
                            args[3] = state
                            args[2] = state
                            args[1] = mixed
                            args[0] = state
                            val cache = ReflectionCache.methodCache
                            var method = cache[-1131739624]
                            if (method == null) {
                                val mode = View.MeasureSpec.getMode(0) + 142
                                val tone = (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar()
                                val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                                method = (ReflectionCache.loadClass(mode, tone,
                                        44
                                        - (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1)) as Class<*>)
                                        .getMethod("", Any::class.java, Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                                cache[-1131739624] = method
                            }
                            value = (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        state.left = state.right
                        state.right = value
                        round++
                    }
                    // After the rounds, the halves swap and are whitened with the last two keys:
                    // right becomes left XOR roundKeys[16], and left becomes right XOR
                    // roundKeys[17].
                    val left = state.left
                    val right = state.right
                    val newRight = left xor roundKeys[16]
                    state.right = newRight
                    val newLeft = right xor roundKeys[17]
                    state.left = newLeft
                    // Splits the halves back into 16-bit chars; ushr avoids sign fill in the high
                    // half.
                    block[0] = (newLeft ushr 16).toChar()
                    block[1] = newLeft.toChar()
                    block[2] = (newRight ushr 16).toChar()
                    block[3] = newRight.toChar()
                    CipherState.transformKey(roundKeys)
                    val offset = state.index
                    // Output chars start at twice the block's int index, so the block at ints 2
                    // and 3 fills chars 4 through 7 and the blocks stay contiguous.
                    output[offset * 2] = block[0]
                    output[offset * 2 + 1] = block[1]
                    output[offset * 2 + 2] = block[2]
                    output[offset * 2 + 3] = block[3]
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = state
                        args[0] = state
                        val cache = ReflectionCache.methodCache
                        var method = cache[257699308]
                        if (method == null) {
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            method = (ReflectionCache.loadClass((if (degrees
                                    > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 72,
                                    (TextUtils.getOffsetBefore("", 0) + 52498).toChar(),
                                    33 - (ViewConfiguration.getLongPressTimeout() shr 16)) as Class<*>)
                                    .getMethod("", Any::class.java, Any::class.java)
                            cache[257699308] = method
                        }
                        (method as Method).invoke(null, *args)
                        continue
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // Only the first length chars become the string, which drops the padding in the
                // last block; a length larger than output.size throws an
                // IndexOutOfBoundsException.
                out[0] = String(output, 0, length)
                return
            }
        }

        /**
         * Builds a byte string whose first byte is seed * 4 + 104 and whose later bytes each
         * subtract the next encodedData byte from the previous value. The length is 1 - 3 * count,
         * so count 0 gives one byte and count -1 gives four.
         */
        private fun decodeName(start: Short, count: Int, seed: Byte, out: Array<Any?>) {
            var index = start + 4
            var value = seed * 4 + 104
            val length = 1 - count * 3
            val data = encodedData
            val bytes = ByteArray(length)
            val last = length - 1
            var position: Int
            // When encodedData is null, the start value is shifted by the index. Only a one-byte
            // result avoids reading data afterwards.
            if (data == null) {
                position = 0
                value = -index + value
            } else {
                position = 0
            }
            while (true) {
                bytes[position] = value.toByte()
                val next = position + 1
                if (position == last) {
                    // The deprecated String(bytes, hibyte) constructor with hibyte 0 maps each
                    // byte to the char of its unsigned value, 0 to 255.
                    out[0] = java.lang.String(bytes, 0).toString()
                    return
                }
                // index rises before each read, so the first delta comes from data[start + 5].
                index++
                val delta = data!![index]
                position = next
                value = -delta + value
            }
        }

        /**
         * JvmStatic exposes it as a static method, and the companion's init calls it before
         * anything else.
         */
        @JvmStatic
        fun initEncodedData() {
            encodedData = byteArrayOf()
            encodedSeed = 37
        }
    }
}

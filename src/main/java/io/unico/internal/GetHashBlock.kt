/*
 * Wraps a two-argument suspend lambda that turns a map of StatusEntry values into a Flow of
 * HashResult by passing it to HashCalculator.createHashFlow, along with the captured
 * HashCalculator and a bitmap read from the BitmapSource. Calls enter through invoke, which casts
 * its arguments and passes them through invokeTyped to create. create builds a fresh instance
 * holding the map, and invokeSuspend then runs on that instance. Each of these four steps advances
 * the shared companion counters stateCounterA and stateCounterB and checks their parity, so the
 * steps must run in this order. The companion also holds the tables and counters used by
 * decodeString and decodeChars, which build message and method-name strings for reflective lookups
 * through ReflectionCache.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "CANNOT_OVERRIDE_INVISIBLE_MEMBER", "UNCHECKED_CAST")

package io.unico.internal

import android.graphics.Bitmap
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import imaging.BitmapSource
import io.unico.internal.AnalysisStatus as StatusEntry
import io.unico.internal.LivenessAnalyzer as HashCalculator
import io.unico.internal.LivenessState as HashResult
import java.lang.reflect.Method
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.throwOnFailure
import kotlinx.coroutines.flow.Flow
import io.unico.sdk.capture.ReflectionCache

/**
 * hashRef and requestRef are fixed at construction, and create copies them into every new
 * instance. The SuspendLambda arity of 2 matches the map and continuation that invoke receives.
 */
internal class GetHashBlock constructor(
    private var hashRef: HashCalculator,
    private var requestRef: BitmapSource,
    continuation: Continuation<in GetHashBlock>?
) : SuspendLambda(2, continuation as Continuation<Any?>?), Function2<Any?, Any?, Any?> {

    /**
     * Read only by invokeSuspend. An instance made by create starts at 0, which selects the branch
     * that builds the flow; any other value ends in an IllegalStateException.
     */
    private var mediaIndex: Int = 0
    /**
     * create sets this to the map passed to invoke, and invokeSuspend casts it back to Map<String,
     * StatusEntry>. A non-Map value fails there with ClassCastException.
     */
    private var analysesValue: Any? = null

    private fun invokeTyped(
        map: Map<String, StatusEntry>,
        continuation: Continuation<Flow<HashResult>>
    ): Any? {
        val counter = stateCounterA + 17
        stateCounterB = counter % 128
        // On entry to invoke, stateCounterB is odd, so stateCounterA is even here and counter is
        // odd, which makes trap 52 and the later check pass. Starting from stateCounterB = 1,
        // invoke sets stateCounterA to 72, so counter here is 89.
        val trap = if (counter % 2 == 0) 62 else 52
        // invokeSuspend is started directly with a success result and never suspends, so its
        // return value is the Flow itself or an exception is thrown.
        val result = (create(map, continuation) as GetHashBlock).invokeSuspend(Result.success(Unit))
        if (trap != 52) {
            // opaque predicate: divides by zero on the unexpected parity
            4 / 0
        }
        return result
    }

    /**
     * Each call yields a new instance, so one GetHashBlock can be invoked repeatedly without runs
     * sharing analysesValue. In normal order stateCounterB is odd here (89 + 63 = 152), so counter
     * is even and stateCounterA leaves even (24), as invokeSuspend needs.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val block = GetHashBlock(hashRef, requestRef, completion as Continuation<in GetHashBlock>)
        block.analysesValue = value
        val counter = stateCounterB + 63
        stateCounterA = counter % 128
        if (counter % 2 != 0) {
            // opaque predicate: divides by zero on the unexpected parity
            4 / 0
        }
        return block as Continuation<Unit>
    }

    /**
     * This is the entry used when the lambda is called as Function2. stateCounterB starts at 1, so
     * counter is 72, which is even, trap becomes 53 and nothing is thrown. The casts are unchecked
     * beyond the raw Map and Continuation types.
     */
    override fun invoke(map: Any?, continuation: Any?): Any? {
        val counter = stateCounterB + 71
        stateCounterA = counter % 128
        val trap = if (counter % 2 != 0) 20 else 53
        val result = invokeTyped(
            map as Map<String, StatusEntry>,
            continuation as Continuation<Flow<HashResult>>
        )
        if (trap != 53) {
            // opaque predicate: divides by zero on the unexpected parity
            4 / 0
        }
        return result
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        val counter = stateCounterA + 111
        stateCounterB = counter % 128
        // create left stateCounterA even, so counter is odd; on the first call it is 24 + 111 =
        // 135. An even counter skips straight to the NullPointerException at the end.
        if (counter % 2 != 0) {
            if (mediaIndex == 0) {
                // invokeTyped passes Result.success(Unit), so this throws only when some other
                // caller resumes the coroutine with a failure.
                result.throwOnFailure()
                val map = analysesValue as Map<String, StatusEntry>
                val hash = hashRef
                // The bitmap is fetched when the lambda runs, not when it is constructed, so each
                // invocation uses what requestRef returns at that moment.
                val bitmap: Bitmap = requestRef.getBitmap()
                val flow = HashCalculator.createHashFlow(hash, map, bitmap)
                val next = stateCounterA + 87
                // This sets stateCounterB to stateCounterA + 87, which is odd because
                // stateCounterA is even (24 + 87 = 111). The next call to invoke relies on that
                // odd value.
                stateCounterB = next % 128
                return flow
            }
            val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
            // xorKey is 1 minus the sign of the zoom timeout: 0 for a positive timeout, 1 for zero
            // and 2 for a negative one.
            val xorKey = (1 - (if (zoomTimeout < 0L) -1 else if (zoomTimeout == 0L) 0 else 1)).toByte()
            // shr 16 drops the low 16 bits, so a fade duration below 65536 contributes nothing and
            // lengthSeed is -64. The other shifted system values behave the same way.
            val lengthSeed = -64 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
            val startIndex = -738663818 - (ViewConfiguration.getWindowTouchSlop() shr 8)
            // combineMeasuredStates ORs its two arguments, so with zeros seed is exactly 6821837.
            val seed = 6821837 - View.combineMeasuredStates(0, 0)
            val shift = (ViewConfiguration.getKeyRepeatDelay() shr 16).toShort()
            val out = arrayOfNulls<Any>(1)
            decodeString(xorKey, lengthSeed, startIndex, seed, shift, out)
            // decodeString writes its result into out[0], and the interned string becomes the
            // exception message.
            throw IllegalStateException((out[0] as String).intern())
        }
        // This is reached only when counter is even.
        throw NullPointerException()
    }

    companion object {
        /**
         * Every stored key and table entry is XORed with this mask as a Long and then narrowed
         * with toInt, toByte or toShort before use.
         */
        private const val XOR_MASK = -0x1a7cc1810e889204L

        /**
         * decodeChars reads this only after writing its first byte, so a one-byte result never
         * touches it.
         */
        private var encodedKeyBytes: ByteArray? = null
        private var keyOffset: Int = 0
        private var shortArray: ShortArray? = null
        private var tokenIndexA: Int = 0
        private var tokenIndexB: Int = 0
        /**
         * stateCounterA and stateCounterB are shared by all instances and calls. The parity checks
         * hold as long as stateCounterB is odd each time invoke is entered.
         */
        private var stateCounterA: Int = 0
        private var stateCounterB: Int = 0
        private var keyMediaSet: Int = 0
        private var keyFolderMeta: Int = 0
        private var folderId: Int = 0
        /**
         * While this is non-null, decodeString takes its byte paths and never reads shortArray.
         */
        private var runBytes: ByteArray? = null

        /**
         * initKeys runs first, and then the counters are fixed. stateCounterB must start odd (1)
         * for the parity chain that begins in invoke.
         */
        init {
            initKeys()
            tokenIndexA = 0
            tokenIndexB = 1
            stateCounterA = 0
            stateCounterB = 1
            keyMediaSet = -579833738
            keyFolderMeta = -243831357
            folderId = 249595242
            runBytes = byteArrayOf()
        }

        fun initKeys() {
            encodedKeyBytes = byteArrayOf()
            keyOffset = 90
        }

        // Decodes an obfuscated string; helper methods are looked up reflectively and cached.
        private fun decodeString(
            xorKey: Byte,
            lengthSeed: Int,
            startIndex: Int,
            seed: Int,
            shift: Short,
            out: Array<Any?>
        ) {
            // DecodeState carries index, count and the current and previous characters between the
            // reflective helper and the loop below.
            val state = DecodeState()
            val builder = StringBuilder()
            val folderMeta = keyFolderMeta
            // length comes from a reflective helper called with lengthSeed and keyFolderMeta. The
            // Method is cached in ReflectionCache.methods under a fixed integer key, so the class
            // load and name lookup happen only on the first miss.
            var length: Int = try {
                val methods = ReflectionCache.methods
                var method = methods.get(-2063850973)
                if (method == null) {
                    val cls = ReflectionCache.loadClass(
                        ((ViewConfiguration.getLongPressTimeout() shr 16) + 46516).toChar(),
                        2441 - TextUtils.getCapsMode("", 0, 0),
                        View.resolveSizeAndState(0, 0, 0) + 38
                    ) as Class<*>
                    val nameSeed: Byte = 0
                    val nameOut = arrayOfNulls<Any>(1)
                    // Both seeds are 0, so decodeChars returns a one-character method name.
                    decodeChars(nameSeed, nameSeed, (nameSeed.toInt() or 0xe).toByte().toInt(), nameOut)
                    method = cls.getMethod(nameOut[0] as String, Integer.TYPE, Integer.TYPE)
                    methods.put(-2063850973, method)
                }
                (method as Method).invoke(null, lengthSeed, folderMeta) as Int
            } catch (e: Throwable) {
                // Method.invoke wraps the helper's exceptions in InvocationTargetException;
                // rethrowing the cause surfaces the original exception, while lookup failures with
                // no cause are rethrown unchanged.
                throw e.cause ?: e
            }
            // A length of -1 means it must be rebuilt from the tables below; the start index is
            // then shifted by one later on.
            val lengthMissing = length == -1
            if (lengthMissing) {
                val counter = tokenIndexA + 57
                tokenIndexB = counter % 128
                // Each byte of runBytes is mapped through a second reflective helper into a new
                // array, leaving runBytes itself unchanged. An empty runBytes gives an empty copy.
                var bytes = runBytes
                if (bytes != null) {
                    val size = bytes.size
                    val decoded = ByteArray(size)
                    for (position in 0 until size) {
                        val step = tokenIndexB + 41
                        tokenIndexA = step % 128
                        val value = bytes[position]
                        val decodedValue = try {
                            val methods = ReflectionCache.methods
                            var method = methods.get(1677967710)
                            if (method == null) {
                                val threadTime = SystemClock.currentThreadTimeMillis()
                                val cls = ReflectionCache.loadClass(
                                    (37093 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)).toChar(),
                                    1717 - Gravity.getAbsoluteGravity(0, 0),
                                    (Process.getThreadPriority(0) + 20 shr 6) + 31
                                ) as Class<*>
                                val nameSeed: Byte = 0
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeChars(nameSeed, nameSeed, nameSeed.toInt(), nameOut)
                                method = cls.getMethod(nameOut[0] as String, Integer.TYPE)
                                methods.put(1677967710, method)
                            }
                            (method as Method).invoke(null, value.toInt()) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[position] = decodedValue
                    }
                    bytes = decoded
                }
                // bytes is null only when runBytes is null. In that case the length comes from
                // shortArray at startIndex offset by the masked keyMediaSet, plus the masked
                // keyFolderMeta.
                if (bytes == null) {
                    length = ((shortArray!![startIndex + (keyMediaSet.toLong() xor XOR_MASK).toInt()].toLong() xor XOR_MASK)
                        .toInt().toShort() + (keyFolderMeta.toLong() xor XOR_MASK).toInt()).toShort().toInt()
                } else {
                    // The index comes from the same helper as length, now called with startIndex
                    // and keyMediaSet. The length byte is then read from runBytes itself, not from
                    // the mapped copy.
                    val bytesRef = runBytes
                    val mediaKey = keyMediaSet
                    val index = try {
                        val methods = ReflectionCache.methods
                        var method = methods.get(-2063850973)
                        if (method == null) {
                            val classChar = (46516 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).toChar()
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val threadTime = SystemClock.currentThreadTimeMillis()
                            val cls = ReflectionCache.loadClass(
                                classChar,
                                2441 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
                                (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 37
                            ) as Class<*>
                            val nameSeed: Byte = 0
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeChars(nameSeed, nameSeed, (nameSeed.toInt() or 0xe).toByte().toInt(), nameOut)
                            method = cls.getMethod(nameOut[0] as String, Integer.TYPE, Integer.TYPE)
                            methods.put(-2063850973, method)
                        }
                        (method as Method).invoke(null, startIndex, mediaKey) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    length = ((bytesRef!![index].toLong() xor XOR_MASK).toInt().toByte() +
                        (keyFolderMeta.toLong() xor XOR_MASK).toInt()).toByte().toInt()
                    val step = tokenIndexB + 35
                    tokenIndexA = step % 128
                }
            }
            // A length of 0 or less skips everything, so out[0] receives the empty builder's text.
            if (length > 0) {
                val counter = tokenIndexA + 23
                tokenIndexB = counter % 128
                // The parity of counter picks one of two start formulas, and both combine
                // startIndex and length with the masked keyMediaSet.
                val start = if (counter % 2 == 0) {
                    startIndex / length shr 3 shl (keyMediaSet.toLong() or XOR_MASK).toInt()
                } else {
                    startIndex + length - 2 + (keyMediaSet.toLong() xor XOR_MASK).toInt()
                }
                // When the length was rebuilt from the tables, reading starts one element further
                // along.
                state.index = start + (if (lengthMissing) 1 else 0)
                val folderKey = folderId
                // This helper receives the state, seed, folderId and builder. The first character
                // appended afterwards is whatever state.current holds when it returns.
                val appended = try {
                    val methods = ReflectionCache.methods
                    var method = methods.get(2015480015)
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            (View.MeasureSpec.getMode(0) + 33718).toChar(),
                            TextUtils.indexOf("", '0', 0) + 2003,
                            (KeyEvent.getMaxKeyCode() shr 16) + 33
                        ) as Class<*>
                        val nameSeed: Byte = 0
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeChars(nameSeed, nameSeed, (nameSeed.toInt() or 0xd).toByte().toInt(), nameOut)
                        method = cls.getMethod(
                            nameOut[0] as String,
                            Any::class.java,
                            Integer.TYPE,
                            Integer.TYPE,
                            Any::class.java
                        )
                        methods.put(2015480015, method)
                    }
                    (method as Method).invoke(null, state, seed, folderKey, builder)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (appended as StringBuilder).append(state.current)
                state.previous = state.current
                // The masked copy only settles fromBytes; the loop reads runBytes directly and
                // applies the mask itself.
                var bytes = runBytes
                if (bytes != null) {
                    val size = bytes.size
                    val decoded = ByteArray(size)
                    for (position in 0 until size) {
                        decoded[position] = (bytes[position].toLong() xor XOR_MASK).toInt().toByte()
                    }
                    bytes = decoded
                }
                val fromBytes: Boolean
                if (bytes != null) {
                    val step = tokenIndexA + 7
                    tokenIndexB = step % 128
                    fromBytes = true
                } else {
                    fromBytes = false
                }
                state.count = 1
                // Each further character is the previous one plus ((entry + shift), truncated to
                // the entry's width, XOR xorKey), so the characters form a running sum. For
                // example, previous 97 with a term of 2 gives 99.
                while (state.count < length) {
                    if (fromBytes) {
                        // The post-decrement reads at state.index and then steps back, so the
                        // table is walked backwards from the start index.
                        val value = (runBytes!![state.index--].toLong() xor XOR_MASK).toInt().toByte()
                        state.current = state.previous + ((value + shift).toByte().toInt() xor xorKey.toInt())
                    } else {
                        val value = (shortArray!![state.index--].toLong() xor XOR_MASK).toInt().toShort()
                        state.current = state.previous + ((value + shift).toShort().toInt() xor xorKey.toInt())
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    state.count++
                }
            }
            out[0] = builder.toString()
        }

        // Builds a short name from the running sum over encodedKeyBytes.
        private fun decodeChars(offsetSeed: Byte, lengthSeed: Byte, startSeed: Int, out: Array<Any?>) {
            // With offsetSeed 0, keyIndex is 4, and with lengthSeed 0 the length is 1. A positive
            // lengthSeed makes the length negative, and ByteArray then throws
            // NegativeArraySizeException.
            var keyIndex = 4 - offsetSeed * 3
            val length = 1 - lengthSeed * 3
            val key = encodedKeyBytes
            // The first byte depends only on startSeed. Each later byte adds key[keyIndex] to the
            // running value, wrapping through toByte.
            var value = 122 - startSeed * 4
            val chars = ByteArray(length)
            var position = 0
            if (key == null) {
                value = keyIndex + length
                keyIndex++
            }
            while (true) {
                chars[position] = value.toByte()
                // Checking after the write lets a length of 1 return before key is read.
                // ISO-8859-1 maps each byte to exactly one char.
                if (++position == length) {
                    out[0] = String(chars, Charsets.ISO_8859_1)
                    return
                }
                value += key!![keyIndex]
                keyIndex++
            }
        }
    }
}

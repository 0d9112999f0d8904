/*
 * ListenerResolver fetches the RegisteredComponent held by ServiceLocator (imported as
 * ComponentRegistry) and returns it when the object is invoked as a function. If none is
 * registered, it throws NotImplementedError naming the type. init fills the byte and int tables
 * and sets the counters before any call. Every later call reads and rewrites those shared
 * counters, and the parity of each sum decides whether a call returns or throws, so earlier calls
 * shape later results. The error text comes from decryptBlock, which turns the int table into
 * round keys through reflected methods that cachedMethod caches by integer key.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.math.sign
import io.unico.sdk.capture.ServiceLocator as ComponentRegistry

/**
 * Implementing a function type lets callers get the listener by calling ListenerResolver()
 * directly, which routes to invoke.
 */
internal object ListenerResolver : () -> RegisteredComponent {

    /**
     * Delta table read by decodeString; init sets it to an empty array, so it is non-null after
     * startup.
     */
    private var encodedBytes: ByteArray? = null
    private var seedByte: Int = 0
    /**
     * decryptBlock maps this table into round keys, so its length sets how many keys exist; the
     * block loop reads keys up to index 17.
     */
    private var encodedInts: IntArray? = null

    // Counters that steer the guarded branches below
    private var cipherCounterA = 0
    private var cipherCounterB = 0
    private var branchCounterA = 0
    private var branchCounterB = 0

    /**
     * With the starting values, step is 0 + 117 = 117, which is odd, so the throw is skipped and
     * branchCounterB ends at 117.
     */
    init {
        initEncodedBytes()
        cipherCounterA = 0
        cipherCounterB = 1
        branchCounterA = 0
        branchCounterB = 1
        resetEncodedInts()
        val step = branchCounterA + 117
        branchCounterB = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
    }

    @JvmStatic
    fun initEncodedBytes() {
        encodedBytes = ByteArray(0)
        seedByte = 48
    }

    @JvmStatic
    fun resetEncodedInts() {
        encodedInts = IntArray(0)
    }

    /**
     * Looks the method up in the shared ReflectionCache by key and runs the factory only on a
     * miss, storing its result so later calls with the same key skip resolution.
     */
    private fun cachedMethod(key: Int, factory: () -> Method): Method {
        val cache = ReflectionCache.methodCache
        var method = cache[key]
        if (method == null) {
            method = factory()
            cache[key] = method
        }
        return method as Method
    }

    // Decrypts packed string blocks with a 16-round Feistel network
    private fun decryptBlock(input: IntArray, len: Int): String {
        val state = CipherState()
        val padded = CharArray(4)
        val resultChars = CharArray(input.size * 2)

        // Each table entry passes through a reflected static int-to-int method; the length of the
        // mapped copy sets the size of roundKeys.
        var encoded = encodedInts
        if (encoded != null) {
            val count = encoded.size
            val mapped = IntArray(count)
            cipherCounterB = (cipherCounterA + 77) % 128
            for (idx in 0 until count) {
                val value = encoded[idx]
                mapped[idx] = try {
                    val method = cachedMethod(-420434226) {
                        val owner = ReflectionCache.resolveClass(
                            Color.rgb(0, 0, 0) + 16780215,
                            (59855 - View.MeasureSpec.makeMeasureSpec(0, 0)).toChar(),
                            45 - (ViewConfiguration.getEdgeSlop() shr 16)
                        ) as Class<*>
                        owner.getMethod(decodeString(0, 0, 0), Int::class.javaPrimitiveType)
                    }
                    method.invoke(null, value) as Int
                } catch (e: Throwable) {
                    // Reflection wraps exceptions from the target in InvocationTargetException;
                    // rethrowing the cause lets callers see the original exception, or the wrapper
                    // itself when there is none.
                    throw e.cause ?: e
                }
            }
            encoded = mapped
        }
        val size = encoded!!.size
        val roundKeys = IntArray(size)

        // This pass uses the same cache key as the first, so its factory runs only if the first
        // pass never fetched the method; the mapped values fill roundKeys.
        var source = encodedInts
        if (source != null) {
            val count = source.size
            val mapped = IntArray(count)
            var idx = 0
            while (idx < count) {
                cipherCounterB = (cipherCounterA + 35) % 128
                val value = source[idx]
                mapped[idx] = try {
                    val method = cachedMethod(-420434226) {
                        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                        val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val owner = ReflectionCache.resolveClass(
                            packedPosition.sign + 3000,
                            (zoomTimeout.sign + 59854).toChar(),
                            44 - TextUtils.indexOf("", '0', 0, 0)
                        ) as Class<*>
                        owner.getMethod(decodeString(0, 0, 0), Int::class.javaPrimitiveType)
                    }
                    method.invoke(null, value) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                idx++
                cipherCounterA = (cipherCounterB + 79) % 128
            }
            source = mapped
        }
        // Copies exactly size entries, so both passes must produce arrays of the same length.
        System.arraycopy(source, 0, roundKeys, 0, size)

        state.index = 0
        // Each step reads input[position] and input[position + 1] and packs the two ints into four
        // 16-bit chars, so input is read in pairs and resultChars holds two chars per int.
        while (state.index < input.size) {
            cipherCounterB = (cipherCounterA + 51) % 128
            var position = state.index
            val word = input[position]
            padded[0] = (word shr 16).toChar()
            padded[1] = word.toChar()
            padded[2] = (input[position + 1] shr 16).toChar()
            position++
            padded[3] = input[position].toChar()

            state.left = (padded[0].code shl 16) + padded[1].code
            state.right = (padded[2].code shl 16) + padded[3].code

            CipherState.expandKey(roundKeys)
            // Each round XORs left with a round key, passes it through roundFunction and a
            // reflected method, then swaps halves so the new right is that method's result.
            for (round in 0 until 16) {
                state.left = state.left xor roundKeys[round]
                val mixed = CipherState.roundFunction(state.left)
                val result = try {
                    val method = cachedMethod(-1131739624) {
                        val length = PointF.length(0.0f, 0.0f)
                        val owner = ReflectionCache.resolveClass(
                            Gravity.getAbsoluteGravity(0, 0) + 142,
                            (TextUtils.indexOf("", '0') + 1).toChar(),
                            44 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1)
                        ) as Class<*>
                        owner.getMethod(
                            "",
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                    }
                    method.invoke(null, state, mixed, state, state) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                state.left = state.right
                state.right = result
            }

            val left = state.left
            val right = state.right
            // Keys 16 and 17 mix into the final halves with left and right swapped.
            val newRight = left xor roundKeys[16]
            state.right = newRight
            val newLeft = right xor roundKeys[17]
            state.left = newLeft
            padded[0] = (newLeft ushr 16).toChar()
            padded[1] = newLeft.toChar()
            padded[2] = (newRight ushr 16).toChar()
            padded[3] = newRight.toChar()

            CipherState.expandKey(roundKeys)
            val offset = state.index
            // The four output chars start at index times two, which matches the two-chars-per-int
            // layout.
            resultChars[offset * 2] = padded[0]
            resultChars[offset * 2 + 1] = padded[1]
            resultChars[offset * 2 + 2] = padded[2]
            resultChars[offset * 2 + 3] = padded[3]

            try {
                val method = cachedMethod(257699308) {
                    val maxVolume = AudioTrack.getMaxVolume()
                    val owner = ReflectionCache.resolveClass(
                        Color.red(0) + 72,
                        ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 52497).toChar(),
                        (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 33
                    ) as Class<*>
                    owner.getMethod("", Any::class.java, Any::class.java)
                }
                // state.index is not assigned in this loop body, so any move to the next block is
                // left to the reflected calls that receive state.
                method.invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        return String(resultChars, 0, len)
    }

    // Builds a string by accumulating byte deltas from the encoded table
    private fun decodeString(first: Byte, second: Byte, third: Int): String {
        // With arguments (0, 0, 0), index starts at 3, length is 1 and acc is 104, so the first
        // pass writes acc and returns at once without reading the table.
        var index = 3 - first * 3
        val data = encodedBytes
        val length = 1 - second * 4
        var acc = 104 - third * 3
        val bytes = ByteArray(length)
        var written = 0
        if (data == null) {
            acc = index + length
        }
        while (true) {
            index++
            val next = written + 1
            bytes[written] = acc.toByte()
            if (next == length) {
                return String(bytes, Charsets.ISO_8859_1)
            }
            // Each later byte is a running sum: the previous value plus the next table delta, cut
            // to a byte when stored.
            val delta = data!![index]
            written = next
            acc = delta + acc
        }
    }

    override fun invoke(): RegisteredComponent {
        // After init, branchCounterA is 0, so step is 87, which is odd, and the call returns
        // resolveListener's result directly; an even step would call it and then throw.
        val step = branchCounterA + 87
        branchCounterB = step % 128
        if (step % 2 != 0) {
            return resolveListener()
        }
        resolveListener()
        throw NullPointerException()
    }

    fun resolveListener(): RegisteredComponent {
        // On the first call through invoke, branchCounterB is 87, so step is 146, which is even,
        // so there is no ArithmeticException and branchCounterA becomes 18.
        val step = branchCounterB + 59
        branchCounterA = step % 128
        // The lookup runs before the parity check, so it happens even on the throwing path.
        val found = ComponentRegistry.findListener(RegisteredComponent::class)
        if (step % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }

        // When nothing is registered, the message is the type's simple name followed by text from
        // decryptBlock.
        if (found == null) {
            val simpleName = RegisteredComponent::class.simpleName
            val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
            throw NotImplementedError(simpleName + decryptBlock(IntArray(0), 29 - zoomTimeout.sign).intern())
        }

        // The cast throws ClassCastException if the registry returns some other type.
        val listener = found as RegisteredComponent
        val counter = branchCounterA
        branchCounterB = (counter + 29) % 128
        // Continuing the first-call trace, counter is 18 and step2 is 89, which is odd, so the
        // listener is returned.
        val step2 = counter + 71
        branchCounterB = step2 % 128
        if (step2 % 2 != 0) {
            return listener
        }
        throw NullPointerException()
    }
}

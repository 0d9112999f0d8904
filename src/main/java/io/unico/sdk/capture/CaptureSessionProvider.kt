/*
 * Supplies CaptureSession instances by resolving a CaptureSessionDataSource from the service
 * locator and wrapping it, or throws NotImplementedError when none is registered. The error
 * message is built by decryptString, which runs a sixteen-round block routine over pairs of ints.
 * Key transformation and per-round mixing are done by methods loaded through ReflectionCache, and
 * invokeCached caches them by integer key. The object's init fills encodedBytes, byteOffset and
 * keyTable before any other member runs, and keyMethodName depends on the byteOffset set there.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import io.unico.sdk.capture.ServiceLocator as DependencyRegistry
import io.unico.sdk.capture.CaptureSession
import io.unico.sdk.capture.CaptureSession as DefaultCaptureSession

/**
 * Implements the zero-argument function type, so the object can be passed wherever a
 * CaptureSession factory lambda is expected; invoke simply delegates to createCaptureSession.
 */
internal object CaptureSessionProvider : () -> CaptureSession {

    private var encodedBytes: ByteArray? = null

    /**
     * keyMethodName subtracts 5 from this, so the value 5 from initData gives a seed of 0.
     */
    private var byteOffset: Int = 0

    /**
     * decryptString reads keys[16] and keys[17] once a block is processed, so any non-empty
     * encoded input needs at least eighteen entries here.
     */
    private var keyTable: IntArray? = null

    /**
     * Runs once on first access to the object; initData comes first so the byte source and offset
     * exist before the key table.
     */
    init {
        initData()
        initKeys()
    }

    @JvmStatic
    fun initKeys() {
        keyTable = intArrayOf()
    }

    @JvmStatic
    fun initData() {
        encodedBytes = byteArrayOf()
        byteOffset = 5
    }

    override fun invoke(): CaptureSession {
        return createCaptureSession()
    }

    fun createCaptureSession(): CaptureSession {
        // A non-null result is cast and wrapped; a null result falls through to the error path.
        val dataSource = DependencyRegistry.resolve(CaptureSessionDataSource::class)
        if (dataSource != null) {
            return DefaultCaptureSession(dataSource as CaptureSessionDataSource)
        }
        val simpleName = CaptureSessionDataSource::class.simpleName
        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
        // The sign of packedPosition maps to -1, 0 or 1 before adding 29, so a positive value
        // gives 30, zero gives 29 and a negative value gives 28.
        val length = (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 29
        throw NotImplementedError(simpleName + decryptString(intArrayOf(), length).intern())
    }

    /**
     * Decodes an encoded string two ints (four chars) at a time, running sixteen
     * rounds per block against the key table.
     */
    private fun decryptString(encoded: IntArray, length: Int): String {
        // The state object carries left, right and index, and it is also passed to the reflected
        // methods, which read and update it.
        val state = CipherState()
        val block = CharArray(4)
        // Each int yields two chars, so the output holds twice as many chars as there are input
        // ints.
        val output = CharArray(encoded.size * 2)

        var firstPass = keyTable
        if (firstPass != null) {
            val transformed = IntArray(firstPass.size)
            for (i in firstPass.indices) {
                transformed[i] = invokeCached(-420434226, arrayOf(firstPass[i])) {
                    val keyClass = ReflectionCache.loadClass(
                        TextUtils.getOffsetAfter("", 0) + 2999,
                        ((Process.myTid() shr 22) + 59855).toChar(),
                        Color.green(0) + 45
                    ) as Class<*>
                    keyClass.getMethod(keyMethodName(), Int::class.javaPrimitiveType)
                } as Int
            }
            firstPass = transformed
        }
        // Only the size of the first transformed pass is used; the key values themselves come from
        // the second pass.
        val keyCount = firstPass!!.size
        val keys = IntArray(keyCount)

        var secondPass = keyTable
        if (secondPass != null) {
            val transformed = IntArray(secondPass.size)
            for (i in secondPass.indices) {
                transformed[i] = invokeCached(-420434226, arrayOf(secondPass[i])) {
                    val keyClass = ReflectionCache.loadClass(
                        (KeyEvent.getMaxKeyCode() shr 16) + 2999,
                        (Color.rgb(0, 0, 0) + 16837071).toChar(),
                        ImageFormat.getBitsPerPixel(0) + 46
                    ) as Class<*>
                    keyClass.getMethod(keyMethodName(), Int::class.javaPrimitiveType)
                } as Int
            }
            secondPass = transformed
        }
        System.arraycopy(secondPass!!, 0, keys, 0, keyCount)

        state.index = 0
        while (state.index < encoded.size) {
            val position = state.index
            val high = encoded[position]
            // Each int is split into two chars, with the high 16 bits first and the low 16 bits
            // second.
            block[0] = (high shr 16).toChar()
            block[1] = high.toChar()
            block[2] = (encoded[position + 1] shr 16).toChar()
            block[3] = encoded[position + 1].toChar()
            // Rebuilding the halves from the chars gives back the original int values.
            state.left = (block[0].code shl 16) + block[1].code
            state.right = (block[2].code shl 16) + block[3].code
            // reverseKeys is called here, before the rounds, and again after the final step of
            // each block.
            CipherState.reverseKeys(keys)
            for (round in 0 until 16) {
                // In each round, left is XORed with that round's key and mixed; the reflected
                // method then yields the new right half while the old right becomes left.
                state.left = state.left xor keys[round]
                val mixed = CipherState.mix(state.left)
                val next = invokeCached(-1131739624, arrayOf(state, mixed, state, state)) {
                    val maxVolume = AudioTrack.getMaxVolume()
                    (ReflectionCache.loadClass(
                        142 - (ViewConfiguration.getEdgeSlop() shr 16),
                        (1 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toChar(),
                        View.MeasureSpec.makeMeasureSpec(0, 0) + 44
                    ) as Class<*>).getMethod(
                        "",
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Any::class.java,
                        Any::class.java
                    )
                } as Int
                state.left = state.right
                state.right = next
            }
            val left = state.left
            val right = state.right
            // After sixteen rounds the halves are crossed over: keys[16] is XORed into the new
            // right and keys[17] into the new left.
            val newRight = left xor keys[16]
            state.right = newRight
            val newLeft = right xor keys[17]
            state.left = newLeft
            // The shift is unsigned, and toChar keeps only the low 16 bits.
            block[0] = (newLeft ushr 16).toChar()
            block[1] = newLeft.toChar()
            block[2] = (newRight ushr 16).toChar()
            block[3] = newRight.toChar()
            CipherState.reverseKeys(keys)
            val index = state.index
            // The index counts ints, so each block starts at output position index * 2.
            output[index * 2] = block[0]
            output[index * 2 + 1] = block[1]
            output[index * 2 + 2] = block[2]
            output[index * 2 + 3] = block[3]
            // Advances state.index to the next block.
            invokeCached(257699308, arrayOf(state, state)) {
                (ReflectionCache.loadClass(
                    72 - (KeyEvent.getMaxKeyCode() shr 16),
                    (TextUtils.indexOf("", '0', 0, 0) + 52499).toChar(),
                    TextUtils.getTrimmedLength("") + 33
                ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
            }
        }
        // Only the first length chars are returned, whatever the size of the output array.
        return String(output, 0, length)
    }

    /**
     * Looks the method up in the shared reflection cache (resolving it on a miss),
     * invokes it statically and rethrows the underlying cause of any failure.
     */
    private fun invokeCached(key: Int, args: Array<out Any?>, lookup: () -> Method): Any? {
        try {
            // The cache is shared by all call sites; both key passes use the same key, so the
            // second pass reuses the method the first pass resolved.
            val cache = ReflectionCache.methods
            var method = cache[key]
            if (method == null) {
                method = lookup()
                cache[key] = method
            }
            // The receiver is null, so the cached method is invoked as a static method.
            return (method as Method).invoke(null, *args)
        } catch (e: Throwable) {
            // Reflection wraps exceptions thrown by the target method, so the cause is rethrown
            // when present and the caught throwable otherwise.
            throw e.cause ?: e
        }
    }

    private fun keyMethodName(): String {
        val seed = (byteOffset - 5).toByte()
        // With a seed of 0 the call is decodeName(0, 0, 0).
        return decodeName(seed.toShort(), seed, seed.toShort())
    }

    private fun decodeName(start: Short, size: Byte, base: Short): String {
        // Builds each byte as a running sum: the first is base * 4 + 104, and each later one adds
        // the next source byte.
        var value = base * 4 + 104
        var position = start * 2 + 4
        // A size of 0 gives a length of 1, so the loop stores one byte and returns before it reads
        // the source.
        val length = 1 - size * 3
        val source = encodedBytes
        val result = ByteArray(length)
        var index = -1
        val last = length - 1
        // When the source is null, the position and starting value are shifted; any byte past the
        // first would still read the source and throw at the !! below.
        if (source == null) {
            position++
            index = -1
            value = last + value
        }
        while (true) {
            index++
            result[index] = value.toByte()
            if (index == last) {
                // Each byte becomes one char with a zero high byte.
                return String(CharArray(result.size) { (result[it].toInt() and 0xFF).toChar() })
            }
            val next = source!![position]
            position++
            value = next + value
        }
    }
}

/*
 * Builds a VirtualStructure by asking the service locator for a registered VirtualStructureSource
 * and wrapping the match in DefaultVirtualStructure. When nothing is registered, createStructure
 * throws NotImplementedError, whose message is the source's simple name plus a string produced by
 * decryptString. decryptString runs a 16-round pair cipher whose round and cursor-advance
 * functions are loaded by reflection and cached in ReflectionCache.methods, and it gets their
 * names from decodeName. The object's init block must have filled encodedBytes and the four secret
 * chars before either helper runs.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import io.unico.sdk.capture.ServiceLocator as DependencyLocator

/**
 * Provider responsible for delivering a VirtualStructure built on the located VirtualStructureSource.
 */
internal object VirtualStructureProvider : () -> VirtualStructure {
    /**
     * Each use XORs it with a secret char as a Long, then narrows to Int and Char, so only its low
     * 16 bits affect the mask.
     */
    private const val keyMask = -0x1875d2b20d9dcc24L
    /**
     * Read by decodeName as the list of step differences between successive name bytes.
     */
    private var encodedBytes: ByteArray? = null
    private var decodeKey = 0
    private var secretD = '\u0000'
    private var secretA = '\u0000'
    private var secretB = '\u0000'
    private var secretC = '\u0000'

    /**
     * Kotlin runs this on first access to the object, so the secrets and bytes are in place before
     * any call to invoke.
     */
    init {
        initBytes()
        initSecrets()
    }

    override fun invoke(): VirtualStructure {
        return createStructure()
    }

    fun createStructure(): VirtualStructure {
        val klass = VirtualStructureSource::class
        // A null result means no source is registered and leads to the throw path.
        val found = DependencyLocator.resolve(klass)
        if (found != null) {
            return DefaultVirtualStructure(found as VirtualStructureSource)
        }
        val simpleName = klass.simpleName
        val objects = arrayOfNulls<Any>(1)
        // The decrypted text comes back through objects[0], a one-slot out array.
        decryptString("", Color.rgb(0, 0, 0) + 16777244, objects)
        throw NotImplementedError(simpleName + (objects[0] as String).intern())
    }

    fun initBytes() {
        encodedBytes = byteArrayOf()
        decodeKey = 38
    }

    fun initSecrets() {
        secretD = '\ueff8'
        secretA = '\uc792'
        secretB = '\u3ef7'
        secretC = '\ucda1'
    }

    // Deciphers pairs of chars in 16 rounds through reflectively resolved round functions;
    // the cursor's index is advanced by a reflective call after each pair.
    private fun decryptString(str: String, length: Int, objects: Array<Any?>) {
        val array = str.toCharArray()
        val cursor = DecodeCursor()
        val decryptedArray = CharArray(array.size)
        cursor.index = 0
        val packedChars = CharArray(2)
        while (cursor.index < array.size) {
            var i = cursor.index
            packedChars[0] = array[i]
            i++
            packedChars[1] = array[i]
            // The Int sum drops by 0x9e37 (40503) each round: 58224, then 17721, then -22782, and
            // so on.
            var sum = 58224
            for (round in 0 until 16) {
                val high = packedChars[1]
                val low = packedChars[0]
                // Mixes the left char with the running sum and with its own left shift plus a
                // key-derived char.
                val mask = (low.code + sum) xor ((low.code shl 4) + (secretB.code.toLong() xor keyMask).toInt().toChar().code)
                val shift = low.code ushr 5
                val operationResult = try {
                    // The Method is stored under a fixed int key, so the class load and name
                    // lookup run only when that key is missing.
                    val method = ReflectionCache.methods.getOrPut(168141071) {
                        val loaded = ReflectionCache.loadClass(
                            2626 - ExpandableListView.getPackedPositionGroup(0L),
                            (-1 - ExpandableListView.getPackedPositionChild(0L)).toChar(),
                            44 - TextUtils.getTrimmedLength("")
                        ) as Class<*>
                        val names = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, names)
                        loaded.getMethod(names[0] as String, Int::class.java, Int::class.java, Int::class.java, Int::class.java)
                    } as Method
                    method.invoke(null, high.code, mask, shift, secretC.code) as Char
                } catch (e: Throwable) {
                    // Method.invoke wraps a thrown exception in InvocationTargetException, so the
                    // cause is rethrown to expose the round function's own error.
                    throw e.cause ?: e
                }
                // The right half is replaced first, and the left half is then derived from that
                // new value.
                packedChars[1] = operationResult
                val first = packedChars[0]
                val mask2 = (operationResult.code + sum) xor ((operationResult.code shl 4) + (secretD.code.toLong() xor keyMask).toInt().toChar().code)
                val shift2 = operationResult.code ushr 5
                val operationResult2 = try {
                    // It uses the same cache key as the first half-round, so both halves read one
                    // shared entry.
                    val method2 = ReflectionCache.methods.getOrPut(168141071) {
                        val minVolume = AudioTrack.getMinVolume()
                        val loaded = ReflectionCache.loadClass(
                            (ViewConfiguration.getKeyRepeatDelay() shr 16) + 2626,
                            (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar(),
                            44 - View.getDefaultSize(0, 0)
                        ) as Class<*>
                        val names = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, names)
                        loaded.getMethod(names[0] as String, Int::class.java, Int::class.java, Int::class.java, Int::class.java)
                    } as Method
                    method2.invoke(null, first.code, mask2, shift2, secretA.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                packedChars[0] = operationResult2
                sum -= 0x9e37
            }

            // The input must have even length, because each step reads and writes two adjacent
            // chars.
            val position = cursor.index
            decryptedArray[position] = packedChars[0]
            decryptedArray[position + 1] = packedChars[1]
            try {
                val method = ReflectionCache.methods.getOrPut(556649694) {
                    val length2d = PointF.length(0.0f, 0.0f)
                    val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    val loaded = ReflectionCache.loadClass(
                        View.MeasureSpec.makeMeasureSpec(0, 0) + 545,
                        (if (length2d > 0.0f) 1 else if (length2d == 0.0f) 0 else -1).toChar(),
                        53 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)
                    ) as Class<*>
                    val names = arrayOfNulls<Any>(1)
                    decodeName(1, 0, 0, names)
                    loaded.getMethod(names[0] as String, Any::class.java, Any::class.java)
                } as Method
                // The loop depends on this call to move cursor.index forward, or it would never
                // end.
                method.invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // The caller's length sets how many decrypted chars make up the result string.
        objects[0] = String(decryptedArray, 0, length)
    }

    // Rebuilds a member name from encodedBytes; each byte becomes one char.
    private fun decodeName(first: Byte, second: Short, third: Byte, objects: Array<Any?>) {
        // second picks the first index into encodedBytes, and third sets the name length to
        // third*3+1.
        var index = 4 - second * 2
        val length = third * 3 + 1
        // The first output byte is 119 minus twice first, and each later byte subtracts the next
        // encodedBytes entry.
        var value = 119 - first * 2
        val source = encodedBytes
        val result = ByteArray(length)
        var position = 0
        // With a null source, the start value and index shift instead, and the source is never
        // read when length is 1.
        if (source == null) {
            value += -length
            index++
        }
        while (true) {
            val next = position + 1
            result[position] = value.toByte()
            // Decoding as ISO-8859-1 maps each byte to exactly one char.
            if (next == length) {
                objects[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            value += -source!![index]
            index++
            position = next
        }
    }
}

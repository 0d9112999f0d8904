/*
 * Supplies a StickyBroadcastService on each invoke() by calling createService, which looks up
 * CaptureDependency in ServiceLocator and wraps it in StickyBroadcastServiceImpl. When the lookup
 * returns null, createService builds its error text with decryptString and throws
 * NotImplementedError. decryptString runs each pair of chars through 16 mixing rounds keyed by
 * keyOne to keyFour. The per-round step and the cursor advance are static methods loaded by
 * reflection and cached in ReflectionRegistry.methodCache under fixed integer ids, and their names
 * are produced by decodeBlock from keyBytes and nameSeed. The init block fills those keys before
 * any call can use them.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache as ReflectionRegistry
import io.unico.sdk.capture.CharDecoder as PairCursor

internal object StickyBroadcastSupplier : () -> StickyBroadcastService {
    private var keyBytes: ByteArray? = null
    private var nameSeed: Int = 0
    private var keyOne: Char = '\u0000'
    private var keyTwo: Char = '\u0000'
    private var keyThree: Char = '\u0000'
    private var keyFour: Char = '\u0000'
    /**
     * Each of these counters is only ever assigned a value modulo 128, so it stays within 0..127.
     */
    private var decodeCounterA: Int = 0
    private var decodeCounterB: Int = 1
    private var invokeCounterA: Int = 0
    private var invokeCounterB: Int = 1

    /**
     * The keys are set here, when the object is first accessed, because every later decryptString
     * round reads keyOne through keyFour.
     */
    init {
        initKeyBytes()
        initKeys()
        invokeCounterA = (invokeCounterB + 33) % 128
    }

    fun initKeyBytes() {
        keyBytes = ByteArray(0)
        nameSeed = 0
    }

    fun initKeys() {
        keyOne = '\uc1a7'
        keyFour = '\ue034'
        keyThree = '\u661b'
        keyTwo = '\u68f4'
    }

    // Builds the service from the registered dependency; fails when the dependency isn't registered.
    fun createService(): StickyBroadcastService {
        val dependency = ServiceLocator.lookup(CaptureDependency::class)
        if (dependency != null) {
            return StickyBroadcastServiceImpl(dependency as CaptureDependency)
        }
        val simpleName = CaptureDependency::class.simpleName
        val message = arrayOfNulls<Any>(1)
        // View.combineMeasuredStates(0, 0) combines two zero states and returns 0, so the
        // requested message length is 28.
        decryptString("", 28 - View.combineMeasuredStates(0, 0), message)
        // The decoded text is appended directly after the class's simple name, and it is interned
        // before the string is concatenated.
        throw NotImplementedError(simpleName + (message[0] as String).intern())
    }

    public override fun invoke(): StickyBroadcastService {
        invokeCounterB = (invokeCounterA + 65) % 128
        val service = createService()
        invokeCounterA = (invokeCounterB + 5) % 128
        return service
    }

    // Builds a method name from the key bytes.
    private fun decodeBlock(start: Int, count: Short, base: Int, result: Array<Any?>) {
        // The output length is 1 - 3 * count, so a count of 0 gives a single byte. Each step
        // writes the running value as a byte and then adds the next key byte to it, and source
        // starts at start + 4.
        var value: Int = base * 2 + 117
        val bs: ByteArray? = keyBytes
        val size: Int = 1 - count * 3
        var source: Int = start + 4
        val bytes = ByteArray(size)
        val last: Int = size - 1
        var index = 0
        // Without key bytes, the starting value is taken from the source position and the last
        // index.
        if (bs == null) {
            value = source + last
        }
        while (true) {
            source++
            bytes[index] = value.toByte()
            if (index == last) {
                // ISO_8859_1 maps each byte to exactly one char, so the resulting name has as many
                // chars as the array has bytes.
                result[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            index++
            value += bs!![source]
        }
    }

    // Decodes the text two chars at a time in 16 rounds; the round steps are resolved reflectively.
    private fun decryptString(encoded: String?, length: Int, result: Array<Any?>) {
        var counter = (decodeCounterA + 75) % 128
        decodeCounterB = counter
        val chars: CharArray?
        if (encoded == null) {
            chars = null
        } else {
            counter += 83
            decodeCounterA = counter % 128
            if (counter % 2 != 0) {
                encoded.toCharArray()
                throw NullPointerException()
            }
            chars = encoded.toCharArray()
        }
        // Each step reads source[start] and source[start + 1], so the text must have an even
        // length.
        val source = chars!!
        val cursor = PairCursor()
        val output = CharArray(source.size)
        cursor.index = 0
        val block = CharArray(2)
        while (cursor.index < source.size) {
            decodeCounterB = (decodeCounterA + 69) % 128
            val start = cursor.index
            block[0] = source[start]
            block[1] = source[start + 1]
            // The round sum starts at 58224 and drops by 40503 after each round. For example, the
            // second round uses 58224 - 40503 = 17721.
            var sum = 58224
            for (round in 0 until 16) {
                decodeCounterB = (decodeCounterA + 73) % 128
                val right = block[1]
                val left = block[0]
                // The mask keeps only the low 16 bits of the key's xor with the constant. That
                // value is added to left shifted by 4, and the total is xored with left + sum.
                val mixedLeft = (left.code + sum) xor
                    ((left.code shl 4) + ((keyThree.code.toLong() xor -0x1875d2b20d9dcc24L).toInt() and 0xFFFF))
                val newRight = try {
                    // The reflected step receives the current right char, the mixed value, left
                    // shifted right by 5 and keyTwo, and its return value becomes the new right
                    // char.
                    val args = arrayOf<Any?>(right.code, mixedLeft, left.code ushr 5, keyTwo.code)
                    val cache = ReflectionRegistry.methodCache
                    var method = cache.get(168141071)
                    if (method == null) {
                        // ImageFormat.getBitsPerPixel(0) returns -1, so the class id is 2626. This
                        // matches View.getDefaultSize(0, 0) + 2626 in the second half, so both
                        // halves load the same class under the same cache id.
                        val classId = ImageFormat.getBitsPerPixel(0) + 2627
                        // Color.rgb(0, 0, 0) equals -16777216, so this key works out to char 0.
                        val classKey = (-16777216 - Color.rgb(0, 0, 0)).toChar()
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val type = ReflectionRegistry.loadClass(
                            classId, classKey,
                            44 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)
                        ) as Class<*>
                        val seed = nameSeed
                        val seedByte = seed.toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBlock((seed - 1).toByte().toInt(), seedByte.toShort(), (seedByte + 1).toByte().toInt(), name)
                        method = type.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                        )
                        cache.put(168141071, method)
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Method.invoke wraps any exception thrown by the target in
                    // InvocationTargetException. Rethrowing the cause lets callers see the
                    // original exception.
                    throw e.cause ?: e
                }
                block[1] = newRight
                val leftValue = block[0]
                // This mirrors the first half: it mixes the new right char with keyOne, and the
                // reflected step uses keyFour.
                val mixedRight = (newRight.code + sum) xor
                    ((newRight.code shl 4) + ((keyOne.code.toLong() xor -0x1875d2b20d9dcc24L).toInt() and 0xFFFF))
                val newLeft = try {
                    val args = arrayOf<Any?>(leftValue.code, mixedRight, newRight.code ushr 5, keyFour.code)
                    val cache = ReflectionRegistry.methodCache
                    var method = cache.get(168141071)
                    if (method == null) {
                        val type = ReflectionRegistry.loadClass(
                            View.getDefaultSize(0, 0) + 2626,
                            (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar(),
                            TextUtils.getOffsetBefore("", 0) + 44
                        ) as Class<*>
                        val seed = nameSeed
                        val seedByte = seed.toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBlock((seed - 1).toByte().toInt(), seedByte.toShort(), (seedByte + 1).toByte().toInt(), name)
                        method = type.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                        )
                        cache.put(168141071, method)
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                block[0] = newLeft
                sum -= 40503
            }
            val position = cursor.index
            // Both chars of the decoded pair are stored at the cursor's position before the
            // reflected advance moves it.
            output[position] = block[0]
            output[position + 1] = block[1]
            // Advances the cursor to the next pair.
            try {
                val args = arrayOf<Any?>(cursor, cursor)
                val cache = ReflectionRegistry.methodCache
                var method = cache.get(556649694)
                if (method == null) {
                    // Color.blue(0) is 0 and PointF.length(0, 0) is 0, so this looks up class id
                    // 545 with bound 53.
                    val classId = 545 - Color.blue(0)
                    val classKey = (ViewConfiguration.getJumpTapTimeout() shr 16).toChar()
                    val distance = PointF.length(0.0f, 0.0f)
                    val type = ReflectionRegistry.loadClass(
                        classId, classKey,
                        53 - (if (distance > 0.0f) 1 else if (distance == 0.0f) 0 else -1)
                    ) as Class<*>
                    val seed = nameSeed
                    val seedByte = seed.toByte()
                    val name = arrayOfNulls<Any>(1)
                    // Unlike the round steps, this uses seedByte itself rather than seedByte + 1
                    // as the base.
                    decodeBlock((seed - 1).toByte().toInt(), seedByte.toShort(), seedByte.toInt(), name)
                    // The advance method takes the same cursor twice, once as each of its two
                    // Object arguments.
                    method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache.put(556649694, method)
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Only the first length chars are kept, so length must not exceed the size of the text.
        result[0] = String(output, 0, length)
    }

}

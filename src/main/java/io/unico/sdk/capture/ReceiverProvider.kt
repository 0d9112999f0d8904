/*
 * Supplies a CaptureReceiver: getReceiver looks up a CaptureBroadcaster through the service
 * locator and wraps it in CaptureReceiverImpl. If none is registered, it throws
 * NotImplementedError whose message joins the broadcaster's simple name with a string produced by
 * decode. decode transforms two chars at a time through 16 rounds, each calling a helper method
 * loaded by reflection and kept in ReflectionCache.methodCache, and it moves its CipherCursor
 * through another cached helper. init sets the key bytes, round keys and state counters, and
 * decode and decodeName read them.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import kotlin.NotImplementedError
import java.lang.reflect.Method
import io.unico.sdk.capture.ServiceLocator as DependencyLocator

/**
 * Implements the no-argument function type, so callers can invoke the object itself as a receiver
 * factory.
 */
internal object ReceiverProvider : () -> CaptureReceiver {

    /**
     * Each round XORs this mask with roundKeyA or roundKeyC and narrows the result to a char
     * before adding it into the mixing term.
     */
    private const val KEY_MASK = -0x1875D2B20D9DCC24L

    /**
     * decodeName reads this for every char after the first; initKeyBytes sets it to an empty
     * array, so it is non-null after init.
     */
    private var keyBytes: ByteArray? = null

    /**
     * decode masks this with 5 to get the base and length it passes to decodeName; 35 gives base 1
     * and length 0.
     */
    private var keyOffset: Int = 0

    /**
     * roundKeyA and roundKeyC feed the masked term of the first and second half-rounds, and
     * roundKeyB and roundKeyD are the helper's fourth argument.
     */
    private var roundKeyA: Char = '\u0000'

    private var roundKeyB: Char = '\u0000'

    private var roundKeyC: Char = '\u0000'

    private var roundKeyD: Char = '\u0000'

    // Parity checks on these counters always take the normal path.
    private var cipherStateA: Int = 0

    private var cipherStateB: Int = 0

    /**
     * In the shown code flowStateB is assigned only in init, so it stays 1 for invoke's checks.
     */
    private var flowStateA: Int = 0

    private var flowStateB: Int = 0

    init {
        keyOffset = 0
        initKeyBytes()
        cipherStateA = 0
        cipherStateB = 1
        flowStateA = 0
        flowStateB = 1
        initRoundKeys()
        // With flowStateB = 1, check is 60, which is even, so construction completes and
        // flowStateA becomes 60.
        val check = flowStateB + 59
        flowStateA = check % 128
        if (check % 2 != 0) {
            throw NullPointerException()
        }
    }

    @JvmStatic
    fun initKeyBytes() {
        keyBytes = byteArrayOf()
        keyOffset = 35
    }

    @JvmStatic
    fun initRoundKeys() {
        roundKeyC = '\u4830'
        roundKeyD = '\u4c35'
        roundKeyA = '\uede6'
        roundKeyB = '\u8bb2'
    }

    /** Decodes [encoded] pair by pair through reflectively resolved helpers. */
    private fun decode(encoded: String, length: Int): String {
        // On the first call cipherStateB is 1, so check is 126 and cipherStateA becomes 126; later
        // calls start from whatever the previous call left in cipherStateB.
        val check = cipherStateB + 125
        cipherStateA = check % 128
        if (check % 2 != 0) {
            throw NullPointerException()
        }
        val input = encoded.toCharArray()
        val cursor = CipherCursor()
        val result = CharArray(input.size)
        cursor.position = 0
        val pair = CharArray(2)
        val start = cipherStateA + 35
        cipherStateB = start % 128
        // Each pass reads two chars and writes them back at position and position + 1, so input is
        // expected to have even length; progress depends on the cursor helper invoked at the end
        // of the pass.
        while (cursor.position < input.size) {
            val step = cipherStateA + 45
            cipherStateB = step % 128
            val pos = cursor.position
            var round: Int
            if (step % 2 == 0) {
                pair[0] = input[pos]
                pair[1] = input[pos / 0]
                round = 1
            } else {
                pair[0] = input[pos]
                pair[1] = input[pos + 1]
                round = 0
            }
            // sum starts at 58224 and drops by 40503 after each round, so every round mixes in a
            // different value.
            var sum = 58224
            while (round < 16) {
                val high = pair[1]
                val low = pair[0]
                // In the first half-round pair[0] drives the mixing terms, and the helper combines
                // them with the old pair[1] to produce its replacement.
                val mixed = (low.code + sum) xor
                        ((low.code shl 4) + (roundKeyA.code.toLong() xor KEY_MASK).toInt().toChar().code)
                val shifted = low.code ushr 5
                val first = try {
                    val args = arrayOf<Any?>(high.code, mixed, shifted, roundKeyB.code)
                    // The method is resolved once and cached under a fixed key; the values passed
                    // to loadClass come from platform calls with constant arguments.
                    var method = ReflectionCache.methodCache[168141071]
                    if (method == null) {
                        val touchOffset = (ViewConfiguration.getTouchSlop() shr 8) + 2626
                        val group = ExpandableListView.getPackedPositionGroup(0L).toChar()
                        val complexToFloat = TypedValue.complexToFloat(0)
                        val klass = ReflectionCache.loadClass(
                            touchOffset,
                            group,
                            (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 44
                        ) as Class<*>
                        method = klass.getMethod(
                            decodeName(0, 0, 0),
                            Int::class.java, Int::class.java, Int::class.java, Int::class.java
                        )
                        ReflectionCache.methodCache[168141071] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Method.invoke wraps the helper's exceptions in InvocationTargetException, so
                    // rethrowing the cause surfaces the helper's own exception.
                    throw e.cause ?: e
                }
                pair[1] = first
                val low2 = pair[0]
                // The second half-round swaps roles: the new pair[1] drives the terms and pair[0]
                // is replaced.
                val mixed2 = (first.code + sum) xor
                        ((first.code shl 4) + (roundKeyC.code.toLong() xor KEY_MASK).toInt().toChar().code)
                val shifted2 = first.code ushr 5
                val second = try {
                    val args = arrayOf<Any?>(low2.code, mixed2, shifted2, roundKeyD.code)
                    // This uses the same cache key as the first half-round, so it reuses the
                    // method cached there.
                    var method = ReflectionCache.methodCache[168141071]
                    if (method == null) {
                        val colorOffset = Color.rgb(0, 0, 0) + 16779842
                        val resolved = View.resolveSize(0, 0).toChar()
                        val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                        val klass = ReflectionCache.loadClass(
                            colorOffset,
                            resolved,
                            (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1) + 45
                        ) as Class<*>
                        method = klass.getMethod(
                            decodeName(0, 0, 0),
                            Int::class.java, Int::class.java, Int::class.java, Int::class.java
                        )
                        ReflectionCache.methodCache[168141071] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                pair[0] = second
                sum -= 40503
                round++
            }
            val index = cursor.position
            result[index] = pair[0]
            result[index + 1] = pair[1]
            try {
                var method = ReflectionCache.methodCache[556649694]
                if (method == null) {
                    val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    val klass = ReflectionCache.loadClass(
                        545 - (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1),
                        View.MeasureSpec.makeMeasureSpec(0, 0).toChar(),
                        TextUtils.lastIndexOf("", '0', 0) + 54
                    ) as Class<*>
                    // With keyOffset 35, base is 1 and shift is 0, so decodeName builds a one-char
                    // name.
                    val base = (keyOffset and 5).toByte()
                    val shift = (base - 1).toByte()
                    method = klass.getMethod(decodeName(base, shift.toInt(), shift.toShort()), Any::class.java, Any::class.java)
                    ReflectionCache.methodCache[556649694] = method
                }
                // advances the cursor to the next pair
                (method as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Only the first length chars are returned; a length above the input size makes the String
        // constructor throw.
        return String(result, 0, length)
    }

    /** Builds a method name from [keyBytes]; each byte maps to one char. */
    private fun decodeName(base: Byte, offset: Int, length: Short): String {
        // A length of 0 gives size 1, so the loop writes a single byte, 119 - 2 * base, and
        // returns before reading keyBytes.
        val size = 1 - length * 3
        var index = 3 - offset * 2
        val bytes = keyBytes
        var value = 119 - base * 2
        val out = ByteArray(size)
        val last = size - 1
        var pos = 0
        if (bytes == null) {
            value += index
        }
        while (true) {
            out[pos] = value.toByte()
            if (pos == last) {
                return String(out, Charsets.ISO_8859_1)
            }
            // Each later byte is the previous value plus the next key byte, truncated to a byte;
            // ISO-8859-1 then maps each byte to one char.
            index++
            pos++
            value = bytes!![index] + value
        }
    }

    override fun invoke(): CaptureReceiver {
        // With flowStateB at 1, check is 98 and next is 78, both even, so the receiver from
        // getReceiver is returned.
        val check = flowStateB + 97
        flowStateA = check % 128
        if (check % 2 == 0) {
            val receiver = getReceiver()
            val next = flowStateB + 77
            flowStateA = next % 128
            if (next % 2 == 0) {
                return receiver
            }
            throw ArithmeticException("/ by zero")
        }
        getReceiver()
        throw NullPointerException()
    }

    /** get receiver */
    fun getReceiver(): CaptureReceiver {
        // The nullable cast sends a missing registration to the fallback, while a non-null result
        // of another type fails the cast.
        return (DependencyLocator.resolve(CaptureBroadcaster::class) as CaptureBroadcaster?)?.let { broadcaster ->
            return@let CaptureReceiverImpl(broadcaster)
        } ?: kotlin.run {
            val klass = CaptureBroadcaster::class
            val klass_name = klass.simpleName
            // The error message is the broadcaster's simple name followed by the decoded suffix,
            // whose requested length is 28 minus the caps mode reported for an empty string.
            val key_str = decode("", 28 - TextUtils.getCapsMode("", 0, 0)).intern()
            val method_name = klass_name + key_str
            throw NotImplementedError(method_name)
        }
    }
}

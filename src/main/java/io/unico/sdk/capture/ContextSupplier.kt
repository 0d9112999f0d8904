/*
 * Supplies a ContextComponent built from the wrapped Context when invoked, while the companion
 * object, itself a zero-argument function, returns a ContextHolder for the Context that
 * ServiceLocator.resolve finds. When no Context is registered, provide builds an error message
 * with decodeString and throws NotImplementedError. decodeString runs a 16-round block routine
 * over pairs of 32-bit halves with a key schedule taken from decodeKeys, and it uses decodeBytes
 * to rebuild method names for reflective lookups. Each Method found is kept in
 * ReflectionCache.methods under a fixed integer key, so later calls skip the lookup. The counters
 * flagA, flagB, indexState and stepState are shared companion state and are updated modulo 128 as
 * the code runs.
 */
package io.unico.sdk.capture

import android.content.Context
import android.graphics.ImageFormat
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Each call builds a fresh ContextComponent around the Context captured at construction.
 */
internal class ContextSupplier(private val context: Context) : () -> ContextComponent {
    override fun invoke(): ContextComponent = ContextComponent(context)

    companion object : Function0<Any> {

        private var encodedBytes: ByteArray? = byteArrayOf()
        private var dataOffset: Int = 232
        // Its length sets the length of the key schedule that decodeString builds, after each
        // element is passed through a reflectively found int-to-int method.
        private var decodeKeys: IntArray? = intArrayOf()
        private var indexState = 0
        private var stepState = 1
        private var flagA = 0
        private var flagB = 1

        // Seeds flagB from flagA when the companion is first initialized; with flagA at 0 this
        // gives 97.
        init {
            val counter = flagA + 97
            flagB = counter % 128
        }

        // Decrypts an encoded string block by block using the stored key schedule.
        private fun decodeString(input: IntArray, length: Int, out: Array<Any?>) {
            val state = DecodeState()
            val block = CharArray(4)
            // Each input int carries two 16-bit chars, so the output needs two chars per int; the
            // final String keeps only the first length chars.
            val result = CharArray(input.size * 2)
            var keys = decodeKeys
            if (keys != null) {
                val entryCounter = stepState + 81
                indexState = entryCounter % 128
                val size = keys.size
                val transformed = IntArray(size)
                for (k in 0 until size) {
                    val loopCounter = indexState + 63
                    stepState = loopCounter % 128
                    val value = keys[k]
                    transformed[k] = try {
                        val cache = ReflectionCache.methods
                        // The Method is looked up once and stored under this key, so later
                        // elements and later calls reuse it.
                        var method = cache[-420434226]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                2998 - TextUtils.lastIndexOf("", '0', 0),
                                (KeyEvent.keyCodeFromString("") + 59855).toChar(),
                                44 - TextUtils.indexOf("", '0')
                            ) as Class<*>
                            val nameHolder = arrayOfNulls<Any>(1)
                            decodeBytes(0, 0, 0, nameHolder)
                            method = type.getMethod(nameHolder[0] as String, Int::class.javaPrimitiveType)
                            cache[-420434226] = method
                        }
                        (method as Method).invoke(null, value) as Int
                    } catch (e: Throwable) {
                        // Rethrows the cause, which for Method.invoke is the exception raised
                        // inside the invoked method rather than the reflection wrapper.
                        throw e.cause ?: e
                    }
                }
                keys = transformed
            }
            // Only the length is taken from this transformed copy; the schedule contents come from
            // the second pass over decodeKeys below.
            val keyCount = keys!!.size
            val schedule = IntArray(keyCount)
            var source = decodeKeys
            if (source != null) {
                val size = source.size
                val transformed = IntArray(size)
                for (k in 0 until size) {
                    val value = source[k]
                    transformed[k] = try {
                        val cache = ReflectionCache.methods
                        var method = cache[-420434226]
                        if (method == null) {
                            val classSeed = View.MeasureSpec.getMode(0) + 2999
                            val charSeed = ((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 59855).toChar()
                            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val type = ReflectionCache.loadClass(
                                classSeed,
                                charSeed,
                                (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 45
                            ) as Class<*>
                            val nameHolder = arrayOfNulls<Any>(1)
                            decodeBytes(0, 0, 0, nameHolder)
                            method = type.getMethod(nameHolder[0] as String, Int::class.javaPrimitiveType)
                            cache[-420434226] = method
                        }
                        (method as Method).invoke(null, value) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                source = transformed
            }
            // The schedule ends up holding the transformed keys, copied keyCount entries long.
            System.arraycopy(source, 0, schedule, 0, keyCount)

            state.index = 0
            // Nothing in this loop body changes state.index directly; the loop depends on the
            // reflective call at the end of each pass to move it forward.
            while (state.index < input.size) {
                val position = state.index
                val first = input[position]
                val c0 = (first shr 16).toChar()
                block[0] = c0
                val c1 = first.toChar()
                block[1] = c1
                val c2 = (input[position + 1] shr 16).toChar()
                block[2] = c2
                val c3 = input[position + 1].toChar()
                block[3] = c3
                // Packs two chars into one 32-bit half, so c0 = 0x0001 and c1 = 0x0002 give
                // 0x00010002.
                state.left = (c0.code shl 16) + c1.code
                state.right = (c2.code shl 16) + c3.code
                // expandKeys runs on the schedule both before the rounds and after each block is
                // produced.
                DecodeState.expandKeys(schedule)
                // Each round XORs the left half with one schedule word, passes it through
                // DecodeState.round and the reflectively found four-argument method, then shifts
                // the halves. Indices 0 to 17 are read in total, so the schedule needs at least 18
                // entries.
                for (round in 0 until 16) {
                    state.left = state.left xor schedule[round]
                    val mixed = DecodeState.round(state.left)
                    val next = try {
                        val cache = ReflectionCache.methods
                        var method = cache[-1131739624]
                        if (method == null) {
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            method = (ReflectionCache.loadClass(
                                142 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
                                (ViewConfiguration.getTouchSlop() shr 8).toChar(),
                                ((Process.getThreadPriority(0) + 20) shr 6) + 44
                            ) as Class<*>).getMethod("", Any::class.java, Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                            cache[-1131739624] = method
                        }
                        (method as Method).invoke(null, state, mixed, state, state) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.left = state.right
                    state.right = next
                }
                val left = state.left
                val right = state.right
                // After the rounds the halves trade places, and schedule[16] and schedule[17] are
                // XORed in as the final step.
                val newRight = left xor schedule[16]
                state.right = newRight
                val newLeft = right xor schedule[17]
                state.left = newLeft
                block[0] = (newLeft ushr 16).toChar()
                block[1] = newLeft.toChar()
                block[2] = (newRight ushr 16).toChar()
                block[3] = newRight.toChar()
                DecodeState.expandKeys(schedule)
                val index = state.index
                // The four chars go to result starting at index*2, which fits result's size of
                // input.size*2 when index moves forward by two ints for each block.
                result[index * 2] = block[0]
                result[index * 2 + 1] = block[1]
                result[index * 2 + 2] = block[2]
                result[index * 2 + 3] = block[3]
                try {
                    val cache = ReflectionCache.methods
                    var method = cache[257699308]
                    if (method == null) {
                        val classSeed = 72 - (KeyEvent.getMaxKeyCode() shr 16)
                        val charSeed = (52497 - ImageFormat.getBitsPerPixel(0)).toChar()
                        val friction = ViewConfiguration.getScrollFriction()
                        method = (ReflectionCache.loadClass(
                            classSeed,
                            charSeed,
                            (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1) + 32
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[257699308] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Truncates to the requested length, so trailing chars past length are dropped.
            out[0] = String(result, 0, length)
        }

        // Builds lengthSeed*4+1 bytes whose first value is valueSeed*4+104, plus the offset when
        // encodedBytes is null. Each later byte is the previous value plus the next byte of
        // encodedBytes, read from index 4-offsetSeed*4 onward. With every seed 0 the result has a
        // single byte and encodedBytes is never read.
        private fun decodeBytes(offsetSeed: Int, valueSeed: Short, lengthSeed: Int, out: Array<Any?>) {
            var offset = 3 - offsetSeed * 4
            val size = lengthSeed * 4 + 1
            val data = encodedBytes
            var value = valueSeed * 4 + 104
            val resultBytes = ByteArray(size)
            var position = 0
            if (data == null) {
                value += offset
            }
            while (true) {
                offset++
                val next = position + 1
                resultBytes[position] = value.toByte()
                if (next == size) {
                    // This String constructor takes a high byte of 0, so each byte becomes one
                    // char with its upper 8 bits zero.
                    out[0] = java.lang.String(resultBytes, 0).toString()
                    return
                }
                // Value is a running sum, so each output byte is the seed plus all data bytes read
                // so far, truncated to 8 bits by toByte.
                val b = data!![offset]
                position = next
                value += b
            }
        }

        // Updates flagA from flagB before and after the call, then returns the holder from provide
        // unchanged.
        override fun invoke(): Any {
            val counter = flagB + 73
            flagA = counter % 128
            val holder = provide()
            val check = flagB + 41
            flagA = check % 128
            if (check % 2 != 0) {
                @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
                val unused = 69 / 0
            }
            return holder
        }

        // Returns a ContextHolder when ServiceLocator has a Context registered. Otherwise it
        // throws NotImplementedError whose message is Context's simple name followed by the
        // interned result of decodeString.
        fun provide(): ContextHolder {
            val context = ServiceLocator.resolve(Context::class)
            if (context != null) {
                return ContextHolder(context as Context)
            }
            val simpleName = Context::class.simpleName
            val encoded = intArrayOf()
            val out = arrayOfNulls<Any>(1)
            // The length argument is 28 minus the upper 16 bits of the maximum fling velocity, so
            // any velocity below 65536 gives 28.
            decodeString(encoded, 28 - (ViewConfiguration.getMaximumFlingVelocity() shr 16), out)
            throw NotImplementedError(simpleName + (out[0] as String).intern())
        }
    }
}

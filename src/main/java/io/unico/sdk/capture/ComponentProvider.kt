/*
 * Supplies a ResolvedComponent as a zero-argument function: invoke delegates to resolve, which
 * asks ServiceLocator for a registered instance and returns it, or throws NotImplementedError
 * naming the type when none is found. The companion holds shared counters (stateA, stateB,
 * rotationIndex, rotationStep) that invoke, resolve and decodeString read and overwrite, so their
 * values depend on the order of calls. Error text comes from decodeString, which builds a string
 * from the static char table by passing each char through methods found by reflection and cached
 * in MethodCache.cache, then rotating, reversing and shifting it. decodeName builds those method
 * names from the static byte table.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda
import io.unico.sdk.capture.ReflectionCache as MethodCache

/**
 * One shared instance is built in the companion's init block; extending Lambda with arity 0 and
 * implementing Function0 lets it be passed wherever a () -> Any is expected.
 */
internal class ComponentProvider : Lambda<Any>(0), Function0<Any> {

    companion object {
        /**
         * Byte table read by decodeName; set by initStringTable before any other companion setup
         * runs.
         */
        private var stringTable: ByteArray? = null
        private var stringSeed: Int = 0
        /**
         * Char table that decodeString copies its characters from; set by initCharTable.
         */
        private var charTable: CharArray? = null
        /**
         * Both rotation counters are rewritten on each pass of decodeString's main loop, and each
         * update takes the remainder modulo 128, so they stay in 0..127.
         */
        private var rotationIndex: Int = 0
        private var rotationStep: Int = 0
        /**
         * stateA and stateB are written in turn by the init block, invoke and resolve, each stored
         * as a remainder modulo 128.
         */
        private var stateA: Int = 0
        private var stateB: Int = 0

        @JvmField
        val INSTANCE: ComponentProvider

        /**
         * Runs once, on first use of the companion; both tables are set before INSTANCE is
         * created, so the instance never sees them unset.
         */
        init {
            initStringTable()
            rotationIndex = 0
            rotationStep = 1
            stateA = 0
            stateB = 1
            initCharTable()
            INSTANCE = ComponentProvider()
            // With stateA at 0, next is 103, so stateB becomes 103 and, as 103 is odd, the branch
            // below is not taken.
            val next = stateA + 103
            stateB = next % 128
            if (next % 2 == 0) {
                throw NullPointerException()
            }
        }

        @JvmStatic
        fun initCharTable() {
            charTable = charArrayOf()
        }

        @JvmStatic
        fun initStringTable() {
            stringTable = byteArrayOf()
            stringSeed = 164
        }

        // Builds a method name from the byte table; each following byte is subtracted from the running value.
        private fun decodeName(count: Byte, offset: Byte, base: Byte, result: Array<Any?>) {
            // The output holds count*2+1 bytes; every call here passes a count of 0, so it is one
            // byte and the loop returns before it reads the table.
            val size = count * 2 + 1
            var value = base + 66
            // index is incremented before each table read, so the first byte read is at 4 -
            // offset*2.
            var index = 3 - offset * 2
            val table = stringTable
            val output = ByteArray(size)
            val last = size - 1
            var position = 0
            // With no table, the starting index is folded into the value instead.
            if (table == null) {
                value = -index + value
            }
            while (true) {
                index++
                output[position] = value.toByte()
                if (position == last) {
                    // Every byte becomes the char with the same low eight bits.
                    result[0] = String(output, Charsets.ISO_8859_1)
                    return
                }
                position++
                value = -table!![index] + value
            }
        }

        @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
        private fun decodeString(source: String?, params: IntArray, reverse: Boolean, result: Array<Any?>) {
            val bytes = if (source != null) (source as java.lang.String).getBytes("") else null
            val holder = Geolocation()
            // params holds, in order, the start offset into the char table, the result length, an
            // amount subtracted from each char and a rotation count.
            val start = params[0]
            val length = params[1]
            val shift = params[2]
            val rotation = params[3]
            var table = charTable
            // Each table char is first mapped through a one-argument static method found by
            // reflection; the Method is looked up once and then reused from MethodCache.cache
            // under a fixed key.
            if (table != null) {
                val tableSize = table.size
                val converted = CharArray(tableSize)
                for (i in 0 until tableSize) {
                    val current = table[i]
                    val value = try {
                        var method = MethodCache.cache[-741071399]
                        if (method == null) {
                            val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                            val complex = TypedValue.complexToFloat(0)
                            val owner = MethodCache.loadClass(
                                1846 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1),
                                (if (complex > 0.0f) 1 else if (complex == 0.0f) 0 else -1).toChar(),
                                Color.green(0) + 46
                            ) as Class<*>
                            val zero: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            decodeName(zero, zero, zero, name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            MethodCache.cache[-741071399] = method
                        }
                        (method as Method).invoke(null, current.code) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps whatever the target throws, so the cause is rethrown to
                        // surface the underlying exception; each reflected call below follows the
                        // same pattern.
                        throw e.cause ?: e
                    }
                    converted[i] = value
                }
                table = converted
            }

            var chars = CharArray(length)
            // Takes length chars beginning at start; if start plus length runs past the table's
            // end, arraycopy throws.
            System.arraycopy(table, start, chars, 0, length)

            // When source bytes are present, each char is rewritten in turn by a reflected
            // two-argument method that also receives the previous output char, which starts as the
            // NUL char.
            if (bytes != null) {
                val decoded = CharArray(length)
                holder.index = 0
                var previous = '\u0000'
                // The loop ends only when holder.index reaches length, so it relies on the
                // reflected call at the end of each pass to move the index forward.
                while (true) {
                    val index = holder.index
                    if (index >= length) {
                        chars = decoded
                        break
                    }
                    // Starting from rotationStep 1, next is 78, so rotationIndex becomes 78.
                    val next = rotationStep + 77
                    var reduced = next % 128
                    rotationIndex = reduced
                    // A source byte other than 1 selects one transform; a byte equal to 1 selects
                    // another and also moves rotationStep on, for example 78 + 23 = 101.
                    if (bytes[index].toInt() != 1) {
                        val current = chars[index]
                        val value = try {
                            var method = MethodCache.cache[637854715]
                            if (method == null) {
                                val owner = MethodCache.loadClass(
                                    1929 - Color.alpha(0),
                                    ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 53091).toChar(),
                                    KeyEvent.normalizeMetaState(0) + 40
                                ) as Class<*>
                                val zero: Byte = 0
                                val name = arrayOfNulls<Any>(1)
                                decodeName(zero, zero, (zero.toInt() or 0x38).toByte(), name)
                                method = owner.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                MethodCache.cache[637854715] = method
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[index] = value
                    } else {
                        reduced += 23
                        rotationStep = reduced % 128
                        val current = chars[index]
                        val value = try {
                            var method = MethodCache.cache[-1630594109]
                            if (method == null) {
                                val classId = 654 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                                val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                                val owner = MethodCache.loadClass(
                                    classId,
                                    (-1 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1)).toChar(),
                                    TextUtils.getOffsetAfter("", 0) + 58
                                ) as Class<*>
                                val zero: Byte = 0
                                val name = arrayOfNulls<Any>(1)
                                decodeName(zero, zero, (zero + 2).toByte(), name)
                                method = owner.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                MethodCache.cache[-1630594109] = method
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[index] = value
                    }
                    // Read at the index just written, before the index moves, so the next char is
                    // combined with this output.
                    previous = decoded[holder.index]
                    // Advances the holder's index.
                    try {
                        var method = MethodCache.cache[-1724945334]
                        if (method == null) {
                            val owner = MethodCache.loadClass(
                                1968 - TextUtils.indexOf("", '0'),
                                (-1 - KeyEvent.getModifierMetaStateMask().toByte()).toChar(),
                                36 - Color.alpha(0)
                            ) as Class<*>
                            val zero: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            decodeName(zero, zero, (zero + 3).toByte(), name)
                            method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            MethodCache.cache[-1724945334] = method
                        }
                        (method as Method).invoke(null, holder, holder)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }

            // Rotates left by rotation places: for "abcde" with rotation 2, split is 3, so "ab"
            // moves to the end and "cde" to the front, giving "cdeab".
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }

            // Reverses the order of the chars, applied after the rotation.
            if (reverse) {
                val reversed = CharArray(length)
                holder.index = 0
                while (holder.index < length) {
                    reversed[holder.index] = chars[length - holder.index - 1]
                    holder.index++
                }
                chars = reversed
            }

            // Subtracts params[2] from every char code; "d" with a shift of 3 becomes "a".
            if (shift > 0) {
                holder.index = 0
                while (holder.index < length) {
                    chars[holder.index] = chars[holder.index] - params[2]
                    holder.index++
                }
            }
            result[0] = String(chars)
        }
    }

    /**
     * On the first call stateB is 103, so next is 160, stateA becomes 32 and, since 160 is even,
     * the resolved component is returned.
     */
    override fun invoke(): Any {
        val next = stateB + 57
        stateA = next % 128
        if (next % 2 == 0) {
            return resolve()
        }
        resolve()
        throw NullPointerException()
    }

    fun resolve(): ResolvedComponent {
        // Looks up an instance registered for ResolvedComponent; a null result falls through to
        // the throwing path at the end.
        val found = ServiceLocator.getOrNull(ResolvedComponent::class)
        if (found != null) {
            // On the first call after invoke, stateB is still 103: next is 212, reduced is 84, and
            // 84 + 51 = 135 leaves stateB at 7.
            val next = stateB + 109
            var reduced = next % 128
            stateA = reduced
            if (next % 2 != 0) {
                @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
                val trap = 75 / 0
            }
            @Suppress("SENSELESS_COMPARISON")
            if (found == null) {
                val message = arrayOfNulls<Any>(1)
                decodeString("", intArrayOf(), true, message)
                throw NullPointerException((message[0] as String).intern())
            }
            val component = found as ResolvedComponent
            reduced += 51
            stateB = reduced % 128
            return component
        }
        // No registration was found, so the error message is the type's simple name followed by
        // text from decodeString, interned before use.
        val simpleName = ResolvedComponent::class.simpleName
        val suffix = arrayOfNulls<Any>(1)
        decodeString("", intArrayOf(), true, suffix)
        throw NotImplementedError(simpleName + (suffix[0] as String).intern())
    }
}

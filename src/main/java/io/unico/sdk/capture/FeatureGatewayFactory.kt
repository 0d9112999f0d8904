/*
 * Builds the feature gateway for any caller that uses it as a no-argument function. invoke
 * delegates to createGateway, which wraps the BaseDependency found in the service registry in a
 * FeatureGatewayImpl, or throws NotImplementedError when none is registered. The text of that
 * error comes from decode, which maps a character table through static methods loaded by
 * reflection and cached in ReflectionCache.methods; decodeName supplies the names of those
 * methods. The companion's init must run initNameTable and initCipherTable before either decoder
 * is used. The flow and decode counters are mutable static state shared by every caller of
 * INSTANCE.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method
import io.unico.sdk.capture.ServiceLocator as DependencyRegistry

/**
 * Implements () -> Any? so it can be stored and called wherever a no-argument factory is expected;
 * the companion's INSTANCE is the shared object.
 */
internal class FeatureGatewayFactory : () -> Any? {

    override fun invoke(): Any? {
        // After init leaves flowCounter at 20, entry is 105, so flowState becomes 105 and exit is
        // 136; flowCounter then becomes 8, and the gateway is returned because 136 is even.
        val entry = flowCounter + 85
        flowState = entry % 128
        val entryParity = entry % 2
        val gateway = createGateway()
        val exit = flowState + 31
        flowCounter = exit % 128
        // Exit always has the same parity that flowCounter had on entry, because 85 + 31 = 116 is
        // even and taking modulo 128 keeps parity. So while flowCounter stays even, each call
        // returns the gateway.
        if (exit % 2 == 0) {
            return gateway
        }
        throw NullPointerException()
    }

    fun createGateway(): FeatureGateway {
        // The registry is asked for BaseDependency by its KClass; a non-null result is cast and
        // wrapped, so each call builds a new FeatureGatewayImpl around whatever the registry
        // returns.
        val dependency = DependencyRegistry.lookup(BaseDependency::class)
        if (dependency != null) {
            return FeatureGatewayImpl(dependency as BaseDependency)
        }
        val simpleName = BaseDependency::class.simpleName
        // For any tap timeout below 65536 ms the shift yields 0, so length is 28.
        val length = 28 - (ViewConfiguration.getTapTimeout() shr 16)
        val shift = (74 - ImageFormat.getBitsPerPixel(0)).toByte()
        val message = arrayOfNulls<Any>(1)
        decode(length, "", shift, message)
        // decode writes its text into message[0]; intern returns the pooled copy, and the class's
        // simple name is put in front of it before the error is thrown.
        throw NotImplementedError(simpleName + (message[0] as String).intern())
    }

    companion object {
        /**
         * Holds the delta bytes that decodeName adds up; it is read only when a name needs more
         * than one byte.
         */
        private var nameTable: ByteArray? = null
        private var nameSeed = 0
        /**
         * Character table that decode first maps through a reflected method, then indexes as row *
         * width + column to produce pair results.
         */
        private var cipherTable: CharArray? = null
        /**
         * Row width of the table; decode passes it through the same reflected method before using
         * it as stride and as modulus.
         */
        private var cipherWidth = '\u0000'
        /**
         * decodeCounter is only read by decode and never written after init, so it stays 0 for
         * every call.
         */
        private var decodeCounter = 0
        private var decodeState = 0
        private var flowCounter = 0
        private var flowState = 0

        @JvmField
        val INSTANCE: FeatureGatewayFactory

        /**
         * The order matters: both tables are set before INSTANCE exists, and flowState is 1 when
         * the probe runs. So probe is 20, flowCounter becomes 20, and the even result skips the
         * division by zero.
         */
        init {
            initNameTable()
            decodeCounter = 0
            decodeState = 1
            flowCounter = 0
            flowState = 1
            initCipherTable()
            INSTANCE = FeatureGatewayFactory()
            val probe = flowState + 19
            flowCounter = probe % 128
            if (probe % 2 != 0) {
                val zero = 0
                58 / zero
            }
        }

        // Decodes a string pair by pair against the character table, then XORs every character.
        private fun decode(length: Int, encoded: String?, shift: Byte, out: Array<Any?>) {
            val chars = encoded?.toCharArray()
            val state = ResultCamera()
            var table = cipherTable
            if (table != null) {
                val tableLength = table.size
                val decodedTable = CharArray(tableLength)
                for (position in 0 until tableLength) {
                    val raw = table[position]
                    // Each table character goes through a static method that takes an int and
                    // returns a char. The Method is looked up once under key -852166558, and later
                    // characters and the width lookup below reuse it.
                    val decodedChar = try {
                        val arguments = arrayOf<Any?>(raw.code)
                        val cache = ReflectionCache.methods
                        var method = cache[-852166558]
                        if (method == null) {
                            // The class id and key are built from platform calls; on a cache hit
                            // none of this runs.
                            val classId = 1425 - TextUtils.getOffsetAfter("", 0)
                            val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val complexToFloat = TypedValue.complexToFloat(0)
                            val loadedClass = ReflectionCache.loadClass(classId,
                                    (41066 - (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1)).toChar(),
                                    54 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)) as Class<*>
                            val first: Byte = -1
                            val second = (first + 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            // decodeName builds the name of the int-to-char method from nameTable.
                            decodeName(first, second, second, name)
                            method = loadedClass.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[-852166558] = method
                        }
                        (method as Method).invoke(null, *arguments) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps failures in InvocationTargetException; rethrowing
                        // the cause lets the reflected method's own exception reach the caller.
                        throw e.cause ?: e
                    }
                    decodedTable[position] = decodedChar
                }
                // From here on, table refers to the converted copy, and cipherTable itself stays
                // unchanged.
                table = decodedTable
            }
            // The width is converted by the same int-to-char method as the table, and its code is
            // used below both as row stride and as the modulus for column wraparound.
            val width = try {
                val arguments = arrayOf<Any?>(cipherWidth.code)
                val cache = ReflectionCache.methods
                var method = cache[-852166558]
                if (method == null) {
                    val classId = (ViewConfiguration.getKeyRepeatDelay() shr 16) + 1425
                    val classKey = (TextUtils.indexOf("", '0', 0, 0) + 41066).toChar()
                    val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                    val loadedClass = ReflectionCache.loadClass(classId, classKey,
                            55 - (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1)) as Class<*>
                    val first: Byte = -1
                    val second = (first + 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeName(first, second, second, name)
                    method = loadedClass.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    cache[-852166558] = method
                }
                (method as Method).invoke(null, *arguments) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val result = CharArray(length)
            val pairEnd: Int
            // An odd length leaves the last character unpaired, and it is only shifted. For
            // example, with length 5, pairEnd is 4: pairs start at 0 and 2, and index 4 is shifted
            // alone.
            if (length % 2 != 0) {
                pairEnd = length - 1
                result[pairEnd] = (chars!![pairEnd].code - shift).toChar()
            } else {
                pairEnd = length
            }
            // With fewer than two paired characters the pair loop is skipped, and only the final
            // XOR runs.
            if (pairEnd > 1) {
                val start = decodeCounter + 95
                decodeState = start % 128
                // Since decodeCounter stays 0, start is 95, which is odd, so the loop always
                // begins at index 0.
                state.index = if (start % 2 == 0) 1 else 0
                while (true) {
                    val current = state.index
                    if (current >= pairEnd) {
                        break
                    }
                    val counter = decodeCounter
                    val next = counter + 101
                    decodeState = next % 128
                    val nextParity = next % 2
                    val first = chars!![current]
                    state.first = first
                    val second = chars[current + 1]
                    state.second = second
                    // Two equal characters skip the table; each is only shifted down by shift.
                    if (first == second) {
                        val repeated = counter + 17
                        decodeState = repeated % 128
                        val repeatedParity = repeated % 2
                        result[current] = (first.code - shift).toChar()
                        result[current + 1] = (second.code - shift).toChar()
                    } else {
                        val cache = ReflectionCache.methods
                        // The 13-argument reflected method receives the state object and the width
                        // code and returns a column. The row and column fields read from state
                        // afterwards are what the branches below compare and index with.
                        val column = try {
                            val arguments = arrayOfNulls<Any>(13)
                            arguments[12] = state
                            arguments[11] = width.code
                            arguments[10] = state
                            arguments[9] = state
                            arguments[8] = width.code
                            arguments[7] = state
                            arguments[6] = state
                            arguments[5] = width.code
                            arguments[4] = state
                            arguments[3] = state
                            arguments[2] = width.code
                            arguments[1] = state
                            arguments[0] = state
                            var method = cache[-1316062875]
                            if (method == null) {
                                val loadedClass = ReflectionCache.loadClass(343 - Color.blue(0),
                                        Drawable.resolveOpacity(0, 0).toChar(), TextUtils.indexOf("", '0', 0) + 36) as Class<*>
                                val parameterTypes = arrayOfNulls<Class<*>>(13)
                                parameterTypes[0] = Any::class.java
                                parameterTypes[1] = Any::class.java
                                val intType = Int::class.javaPrimitiveType
                                parameterTypes[2] = intType
                                parameterTypes[3] = Any::class.java
                                parameterTypes[4] = Any::class.java
                                parameterTypes[5] = intType
                                parameterTypes[6] = Any::class.java
                                parameterTypes[7] = Any::class.java
                                parameterTypes[8] = intType
                                parameterTypes[9] = Any::class.java
                                parameterTypes[10] = Any::class.java
                                parameterTypes[11] = intType
                                parameterTypes[12] = Any::class.java
                                method = loadedClass.getMethod("", *parameterTypes)
                                cache[-1316062875] = method
                            }
                            (method as Method).invoke(null, *arguments) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val secondColumn = state.secondColumn
                        // Three cases follow: different columns in the same row, different rows
                        // and columns, or the same column.
                        if (column != secondColumn) {
                            val firstRow = state.firstRow
                            val secondRow = state.secondRow
                            // Same row: both columns move one place left with wraparound, and the
                            // new columns are written back into state. For example, with width 5,
                            // column 0 becomes (0 + 5 - 1) % 5 = 4 and column 3 becomes 2.
                            if (firstRow == secondRow) {
                                state.firstColumn = (state.firstColumn + width.code - 1) % width.code
                                val shiftedFirst = state.firstColumn
                                state.secondColumn = (secondColumn + width.code - 1) % width.code
                                val shiftedSecond = state.secondColumn
                                val target = state.index
                                result[target] = table!![firstRow * width.code + shiftedFirst]
                                result[target + 1] = table[secondRow * width.code + shiftedSecond]
                            } else {
                                // Different rows and columns: the columns are swapped, so the
                                // first output uses the first row with the second column, and the
                                // second output uses the second row with the first column.
                                val secondIndex = secondRow * width.code + state.firstColumn
                                val target = state.index
                                result[target] = table!![firstRow * width.code + secondColumn]
                                result[target + 1] = table[secondIndex]
                            }
                        } else {
                            // Same column: a separate 11-argument reflected method, cached under
                            // -1139171801, computes the table index of the first output, while the
                            // second output comes straight from the second row and column.
                            val firstIndex = try {
                                val arguments = arrayOfNulls<Any>(11)
                                arguments[10] = state
                                arguments[9] = width.code
                                arguments[8] = state
                                arguments[7] = width.code
                                arguments[6] = width.code
                                arguments[5] = state
                                arguments[4] = state
                                arguments[3] = width.code
                                arguments[2] = width.code
                                arguments[1] = state
                                arguments[0] = state
                                var method = cache[-1139171801]
                                if (method == null) {
                                    val loadedClass = ReflectionCache.loadClass(TextUtils.getOffsetBefore("", 0) + 712,
                                            (ExpandableListView.getPackedPositionGroup(0L) + 64743).toChar(),
                                            66 - TextUtils.getCapsMode("", 0, 0)) as Class<*>
                                    val nameFirst: Byte = -1
                                    val nameSecond = (-nameFirst).toByte()
                                    val name = arrayOfNulls<Any>(1)
                                    // These arguments differ from the ones used for the
                                    // int-to-char method, so decodeName yields a different name
                                    // here.
                                    decodeName(nameFirst, nameSecond, (nameSecond - 1).toByte(), name)
                                    val methodName = name[0] as String
                                    val parameterTypes = arrayOfNulls<Class<*>>(11)
                                    parameterTypes[0] = Any::class.java
                                    parameterTypes[1] = Any::class.java
                                    val intType = Int::class.javaPrimitiveType
                                    parameterTypes[2] = intType
                                    parameterTypes[3] = intType
                                    parameterTypes[4] = Any::class.java
                                    parameterTypes[5] = Any::class.java
                                    parameterTypes[6] = intType
                                    parameterTypes[7] = intType
                                    parameterTypes[8] = Any::class.java
                                    parameterTypes[9] = intType
                                    parameterTypes[10] = Any::class.java
                                    method = loadedClass.getMethod(methodName, *parameterTypes)
                                    cache[-1139171801] = method
                                }
                                (method as Method).invoke(null, *arguments) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val secondIndex = state.secondRow * width.code + state.secondColumn
                            val target = state.index
                            result[target] = table!![firstIndex]
                            result[target + 1] = table[secondIndex]
                        }
                    }
                    // Stepping by 2 keeps index on pair starts, so the unpaired last character of
                    // an odd length is never touched by the loop.
                    state.index += 2
                }
            }
            // Every character is XORed with 0x359a as the last step, including those from equal
            // pairs and the unpaired tail, so table lookups and shifts work on masked values.
            for (position in 0 until length) {
                result[position] = (result[position].code xor 0x359a).toChar()
            }
            // The text is handed back through out[0] because decode returns nothing.
            out[0] = String(result)
        }

        @JvmStatic
        fun initCipherTable() {
            cipherTable = charArrayOf()
            cipherWidth = '\u68ce'
        }

        // Builds a method name from the byte table by running sums.
        private fun decodeName(offset: Byte, base: Byte, size: Byte, out: Array<Any?>) {
            // Position is advanced before each read, so the first delta comes from index offset +
            // 5; the first byte is base * 3 + 98.
            var position = offset + 4
            var value = base * 3 + 98
            // The length is 1 - 3 * size, so size must be zero or negative; for example, size -1
            // gives 4 bytes and reads three deltas.
            val length = 1 - size * 3
            val table = nameTable
            val bytes = ByteArray(length)
            var written = 0
            // With no table, the first byte is shifted by position, and any name longer than one
            // byte would then fail at table!!.
            if (table == null) {
                value = position + value
            }
            while (true) {
                val next = written + 1
                bytes[written] = value.toByte()
                position++
                if (next == length) {
                    // Each byte becomes one character with a zero high byte.
                    out[0] = String(CharArray(length) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                // Each further byte is the previous running sum plus the next delta, truncated
                // when stored, so sums past a byte's range wrap.
                val delta = table!![position]
                written = next
                value = delta + value
            }
        }

        @JvmStatic
        fun initNameTable() {
            nameTable = byteArrayOf()
            nameSeed = 208
        }
    }
}

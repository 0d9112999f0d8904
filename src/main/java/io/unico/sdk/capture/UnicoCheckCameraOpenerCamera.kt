/*
 * Returns a resource id chosen at runtime. resolveIcon decodes a resource name and type, looks
 * them up in the app's own package, and falls back to R.drawable.ic_unico when nothing matches.
 * The companion holds the decoding state that every instance shares: integer keys, a byte table, a
 * short table, a method-name table and two counter pairs. The companion's init fills this state
 * through initMethodNames and initKeys before the first decrypt call, and it also decodes
 * sessionName and cameraError. decrypt gets its length, table position and first character from
 * static methods found by reflection, caches each Method, and builds the remaining characters by
 * walking a key table backwards.
 */
package io.unico.sdk.capture

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.privora.acessobio_android.R
import java.lang.reflect.Method

/**
 * Uses its Context only for resources and the package name. All decoding state lives in the
 * companion and is shared by every instance.
 */
class UnicoCheckCameraOpenerCamera(private val context: Context) {

    /**
     * Returns (true, id) when the decoded name and type resolve in the caller's package, and
     * (false, R.drawable.ic_unico) otherwise, so the Boolean says whether the fallback was used.
     * Each call runs decrypt twice and so advances the shared counters.
     */
    fun resolveIcon(): Pair<Boolean, Int> {
        // This is counter bookkeeping only. The modulo keeps the value in 0..127, and it does not
        // affect the returned pair.
        val callCount = callCounter + 45
        callCounterMod = callCount % 128
        val resources: Resources = context.resources
        val nameOut = arrayOfNulls<Any>(1)
        // Each argument is a constant shifted by a platform call given empty or zero input. The
        // decoded string comes back in nameOut[0], which is why a one-slot array is passed.
        decrypt(
            -964358855 - KeyEvent.keyCodeFromString(""),
            (Gravity.getAbsoluteGravity(0, 0) + 107).toByte(),
            1322917654 - TextUtils.indexOf("", '0', 0, 0),
            (-1 - TextUtils.lastIndexOf("", '0', 0, 0)).toShort(),
            Color.blue(0) - 98,
            nameOut
        )
        // intern returns the canonical String instance, so equal decoded names share one object.
        val name = (nameOut[0] as String).intern()
        val typeOut = arrayOfNulls<Any>(1)
        decrypt(
            TextUtils.getOffsetBefore("", 0) - 964358872,
            (-22 - MotionEvent.axisFromString("")).toByte(),
            1322917679 - KeyEvent.normalizeMetaState(0),
            View.getDefaultSize(0, 0).toShort(),
            Color.green(0) - 98,
            typeOut
        )
        // getIdentifier returns 0 when no resource matches, and that 0 is what selects the
        // fallback branch.
        val identifier = resources.getIdentifier(name, (typeOut[0] as String).intern(), context.packageName)

        return if (identifier != 0) {
            val pair = true to identifier
            val count = callCounter + 83
            callCounterMod = count % 128
            pair
        } else {
            Pair(false, R.drawable.ic_unico)
        }
    }

    companion object {
        /**
         * Each key and table entry is XORed with this Long and then truncated with toInt(), so
         * only its low 32 bits matter, and fewer still after a toByte or toShort.
         */
        private const val MASK = 0x4d8aeaa8b91b82eeL

        /**
         * decodeMethodName reads this table as a list of byte deltas, but only when it is asked
         * for a name longer than one byte.
         */
        private var methodNameTable: ByteArray? = null
        private var methodNameKey = 0
        private var offsetKey = 0
        private var lengthKey = 0
        /**
         * Entries in byteTable and shortTable are XORed with MASK before use. decrypt reads one
         * entry per output character, moving backwards through the table.
         */
        private var byteTable: ByteArray? = null
        private var seedKey = 0
        private var shortTable: ShortArray? = null
        /**
         * The parity of decryptCounterMod, checked after the first character, decides whether the
         * later characters come from byteTable or from shortTable.
         */
        private var decryptCounter = 0
        private var decryptCounterMod = 0
        private var callCounter = 0
        private var callCounterMod = 0

        /**
         * This and cameraError are assigned only in the companion's init block, from decrypt
         * output.
         */
        @Deprecated("")
        lateinit var sessionName: String

        @Deprecated("")
        lateinit var cameraError: String

        /**
         * The order here is required, because decrypt reads the keys and tables. initMethodNames
         * and initKeys must therefore run before the first decrypt call, and the counters are
         * reset so the parity check starts from known values.
         */
        init {
            initMethodNames()
            decryptCounter = 0
            decryptCounterMod = 1
            callCounter = 0
            callCounterMod = 1
            initKeys()
            val typeOut = arrayOfNulls<Any>(1)
            decrypt(
                -964358872 - (KeyEvent.getMaxKeyCode() shr 16),
                (-21 - Gravity.getAbsoluteGravity(0, 0)).toByte(),
                (ViewConfiguration.getFadingEdgeLength() shr 16) + 1322917679,
                TextUtils.getOffsetBefore("", 0).toShort(),
                -98 - (ViewConfiguration.getEdgeSlop() shr 16),
                typeOut
            )
            sessionName = (typeOut[0] as String).intern()
            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
            // The sign of a platform return value (-1, 0 or 1) is added to the constant, and the
            // same pattern builds nameXorKey below.
            val nameSeed = (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) - 964358855
            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
            val nameXorKey = (107 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)).toByte()
            val nameOut = arrayOfNulls<Any>(1)
            decrypt(
                nameSeed,
                nameXorKey,
                (ViewConfiguration.getPressedStateDuration() shr 16) + 1322917655,
                (-1 - ImageFormat.getBitsPerPixel(0)).toShort(),
                (ViewConfiguration.getDoubleTapTimeout() shr 16) - 98,
                nameOut
            )
            cameraError = (nameOut[0] as String).intern()
            val count = callCounterMod + 57
            callCounter = count % 128
        }

        // Decodes an encrypted string through reflectively resolved helper methods and the key tables
        private fun decrypt(seed: Int, xorKey: Byte, offset: Int, addend: Short, lengthArg: Int, out: Array<Any?>) {
            // The state object is passed to the third reflective helper, and the first character
            // is read back from state.current. The loop below then uses index, previous and
            // counter.
            val state = CipherState()
            val builder = StringBuilder()
            // The key tables are stripped: there is nothing to decode.
            if ((byteTable?.size ?: 0) == 0 && (shortTable?.size ?: 0) == 0) {
                out[0] = builder.toString()
                return
            }
            val lengthKeyValue = lengthKey
            // The first reflective step calls a static (int, int) method with lengthArg and
            // lengthKey. A result of -1 selects the byte-table route below, and any other result
            // is used directly as the character count.
            var length: Int = try {
                val cache = ReflectionCache.methods
                // Methods are cached by integer key, so loading the class and decoding the name
                // happen only on a cache miss. The offset lookup below reuses the same key.
                var method = cache[-1125839853]
                if (method == null) {
                    val type = ReflectionCache.loadClass(
                        Color.blue(0) + 778,
                        Gravity.getAbsoluteGravity(0, 0).toChar(),
                        KeyEvent.normalizeMetaState(0) + 66
                    ) as Class<*>
                    val methodNameOut = arrayOfNulls<Any>(1)
                    decodeMethodName(0, 0, 0, methodNameOut)
                    method = type.getMethod(
                        methodNameOut[0] as String,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    cache[-1125839853] = method
                }
                (method as Method).invoke(null, lengthArg, lengthKeyValue) as Int
            } catch (e: Throwable) {
                // Method.invoke wraps the callee's exception in InvocationTargetException, and
                // rethrowing the cause passes the original exception on to callers.
                throw e.cause ?: e
            }
            val useByteTable: Boolean
            if (length == -1) {
                val count = decryptCounter + 1
                decryptCounterMod = count % 128
                useByteTable = true
            } else {
                useByteTable = false
            }
            // On the byte route, each table entry goes through a second reflective one-int helper
            // into a new array, and then the length is read from the table itself.
            if (useByteTable) {
                var bytes = byteTable
                if (bytes != null) {
                    val size = bytes.size
                    val decoded = ByteArray(size)
                    for (index in 0 until size) {
                        val value = bytes[index]
                        val transformed: Byte = try {
                            val cache = ReflectionCache.methods
                            var method = cache[1596591555]
                            if (method == null) {
                                val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                                val minVolume = AudioTrack.getMinVolume()
                                val type = ReflectionCache.loadClass(
                                    (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 1930,
                                    ((if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 53091).toChar(),
                                    Color.rgb(0, 0, 0) + 16777256
                                ) as Class<*>
                                val methodNameOut = arrayOfNulls<Any>(1)
                                decodeMethodName(55, 0, 0, methodNameOut)
                                method = type.getMethod(methodNameOut[0] as String, Int::class.javaPrimitiveType)
                                cache[1596591555] = method
                            }
                            (method as Method).invoke(null, value.toInt()) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[index] = transformed
                    }
                    bytes = decoded
                }
                if (bytes != null) {
                    val original = byteTable
                    val offsetKeyValue = offsetKey
                    // This is the same two-int helper as the length step, now applied to offset
                    // and offsetKey to get the table position.
                    val tableIndex: Int = try {
                        val cache = ReflectionCache.methods
                        var method = cache[-1125839853]
                        if (method == null) {
                            val classId = (KeyEvent.getMaxKeyCode() shr 16) + 778
                            val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                            val type = ReflectionCache.loadClass(
                                classId,
                                ((if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 1).toChar(),
                                114 - AndroidCharacter.getMirror('0').code
                            ) as Class<*>
                            val methodNameOut = arrayOfNulls<Any>(1)
                            decodeMethodName(0, 0, 0, methodNameOut)
                            method = type.getMethod(
                                methodNameOut[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            cache[-1125839853] = method
                        }
                        (method as Method).invoke(null, offset, offsetKeyValue) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The length is the MASK-stripped table byte plus the stripped lengthKey,
                    // wrapped to a signed byte, so it lies in -128..127. A length of zero or less
                    // skips decoding.
                    length = ((original!![tableIndex].toLong() xor MASK).toInt().toByte() +
                            (lengthKey.toLong() xor MASK).toInt()).toByte().toInt()
                } else {
                    // On the short route, the position is offset plus the stripped offsetKey, and
                    // the sum is wrapped to a signed short.
                    length = ((shortTable!![offset + (offsetKey.toLong() xor MASK).toInt()].toLong() xor MASK)
                        .toInt().toShort() + (lengthKey.toLong() xor MASK).toInt()).toShort().toInt()
                }
            }
            if (length > 0) {
                // This is the start index for the backwards walk. For example, offset 10, length 5
                // and a stripped offsetKey of 0 give 13, which becomes 14 on the byte route
                // because extra is 1 there.
                val base = offset + length - 2 + (offsetKey.toLong() xor MASK).toInt()
                val extra: Int
                if (useByteTable) {
                    extra = 1
                } else {
                    val count = decryptCounter + 121
                    decryptCounterMod = count % 128
                    extra = 0
                }
                state.index = base + extra
                val seedKeyValue = seedKey
                // The third reflective helper takes the state, seed, seedKey and builder. The
                // StringBuilder it returns then receives state.current as the first character.
                val result: Any? = try {
                    val cache = ReflectionCache.methods
                    var method = cache[1493736226]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            (ViewConfiguration.getPressedStateDuration() shr 16) + 1033,
                            (TextUtils.lastIndexOf("", '0', 0) + 35044).toChar(),
                            60 - KeyEvent.getDeadChar(0, 0)
                        ) as Class<*>
                        val methodNameOut = arrayOfNulls<Any>(1)
                        decodeMethodName(53, 0, 0, methodNameOut)
                        method = type.getMethod(
                            methodNameOut[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Any::class.java
                        )
                        cache[1493736226] = method
                    }
                    (method as Method).invoke(null, state, seed, seedKeyValue, builder)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (result as StringBuilder).append(state.current)
                state.previous = state.current
                // A MASK-stripped copy of byteTable is built here. When byteTable is null the copy
                // is null as well, and the short table is read instead.
                var bytes = byteTable
                if (bytes != null) {
                    val count = decryptCounter + 55
                    decryptCounterMod = count % 128
                    val size = bytes.size
                    val decoded = ByteArray(size)
                    for (index in 0 until size) {
                        decoded[index] = (bytes[index].toLong() xor MASK).toInt().toByte()
                    }
                    bytes = decoded
                }
                val readBytes: Boolean
                if (bytes != null) {
                    // decryptCounter becomes (decryptCounterMod + 79) mod 128, and bytes are read
                    // only when the sum is even. A decryptCounterMod of 1 gives 80, so bytes are
                    // read, while 2 gives 81, so shorts are read.
                    val count = decryptCounterMod + 79
                    decryptCounter = count % 128
                    readBytes = count % 2 == 0
                } else {
                    readBytes = false
                }
                state.counter = 1
                // The loop adds length - 1 characters after the first, giving length characters in
                // all. Each one is the previous character plus the stripped entry and addend,
                // wrapped, then XORed with xorKey, so a wrong character shifts every later one.
                while (state.counter < length) {
                    if (readBytes) {
                        // The post-decrement moves state.index toward lower positions, one entry
                        // per character.
                        val value = (byteTable!![state.index--].toLong() xor MASK).toInt().toByte()
                        state.current = (state.previous.code +
                                ((value + addend).toByte().toInt() xor xorKey.toInt())).toChar()
                    } else {
                        val value = (shortTable!![state.index--].toLong() xor MASK).toInt().toShort()
                        state.current = (state.previous.code +
                                ((value + addend).toShort().toInt() xor xorKey.toInt())).toChar()
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    state.counter++
                }
            }
            // This line also runs when length is zero or negative, and then out gets the builder
            // without any characters added here.
            out[0] = builder.toString()
        }

        @JvmStatic
        fun initKeys() {
            offsetKey = 138306055
            lengthKey = -1189379441
            seedKey = -2141097518
            byteTable = byteArrayOf()
        }

        // Builds the name of a reflectively called helper method from the name table
        private fun decodeMethodName(delta: Int, lengthArg: Int, offsetArg: Short, out: Array<Any?>) {
            var tableIndex = 3 - offsetArg * 4
            val table = methodNameTable
            val length = 1 - lengthArg * 3
            var value = 120 - delta
            val result = ByteArray(length)
            val lastIndex = length - 1
            var position: Int
            // When the table is null, the starting index is added into the first value instead.
            if (table == null) {
                value += tableIndex
                position = 0
            } else {
                position = 0
            }
            while (true) {
                result[position] = value.toByte()
                if (position == lastIndex) {
                    // each byte becomes one char with a zero high byte
                    out[0] = String(CharArray(result.size) { (result[it].toInt() and 0xff).toChar() })
                    return
                }
                tableIndex++
                position++
                value += table!![tableIndex]
            }
        }

        @JvmStatic
        fun initMethodNames() {
            methodNameTable = byteArrayOf()
            methodNameKey = 112
        }
    }
}

/*
 * SdkKeys holds a public key, a ProductionKey and a device key that Gson fills from JSON fields of
 * the same names, and exposes them through getters, equals, hashCode and toString. Most instance
 * methods also step the shared companion counters callState and callStep modulo 128, and the
 * parity of the new value selects the branch taken. toString builds its text from labels produced
 * by decodeString, which finds methods by reflection through ReflectionCache, caches each Method
 * under an integer key, and gets method names from decodeName. The counters are static and
 * unsynchronized, so every instance and thread shares them.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

class SdkKeys(
        @field:SerializedName("publicKey") private val publicKey: String,
        @field:SerializedName("productionKey") private val productionKey: ProductionKey,
        @field:SerializedName("deviceKey") private val deviceKey: String
) {
    /**
     * Everything in the companion is static state shared by all instances and by both decoders.
     */
    companion object {
        /**
         * decodeName reads its byte sequence from nameBytes, so it must be set before any name is
         * decoded.
         */
        private var nameBytes: ByteArray? = null
        private var nameSeed: Int = 0

        /**
         * This init block comes after the declarations of nameBytes and nameSeed, so their
         * initializers run first. Placed above them, it would have its values reset to null and 0
         * by those initializers.
         */
        init {
            initTables()
        }

        // Counters that steer the branches of the string decoders
        private var decodeState: Int = 0
        private var decodeStep: Int = 1

        // Counters that steer the branches of the instance methods
        private var callState: Int = 0
        private var callStep: Int = 1

        /**
         * decodeString indexes this table with each input code shifted by an offset, and subtracts
         * the key from the entry it finds to get an output character.
         */
        private var charTable: CharArray? = charArrayOf()
        private var charKey: Int = -765445019
        /**
         * The byte branch is checked first and returns, so the char input is read only when
         * useByteInput is false. The int input is read only when both flags are false.
         */
        private var useCharInput: Boolean = true
        private var useByteInput: Boolean = true

        @JvmStatic
        fun initTables() {
            nameBytes = byteArrayOf()
            nameSeed = 223
        }

        // Decodes an encoded string through the character table and stores it in out[0]
        private fun decodeString(ints: IntArray?, chars: String?, offset: Int, bytes: String?, out: Array<Any?>) {
            // A null bytes argument stays null. Otherwise the string is encoded with the charset
            // named by the argument.
            val byteInput = if (bytes != null) (bytes as java.lang.String).getBytes("") else null
            val charInput: CharArray?
            if (chars == null) {
                charInput = null
            } else {
                charInput = chars.toCharArray()
                val step = decodeStep + 19
                decodeState = step % 128
            }
            // The same cursor is handed to the reflected advance method, which is how that method
            // moves index forward between characters.
            val cursor = DecodeCursor()
            var table = charTable
            // Each table entry goes through a reflected method that takes its char code. The
            // results go into a new array, so charTable itself is left unchanged.
            if (table != null) {
                val length = table.size
                val mapped = CharArray(length)
                var index = 0
                while (index < length) {
                    val step = decodeStep + 79
                    decodeState = step % 128
                    // Both branches compute the same mapped character and differ only in how index
                    // moves on.
                    if (step % 2 != 0) {
                        val mappedChar = try {
                            val args = arrayOf<Any?>(table[index].code)
                            val cache = ReflectionCache.methods
                            // The method is looked up once and cached under 568246513, so later
                            // calls skip loadClass and getMethod.
                            var method = cache[568246513]
                            if (method == null) {
                                val owner = ReflectionCache.loadClass(TextUtils.indexOf("", "", 0) + 2318,
                                        Color.alpha(0).toChar(), 45 - KeyEvent.getDeadChar(0, 0)) as Class<*>
                                val zero: Byte = 0
                                val minusOne = (zero - 1).toByte()
                                val names = arrayOfNulls<Any>(1)
                                decodeName(zero.toShort(), minusOne.toShort(), (-minusOne).toByte().toShort(), names)
                                method = owner.getMethod(names[0] as String, Int::class.java)
                                cache[568246513] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            // Reflection wraps exceptions thrown by the target in
                            // InvocationTargetException. Rethrowing the cause lets callers see the
                            // original exception, and e itself is rethrown when there is no cause.
                            throw e.cause ?: e
                        }
                        mapped[index] = mappedChar
                        index = index shl 1
                    } else {
                        val mappedChar = try {
                            val args = arrayOf<Any?>(table[index].code)
                            val cache = ReflectionCache.methods
                            var method = cache[568246513]
                            if (method == null) {
                                val owner = ReflectionCache.loadClass(2318 - TextUtils.getOffsetAfter("", 0),
                                        KeyEvent.normalizeMetaState(0).toChar(),
                                        TextUtils.getCapsMode("", 0, 0) + 45) as Class<*>
                                val zero: Byte = 0
                                val minusOne = (zero - 1).toByte()
                                val names = arrayOfNulls<Any>(1)
                                decodeName(zero.toShort(), minusOne.toShort(), (-minusOne).toByte().toShort(), names)
                                method = owner.getMethod(names[0] as String, Int::class.java)
                                cache[568246513] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        mapped[index] = mappedChar
                        index++
                    }
                }
                table = mapped
            }
            // The key subtracted from every table entry comes from passing charKey to a second
            // reflected method, cached under -851749484.
            val key = try {
                val args = arrayOf<Any?>(charKey)
                val cache = ReflectionCache.methods
                var method = cache[-851749484]
                if (method == null) {
                    val first = 1425 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
                    val minVolume = AudioTrack.getMinVolume()
                    val owner = ReflectionCache.loadClass(first,
                            (41065 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)).toChar(),
                            53 - TextUtils.lastIndexOf("", '0', 0, 0)) as Class<*>
                    val zero: Byte = 0
                    val minusOne = (zero - 1).toByte()
                    val names = arrayOfNulls<Any>(1)
                    decodeName(zero.toShort(), minusOne.toShort(), (minusOne + 1).toByte().toShort(), names)
                    method = owner.getMethod(names[0] as String, Int::class.java)
                    cache[-851749484] = method
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            if (useByteInput) {
                val source = byteInput!!
                cursor.limit = source.size
                val result = CharArray(cursor.limit)
                cursor.index = 0
                val step = decodeStep + 35
                decodeState = step % 128
                while (true) {
                    val index = cursor.index
                    var limit = cursor.limit
                    if (index >= limit) {
                        out[0] = String(result)
                        return
                    }
                    limit--
                    result[index] = (table!![source[limit - index] + offset].code - key).toChar()
                    // The invoked method advances the cursor
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = cursor
                        args[0] = cursor
                        val cache = ReflectionCache.methods
                        // The advance method is cached under 1434593025 and receives the cursor as
                        // both of its arguments.
                        var method = cache[1434593025]
                        if (method == null) {
                            val realtime = SystemClock.elapsedRealtimeNanos()
                            val length = PointF.length(0.0f, 0.0f)
                            method = (ReflectionCache.loadClass(
                                    (if (realtime < 0L) -1 else if (realtime == 0L) 0 else 1) + 104,
                                    (35617 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1)).toChar(),
                                    View.resolveSize(0, 0) + 37) as Class<*>)
                                    .getMethod("", Any::class.java, Any::class.java)
                            cache[1434593025] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            if (useCharInput) {
                val source = charInput!!
                cursor.limit = source.size
                val result = CharArray(cursor.limit)
                cursor.index = 0
                // Unlike the other steps, this one derives decodeStep from decodeState.
                val step = decodeState + 109
                decodeStep = step % 128
                while (true) {
                    val index = cursor.index
                    var limit = cursor.limit
                    if (index >= limit) {
                        out[0] = String(result)
                        return
                    }
                    limit--
                    result[index] = (table!![source[limit - index].code - offset].code - key).toChar()
                    // The invoked method advances the cursor
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = cursor
                        args[0] = cursor
                        val cache = ReflectionCache.methods
                        var method = cache[1434593025]
                        if (method == null) {
                            method = (ReflectionCache.loadClass(
                                    105 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                                    (35617 - Color.argb(0, 0, 0, 0)).toChar(),
                                    (ViewConfiguration.getTouchSlop() shr 8) + 37) as Class<*>)
                                    .getMethod("", Any::class.java, Any::class.java)
                            cache[1434593025] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // The int branch advances index itself instead of calling the reflected method. It
            // copies index into cursor.index on each pass, and the loop ends when that reaches
            // cursor.limit.
            val source = ints!!
            cursor.limit = source.size
            val result = CharArray(cursor.limit)
            var index = 0
            while (true) {
                cursor.index = index
                index = cursor.index
                var limit = cursor.limit
                if (index >= limit) {
                    out[0] = String(result)
                    return
                }
                limit--
                result[index] = (table!![source[limit - index] - offset].code - key).toChar()
                index++
            }
        }

        // Decodes a reflected method name from the name bytes and stores it in out[0]
        private fun decodeName(lengthSeed: Short, offsetSeed: Short, valueSeed: Short, out: Array<Any?>) {
            var value = valueSeed * 4 + 112
            var position = offsetSeed + 4
            val length = lengthSeed * 2 + 1
            val source = nameBytes
            val result = ByteArray(length)
            val last = length - 1
            var index = 0
            // When nameBytes is null, the first byte value is last - position instead.
            if (source == null) {
                value = last - position
            }
            while (true) {
                result[index] = value.toByte()
                position++
                if (index == last) {
                    // The deprecated String(bytes, hibyte) constructor uses each byte as the low
                    // eight bits of one char, with a high byte of 0.
                    out[0] = java.lang.String(result, 0).toString()
                    return
                }
                index++
                value -= source!![position]
            }
        }
    }

    /**
     * Both counter updates are derived from the same captured callStep. The return value does not
     * depend on them.
     */
    fun getProductionKey(): ProductionKey {
        val step = callStep
        callState = (step + 41) % 128
        val value = productionKey
        callState = (step + 9) % 128
        return value
    }

    /**
     * The second update reads the callStep value just written, not the original.
     */
    fun getDeviceKey(): String {
        val step = callState + 47
        callStep = step % 128
        val value = deviceKey
        callState = (callStep + 15) % 128
        return value
    }

    /**
     * When step is even, next is also even and next + 55 is odd, so the inner check passes. For
     * example, callStep 1 gives step 22, next 22 and then 77, and publicKey is returned.
     */
    fun getPublicKey(): String {
        val step = callStep + 21
        var next = step % 128
        callState = next
        if (step % 2 == 0) {
            val value = publicKey
            next += 55
            callStep = next % 128
            if (next % 2 != 0) {
                return value
            }
            throw NullPointerException()
        }
        throw NullPointerException()
    }

    /**
     * Fields are compared in the order productionKey, deviceKey, publicKey, and the first mismatch
     * decides the result.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            val step = callState + 75
            callStep = step % 128
            if (step % 2 == 0) {
                val quotient = 58 / 0
                return true
            }
            return true
        }
        // A null other also fails this type check and takes the false path.
        if (other !is SdkKeys) {
            val step = callStep + 73
            callState = step % 128
            val next = callState + 107
            callStep = next % 128
            if (next % 2 != 0) {
                return false
            }
            throw NullPointerException()
        }
        // Kotlin's != calls ProductionKey.equals here, so key equality follows that class's
        // definition.
        if (this.productionKey != other.productionKey) {
            return false
        }
        if (this.deviceKey != other.deviceKey) {
            val step = callStep + 115
            callState = step % 128
            if (step % 2 == 0) {
                return false
            }
            throw NullPointerException()
        }
        if (this.publicKey == other.publicKey) {
            return true
        }
        val step = callStep + 87
        callState = step % 128
        if (step % 2 == 0) {
            return false
        }
        val quotient = 0 / 0
        return false
    }

    /**
     * This combines the same three fields that equals compares, so equal instances get equal hash
     * codes.
     */
    override fun hashCode(): Int {
        val step = callState + 23
        callStep = step % 128
        // With field hashes p, d and k, the result is (p * 31 + d) * 31 + k. Int overflow wraps
        // silently.
        val result = (this.productionKey.hashCode() * 31 + this.deviceKey.hashCode()) * 31 + this.publicKey.hashCode()
        val next = callStep + 49
        callState = next % 128
        if (next % 2 == 0) {
            return result
        }
        throw NullPointerException()
    }

    /**
     * Each of the three decodeString calls passes null ints and chars and an empty bytes string.
     * With the current flags the byte branch runs, and its length comes from those bytes. Each
     * offset is 127 adjusted by a term derived from a platform call.
     */
    override fun toString(): String {
        val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
        val firstOffset = (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 127
        val firstOut = arrayOfNulls<Any>(1)
        decodeString(null, null, firstOffset, "", firstOut)
        // intern returns the pooled copy of the decoded label, so equal labels share one String
        // instance.
        val prefix = (firstOut[0] as String).intern()
        val productionText = this.productionKey.toString()
        val secondOffset = 127 - TextUtils.getOffsetBefore("", 0)
        val secondOut = arrayOfNulls<Any>(1)
        decodeString(null, null, secondOffset, "", secondOut)
        val deviceLabel = (secondOut[0] as String).intern()
        val thirdOffset = (ViewConfiguration.getLongPressTimeout() shr 16) + 127
        val thirdOut = arrayOfNulls<Any>(1)
        decodeString(null, null, thirdOffset, "", thirdOut)
        // Two decoded labels and the three fields are joined in the order label, productionKey,
        // label, deviceKey, label, publicKey.
        val result = prefix + productionText + deviceLabel + this.deviceKey + (thirdOut[0] as String).intern() +
                this.publicKey + ""
        val step = callState + 87
        callStep = step % 128
        if (step % 2 != 0) {
            return result
        }
        throw NullPointerException()
    }
}

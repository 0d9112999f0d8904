/*
 * Wraps a list of string keys, which Gson reads and writes under the JSON name flagListKeys, and
 * gives it value equality, a hash and a text form. The companion holds shared mutable counters
 * that equals, hashCode and toString advance on every call, plus a key and a byte table set in its
 * init block. To build the prefix of toString, decodeString unpacks its input through CipherState
 * and rewrites each character with helper methods looked up by reflection. Both helper methods are
 * cached in ReflectionCache.methods, and buildName supplies the name of the first one.
 */
package io.unico.sdk.capture

import android.telephony.cdma.CdmaCellLocation
import android.view.KeyEvent
import android.view.View
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

/**
 * The keys list is the only per-instance state and the sole input to equals and hashCode.
 */
class FlagListKeys(@field:SerializedName("flagListKeys") private val keys: List<String>) {
    companion object {
        private var nameBytes: ByteArray? = null
        private var nameSeed = 0
        /**
         * These counter and state fields are updated in pairs: a constant is added to one and the
         * sum modulo 128 is stored in the other, so they stay within 0..127.
         */
        private var decodeCounter = 0
        private var decodeState = 0
        private var flowCounter = 0
        private var flowState = 0
        private var decodeKey: Long = 0L

        /**
         * Runs once when the companion loads, so nameBytes is set before decodeString can reach
         * buildName.
         */
        init {
            initNameBytes()
            decodeCounter = 0
            decodeState = 1
            flowCounter = 0
            flowState = 1
            decodeKey = 6561049993180801778L
        }

        // Decodes an obfuscated string through helper methods resolved by reflection and cached.
        private fun decodeString(s: String?, i: Int, out: Array<Any?>) {
            // For example, with decodeCounter at 0 the sum is 121, which is odd, so decoding
            // proceeds and decodeState becomes 121.
            val i1 = decodeCounter + 121
            decodeState = i1 % 128
            if (i1 % 2 != 0) {
                val chars: CharArray?
                if (s != null) {
                    chars = s.toCharArray()
                    val i2 = decodeCounter + 47
                    decodeState = i2 % 128
                } else {
                    chars = null
                }
                val state = CipherState()
                // Decoding starts at index 4 and each entry is mixed with one of the first four,
                // so those four act as a repeating key for the rest.
                val result = CipherState.unpack(decodeKey xor 0x9e339bfded3e5b77uL.toLong(), chars, i)
                state.index = 4
                while (true) {
                    val index = state.index
                    if (index >= result.size) {
                        break
                    }
                    val i3 = decodeState + 125
                    decodeCounter = i3 % 128
                    // Output position 0 corresponds to result index 4.
                    val position = index - 4
                    state.position = position
                    // For example, index 6 is XORed with result[2], and index 9 with result[1].
                    val mixed = (result[index].code xor result[index % 4].code).toLong()
                    val offset = position.toLong()
                    val key = decodeKey
                    val methods = ReflectionCache.methods
                    val charValue: Char = try {
                        val args = arrayOf<Any?>(mixed, offset, key)
                        // On a cache miss the class comes from ReflectionCache.loadClass, using
                        // arguments computed from platform calls, and the method is resolved by
                        // the built name with three long parameters.
                        var method = methods[1091062713]
                        if (method == null) {
                            val classId = View.MeasureSpec.makeMeasureSpec(0, 0) + 3162
                            val classChar = KeyEvent.normalizeMetaState(0).toChar()
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val cls = ReflectionCache.loadClass(
                                classId, classChar,
                                (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 37
                            ) as Class<*>
                            val zero: Byte = 0
                            val nameOut = arrayOfNulls<Any>(1)
                            buildName(zero.toInt(), zero, zero.toShort(), nameOut)
                            val name = nameOut[0] as String
                            val longType = java.lang.Long.TYPE
                            method = cls.getMethod(name, longType, longType, longType)
                            methods.put(1091062713, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Reflective invoke wraps the helper's exception in
                        // InvocationTargetException, so the cause is rethrown to surface the
                        // original error.
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                    result[index] = charValue
                    try {
                        // The loop has no increment of its own, so it ends only if this call moves
                        // state.index forward.
                        val args = arrayOf<Any?>(state, state)
                        var method = methods[27327316]
                        if (method == null) {
                            val classId = 3354 - (android.os.Process.myPid() shr 22)
                            val classChar = (-1 - KeyEvent.getModifierMetaStateMask().toByte()).toChar()
                            val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                            method = (ReflectionCache.loadClass(
                                classId, classChar,
                                53 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1)
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            methods.put(27327316, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                }
                // Drops the four leading key entries from the returned text.
                out[0] = String(result, 4, result.size - 4)
                return
            }
            throw NullPointerException()
        }

        private fun buildName(i: Int, b: Byte, s: Short, out: Array<Any?>) {
            // With the all-zero arguments from decodeString, length is 1, so the starting value is
            // stored and the method returns before reading nameBytes.
            var value = i * 4 + 106
            val length = b * 3 + 1
            var source = s * 3 + 4
            val bytes = nameBytes
            val result = ByteArray(length)
            val last = length - 1
            var pos: Int
            if (bytes == null) {
                value += source
                source++
                pos = 0
            } else {
                pos = 0
            }
            while (true) {
                result[pos] = value.toByte()
                if (pos == last) {
                    // The hibyte constructor makes each char from one byte with a zero high byte,
                    // so no charset is involved.
                    out[0] = java.lang.String(result, 0).toString()
                    return
                }
                pos++
                value += bytes!![source]
                source++
            }
        }

        /**
         * JvmStatic makes this callable as a static method from Java.
         */
        @JvmStatic
        fun initNameBytes() {
            nameBytes = byteArrayOf()
            nameSeed = 250
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            val i = flowCounter + 33
            flowState = i % 128
            return true
        }
        if (other !is FlagListKeys) {
            val i = flowCounter + 91
            flowState = i % 128
            return false
        }
        // List equality compares elements in order, so the same keys in a different order are
        // unequal.
        if (keys != other.keys) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        val i = flowState + 89
        flowCounter = i % 128
        if (i % 2 == 0) {
            // The hash comes from the list alone, which matches what equals compares.
            return keys.hashCode()
        }
        keys.hashCode()
        throw NullPointerException()
    }

    override fun toString(): String {
        val i = 1 - (KeyEvent.getMaxKeyCode() shr 16)
        val out = arrayOfNulls<Any>(1)
        // An empty input with an index derived from getMaxKeyCode yields the decoded prefix.
        decodeString("", i, out)
        // The list is appended in its standard form, such as [a, b], and the trailing empty string
        // adds nothing.
        val str = (out[0] as String).intern() + keys + ""
        val i1 = flowCounter + 5
        flowState = i1 % 128
        if (i1 % 2 != 0) {
            return str
        }
        throw NullPointerException()
    }
}

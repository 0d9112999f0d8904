/*
 * Holds one key/value record with an id and two timestamps, read from JSON by Gson under the names
 * given in the SerializedName annotations. Most members step the shared companion counters stateA
 * and stateB modulo 128. In getValue, getKey, equals and hashCode, the parity of a stepped count
 * decides whether the method returns or throws. toString gets its field labels from decodeString.
 * decodeString maps a character table through methods looked up by reflection and kept in
 * ReflectionCache, and it reads sessionBytes, which head sets when the companion is initialized.
 */
package io.unico.internal

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Process
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache

/**
 * All five fields are mutable non-null strings, and equals and hashCode both use every one of
 * them.
 */
class KeyValueEntry(
    @field:SerializedName("key")
    private var key: String,
    @field:SerializedName("value")
    private var value: String,
    @field:SerializedName("id")
    private var id: String,
    @field:SerializedName("createdAt")
    private var createdAt: String,
    @field:SerializedName("updatedAt")
    private var updatedAt: String
) {

    fun getValue(): String {
        // With stateA at its initial 0, step is 9, which is odd, so the value is returned and
        // stateB becomes 9.
        val step = stateA + 9
        stateB = step % 128
        // Only an odd step returns the field; an even step reaches the throw below, so the outcome
        // depends on the counter state left by earlier calls.
        if (step % 2 != 0) {
            return value
        }
        throw NullPointerException()
    }

    fun getKey(): String {
        val counter = stateB
        // Both steps start from one read of stateB, so the second write to stateA replaces the
        // first; with stateB at its initial 1, step2 is 92, which is even, so the key is returned.
        val step = counter + 105
        stateA = step % 128
        val result = key
        val step2 = counter + 91
        stateA = step2 % 128
        if (step2 % 2 == 0) {
            return result
        }
        throw NullPointerException()
    }

    /**
     * Companion state is shared by all instances: the counters are stepped by instance methods and
     * decodeString, while charTable, sessionBytes and the two flags steer decoding.
     */
    companion object {
        /**
         * While true, decodeString decodes from bytesText and returns before the other two
         * branches are reached.
         */
        private var running: Boolean = true
        private var charTable: CharArray = charArrayOf()
        private var stateA: Int = 0
        private var stateB: Int = 1
        private var indexA: Int = 0
        private var indexB: Int = 1
        private var sessionBytes: ByteArray? = null
        private var sessionOffset: Int = 0
        /**
         * Passed to a reflected method in decodeString, whose result is subtracted from every
         * decoded character.
         */
        private var folderSeed: Int = -448221313
        /**
         * Checked only after running; when clear, decodeString decodes from codes, and when set,
         * it decodes from text.
         */
        private var serverBasedRelease: Boolean = true

        /**
         * head runs once when the companion is initialized, before any decodeString call can read
         * sessionBytes.
         */
        init {
            head()
        }

        // Loads the byte table used to decode the names of reflected methods.
        @JvmStatic
        fun head() {
            sessionBytes = byteArrayOf()
            sessionOffset = 148
        }

        // Builds a method name from the byte table and stores it in out[0].
        @JvmStatic
        private fun decodeBytes(start: Int, half: Int, base: Int, out: Array<Any?>) {
            var index = start + 4
            // Output length is 1 - 2 * half, so a half of -3 yields 7 bytes, and the first byte is
            // 109 - 2 * base.
            val size = 1 - half * 2
            var value = 109 - base * 2
            val source = sessionBytes
            val result = ByteArray(size)
            val last = size - 1
            var pos = 0
            if (source == null) {
                value = index + last
            }
            // Each later byte adds the next table byte, starting at start + 5, to the running
            // value; with size 3, a first value of 100 and table bytes 2 and 3, the output is 100,
            // 102, 105.
            while (true) {
                result[pos] = value.toByte()
                val nextPos = pos + 1
                if (pos == last) {
                    // The hibyte String constructor makes each byte the low 8 bits of a char whose
                    // high byte is zero.
                    out[0] = java.lang.String(result, 0).toString()
                    return
                }
                index++
                value += source!![index]
                pos = nextPos
            }
        }

        // Decodes an obfuscated string into out[0].
        @JvmStatic
        private fun decodeString(text: String?, offset: Int, codes: IntArray?, bytesText: String?, out: Array<Any?>) {
            val step = indexB + 77
            var next = step % 128
            indexA = next
            var bytes: ByteArray? = null
            if (bytesText != null) {
                next += 41
                indexB = next % 128
                bytes = (bytesText as java.lang.String).getBytes("")
            }
            val chars: CharArray?
            if (text != null) {
                val step2 = indexA + 7
                indexB = step2 % 128
                if (step2 % 2 != 0) {
                    chars = text.toCharArray()
                } else {
                    chars = text.toCharArray()
                    71 / 0
                }
            } else {
                chars = null
            }
            // cursor carries position and length between the decoding loops and the reflected
            // method that advances them.
            val cursor = DecodeCursor()
            var table = charTable
            val step3 = indexA + 51
            indexB = step3 % 128
            val mapped = CharArray(table.size)
            // Each table char is passed through a static int-argument method found by reflection;
            // the Method is cached in ReflectionCache.methods under a fixed key, so class loading
            // and name decoding happen only on the first call.
            for (idx in table.indices) {
                val c = table[idx]
                val decoded = try {
                    var method = ReflectionCache.methods.get(-1903672821)
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            (5104 - (ViewConfiguration.getLongPressTimeout() shr 16)).toChar(),
                            KeyEvent.normalizeMetaState(0) + 911,
                            36 - Drawable.resolveOpacity(0, 0)
                        ) as Class<*>
                        // The method name is rebuilt by decodeBytes from the first byte of
                        // sessionBytes, so sessionBytes must hold at least one byte here.
                        val first = sessionBytes!![0]
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes((first - 1).toByte().toInt(), first.toInt(), first.toInt(), name)
                        method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        ReflectionCache.methods.put(-1903672821, method)
                    }
                    (method as Method).invoke(null, c.code) as Char
                } catch (e: Throwable) {
                    // When the caught Throwable has a cause, that cause is rethrown in place of
                    // the reflection wrapper.
                    throw e.cause ?: e
                }
                mapped[idx] = decoded
            }
            // Later lookups index this mapped copy, and charTable itself is left unchanged.
            table = mapped

            val seed = folderSeed
            // shift comes from a second cached reflected method applied to folderSeed, and each of
            // the three branches subtracts it from every output char.
            val shift = try {
                var method = ReflectionCache.methods.get(821754110)
                if (method == null) {
                    val tidChar = (Process.myTid() shr 22).toChar()
                    val elapsed = SystemClock.elapsedRealtime()
                    method = (ReflectionCache.loadClass(
                        tidChar,
                        elapsed.compareTo(0L) + 228,
                        34 - Drawable.resolveOpacity(0, 0)
                    ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                    ReflectionCache.methods.put(821754110, method)
                }
                (method as Method).invoke(null, seed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            // The branches are tried in order: bytes when running is set, then codes when
            // serverBasedRelease is clear, otherwise text; the chosen input must be non-null
            // because of the !! on it.
            if (running) {
                val source = bytes!!
                cursor.length = source.size
                val result = CharArray(cursor.length)
                cursor.position = 0
                // Output is filled front to back from input read back to front: for a 3-element
                // input, result[0] comes from source[2] and result[2] from source[0]. This branch
                // adds offset to the table index, while the other two subtract it.
                while (true) {
                    val pos = cursor.position
                    var len = cursor.length
                    if (pos >= len) {
                        out[0] = String(result)
                        return
                    }
                    len--
                    result[pos] = table[source[len - pos] + offset] - shift
                    // Only this reflected call, given the cursor twice, can move cursor.position
                    // forward, so the loop depends on it to reach length.
                    try {
                        var method = ReflectionCache.methods.get(-1784288645)
                        if (method == null) {
                            val cls = ReflectionCache.loadClass(
                                View.MeasureSpec.getSize(0).toChar(),
                                2479 - KeyEvent.keyCodeFromString(""),
                                View.resolveSize(0, 0) + 34
                            ) as Class<*>
                            val first = sessionBytes!![0]
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes((first - 1).toByte().toInt(), first.toInt(), (first + 1).toByte().toInt(), name)
                            method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            ReflectionCache.methods.put(-1784288645, method)
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }

            if (!serverBasedRelease) {
                val source = codes!!
                cursor.length = source.size
                val result = CharArray(cursor.length)
                var pos = 0
                while (true) {
                    // This loop advances pos itself and writes it into the cursor on each pass,
                    // with no reflected call.
                    cursor.position = pos
                    pos = cursor.position
                    var len = cursor.length
                    if (pos >= len) {
                        break
                    }
                    len--
                    result[pos] = table[source[len - pos] - offset] - shift
                    pos++
                }
                out[0] = String(result)
                return
            }

            // Reached only when running is false and serverBasedRelease is true.
            val source = chars!!
            cursor.length = source.size
            val result = CharArray(cursor.length)
            cursor.position = 0
            while (true) {
                val pos = cursor.position
                var len = cursor.length
                if (pos >= len) {
                    out[0] = String(result)
                    return
                }
                // indexB is stepped on every character of the text branch.
                val step4 = indexA + 119
                indexB = step4 % 128
                len--
                result[pos] = table[source[len - pos].code - offset] - shift
                try {
                    var method = ReflectionCache.methods.get(-1784288645)
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar(),
                            (ViewConfiguration.getJumpTapTimeout() shr 16) + 2479,
                            33 - Process.getGidForName("")
                        ) as Class<*>
                        val first = sessionBytes!![0]
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes((first - 1).toByte().toInt(), first.toInt(), (first + 1).toByte().toInt(), name)
                        method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.methods.put(-1784288645, method)
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
    }

    /**
     * Fields are compared in declaration order and the first mismatch decides; on a value mismatch
     * with stateA at 0, the step is 77, which is odd, so the result is false.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is KeyValueEntry) {
            val step = stateB + 123
            stateA = step % 128
            return false
        }
        if (key != other.key) {
            val step = stateB + 103
            stateA = step % 128
            return false
        }
        if (value != other.value) {
            val step = stateA + 77
            stateB = step % 128
            if (step % 2 != 0) {
                return false
            }
            throw NullPointerException()
        }
        if (id != other.id) {
            val step = stateB + 27
            stateA = step % 128
            return false
        }
        if (createdAt != other.createdAt) return false
        return updatedAt == other.updatedAt
    }

    override fun hashCode(): Int {
        // Fields are combined with the usual 31 multiplier; with stateA at 0, step2 is 109, which
        // is odd, so the hash is returned.
        val step = stateA + 25
        stateB = step % 128
        var result = key.hashCode()
        result = 31 * result + value.hashCode()
        result = 31 * result + id.hashCode()
        result = 31 * result + createdAt.hashCode()
        result = 31 * result + updatedAt.hashCode()
        val step2 = stateA + 109
        stateB = step2 % 128
        if (step2 % 2 != 0) {
            return result
        }
        throw NullPointerException()
    }

    override fun toString(): String {
        val out0 = arrayOfNulls<Any>(1)
        // Every label call passes null text and codes and an empty bytesText, so labels depend on
        // the running branch decoding those bytes.
        decodeString(null, 127 - View.MeasureSpec.getSize(0), null, "", out0)
        val keyLabel = (out0[0] as String).intern()
        val keyText = this.key
        val out1 = arrayOfNulls<Any>(1)
        // Color.rgb(0, 0, 0) is 0xFF000000, or -16777216, so this offset works out to 127.
        decodeString(null, Color.rgb(0, 0, 0) + 16777343, null, "", out1)
        val valueLabel = (out1[0] as String).intern()
        val valueText = this.value
        val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
        val out2 = arrayOfNulls<Any>(1)
        decodeString(null, 127 - packedPosition.compareTo(0L), null, "", out2)
        val idLabel = (out2[0] as String).intern()
        val idText = this.id
        val out3 = arrayOfNulls<Any>(1)
        decodeString(null, (Process.myTid() shr 22) + 127, null, "", out3)
        val createdAtLabel = (out3[0] as String).intern()
        val createdAtText = this.createdAt
        val out4 = arrayOfNulls<Any>(1)
        decodeString(null, Color.rgb(0, 0, 0) + 16777343, null, "", out4)
        // The five labels are interned and joined with the field values in declaration order, and
        // updatedAt is read directly as the last field.
        val result = keyLabel + keyText + valueLabel + valueText + idLabel + idText + createdAtLabel + createdAtText +
            (out4[0] as String).intern() + updatedAt + ""
        val step = stateB + 45
        stateA = step % 128
        return result
    }
}

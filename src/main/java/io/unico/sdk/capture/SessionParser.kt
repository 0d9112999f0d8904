/*
 * Serializes a session object to JSON with Gson, sends it through the RequestExecutor, and reads
 * four string fields from the JSON response into SessionUrls and SessionImages. The field names
 * are produced at runtime by the companion's decode routine, which runs a 16-round Feistel network
 * over packed int data, with a key schedule derived from keyData through reflectively invoked
 * methods. The companion init prepares the decode table and key, then decodes four names into the
 * deprecated key-name properties. Each reflected Method is looked up once per cache key in
 * ReflectionCache.methodCache and reused afterwards.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.Gson
import java.lang.reflect.Method
import org.json.JSONObject
import io.unico.sdk.capture.ReflectionCache as ClassRegistry

class SessionParser(private val requestExecutor: RequestExecutor) {

    /**
     * Throws JSONException if the executor's reply is not a JSON object (a null reply becomes an
     * empty string, which also fails to parse) or if any of the four decoded keys is absent from
     * it.
     */
    fun parse(session: Any): Pair<SessionUrls, SessionImages> {
        val json = Gson().toJson(session)
        val response = JSONObject(requestExecutor.execute(ExecutionRequest(json)) ?: "")

        val firstOut = arrayOfNulls<Any>(1)
        // Each key's decode length is a constant plus a term computed from a platform call; decode
        // keeps only that many chars, and the result is interned before the lookup.
        decode(intArrayOf(), (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 9, firstOut)
        val firstValue = response.getString((firstOut[0] as String).intern())
        val secondOut = arrayOfNulls<Any>(1)
        decode(intArrayOf(), (ViewConfiguration.getPressedStateDuration() shr 16) + 10, secondOut)
        val secondValue = response.getString((secondOut[0] as String).intern())
        val thirdOut = arrayOfNulls<Any>(1)
        decode(intArrayOf(), View.getDefaultSize(0, 0) + 11, thirdOut)
        val thirdValue = response.getString((thirdOut[0] as String).intern())
        val elapsedCpuTime = Process.getElapsedCpuTime()
        val fourthOut = arrayOfNulls<Any>(1)
        // The sign of the process CPU time (-1, 0 or 1) is added to 9; for a positive CPU time the
        // length is 1 + 9 = 10 chars.
        decode(
            intArrayOf(),
            (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 9,
            fourthOut
        )
        val fourthValue = response.getString((fourthOut[0] as String).intern())

        // Values are paired in lookup order: the first two go to SessionUrls and the last two to
        // SessionImages.
        val urls = SessionUrls(firstValue, secondValue)
        val images = SessionImages(thirdValue, fourthValue)

        return urls to images
    }

    companion object {
        /**
         * Byte deltas read by decodeName when a name longer than one byte is built; set by
         * initDecodeTable.
         */
        private var decodeTable: ByteArray? = null
        private var decodeSeed = 0
        /**
         * Raw key words from which decode derives its per-call schedule; decode requires this to
         * be non-null.
         */
        private var keyData: IntArray? = null
        private var decodeCounter = 0
        private var decodeStep = 0
        private var initCounter = 0
        private var initStep = 0

        /**
         * Assigned in the companion init block, so these are set before outside code can read them
         * unless that block throws.
         */
        @Deprecated("")
        lateinit var firstKeyName: String

        @Deprecated("")
        lateinit var secondKeyName: String

        @Deprecated("")
        lateinit var thirdKeyName: String

        @Deprecated("")
        lateinit var fourthKeyName: String

        /**
         * initDecodeTable and initKey must run before the first decode, since decode reads keyData
         * and the name builder reads decodeTable.
         */
        init {
            initDecodeTable()
            decodeCounter = 0
            decodeStep = 1
            initCounter = 0
            initStep = 1
            initKey()
            val firstOut = arrayOfNulls<Any>(1)
            decode(intArrayOf(), 10 - Gravity.getAbsoluteGravity(0, 0), firstOut)
            firstKeyName = (firstOut[0] as String).intern()
            val secondOut = arrayOfNulls<Any>(1)
            decode(intArrayOf(), 10 - TextUtils.indexOf("", '0'), secondOut)
            secondKeyName = (secondOut[0] as String).intern()
            val thirdOut = arrayOfNulls<Any>(1)
            decode(intArrayOf(), 10 - Color.blue(0), thirdOut)
            thirdKeyName = (thirdOut[0] as String).intern()
            val fourthOut = arrayOfNulls<Any>(1)
            decode(intArrayOf(), TextUtils.getTrimmedLength("") + 9, fourthOut)
            fourthKeyName = (fourthOut[0] as String).intern()
            val next = initCounter + 69
            initStep = next % 128
            val parity = next % 2
        }

        @JvmStatic
        fun initKey() {
            keyData = intArrayOf()
        }

        @JvmStatic
        fun initDecodeTable() {
            decodeTable = byteArrayOf()
            decodeSeed = 190
        }

        // Decodes a string packed as cipher blocks, using the dynamically resolved key transforms.
        @JvmStatic
        private fun decode(data: IntArray, length: Int, out: Array<Any?>) {
            // Each int in data packs two chars in its high and low 16 bits, so two ints form one
            // 4-char block, and a block starting at index i fills chars[2i] through chars[2i+3].
            val state = CipherState()
            val block = CharArray(4)
            val chars = CharArray(data.size * 2)
            var keys = keyData
            if (keys != null) {
                var counter = decodeCounter
                val mixed = counter + 13
                decodeStep = mixed % 128
                val transformed: IntArray
                var index: Int
                val keyCount: Int
                // With decodeCounter at 0, mixed is 13, which is odd, so the transform starts at
                // index 0; an even value would leave transformed[0] at 0.
                if (mixed % 2 == 0) {
                    keyCount = keys.size
                    transformed = IntArray(keyCount)
                    index = 1
                } else {
                    keyCount = keys.size
                    transformed = IntArray(keyCount)
                    index = 0
                }
                counter += 85
                decodeStep = counter % 128
                val parity = counter % 2
                while (index < keyCount) {
                    val entry = keys[index]
                    val value = try {
                        val args = arrayOf<Any?>(entry)
                        val cache = ClassRegistry.methodCache
                        // Both key passes share this cache key, so whichever pass runs first
                        // performs the class load and every later call reuses that Method.
                        var method = cache[-420434226]
                        if (method == null) {
                            val classId = 2999 - TextUtils.indexOf("", "")
                            val minVolume = AudioTrack.getMinVolume()
                            val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                            val loaded = ClassRegistry.loadClass(
                                classId,
                                (59855 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)).toChar(),
                                46 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1)
                            ) as Class<*>
                            val first: Byte = -1
                            val second = (first + 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            // With first -1 and second 0, decodeName produces a one-byte name and
                            // returns without reading the table.
                            decodeName(first, second, second.toInt(), nameOut)
                            method = loaded.getMethod(nameOut[0] as String, Int::class.java)
                            cache.put(-420434226, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    transformed[index] = value
                    index++
                }
                // The array from this first pass is used below only for its length; the schedule
                // values come from the second pass over keyData.
                keys = transformed
            }
            // Throws NullPointerException if keyData is null; the schedule length equals the key
            // count.
            val size = keys!!.size
            val schedule = IntArray(size)
            // Each keyData entry is passed through the same reflected Int-to-Int method, and the
            // results fill the schedule.
            var source = keyData
            if (source != null) {
                val sourceSize = source.size
                val transformed = IntArray(sourceSize)
                for (index in 0 until sourceSize) {
                    val entry = source[index]
                    val value = try {
                        val args = arrayOf<Any?>(entry)
                        val cache = ClassRegistry.methodCache
                        var method = cache[-420434226]
                        if (method == null) {
                            val classId = TextUtils.indexOf("", '0') + 3000
                            val maxVolume = AudioTrack.getMaxVolume()
                            val loaded = ClassRegistry.loadClass(
                                classId,
                                (59856 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toChar(),
                                ExpandableListView.getPackedPositionGroup(0L) + 45
                            ) as Class<*>
                            val first: Byte = -1
                            val second = (first + 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(first, second, second.toInt(), nameOut)
                            method = loaded.getMethod(nameOut[0] as String, Int::class.java)
                            cache.put(-420434226, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    transformed[index] = value
                }
                source = transformed
            }
            // The schedule needs at least 18 entries, because the rounds read indices 0 to 15 and
            // the final step reads 16 and 17; a shorter key raises ArrayIndexOutOfBoundsException.
            System.arraycopy(source, 0, schedule, 0, size)
            state.index = 0
            // data needs an even length, since each block reads data[position + 1]; state.index
            // changes only through the reflected calls that receive state, so those calls must
            // advance it for the loop to end.
            while (state.index < data.size) {
                val counter = decodeCounter + 73
                decodeStep = counter % 128
                val parity = counter % 2
                var position = state.index
                val word = data[position]
                val c0 = (word shr 16).toChar()
                block[0] = c0
                val c1 = word.toChar()
                block[1] = c1
                val c2 = (data[position + 1] shr 16).toChar()
                block[2] = c2
                position++
                val c3 = data[position].toChar()
                block[3] = c3
                // Each 32-bit half is rebuilt from two 16-bit chars, the first in the high bits.
                state.left = (c0.code shl 16) + c1.code
                state.right = (c2.code shl 16) + c3.code
                // Reversing the subkeys before the rounds runs the same loop with the keys in the
                // opposite order; the second reversal after the block restores the order for the
                // next block.
                CipherState.reverseKeys(schedule)
                for (round in 0 until 16) {
                    // Each round XORs the left half with its round key, passes mix of that value
                    // and the state to the reflected round function, then moves the old right half
                    // to the left and puts the function's result on the right.
                    state.left = state.left xor schedule[round]
                    val mixed = CipherState.mix(state.left)
                    val value = try {
                        val args = arrayOf<Any?>(state, mixed, state, state)
                        val cache = ClassRegistry.methodCache
                        var method = cache[-1131739624]
                        // The round function is resolved once with parameters (Any, Int, Any, Any)
                        // and invoked statically; its Int result becomes the new right half.
                        if (method == null) {
                            val scrollFriction = ViewConfiguration.getScrollFriction()
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            method = (ClassRegistry.loadClass(
                                143 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
                                (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1).toChar(),
                                View.resolveSize(0, 0) + 44
                            ) as Class<*>).getMethod(
                                "",
                                Any::class.java,
                                Int::class.java,
                                Any::class.java,
                                Any::class.java
                            )
                            cache.put(-1131739624, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.left = state.right
                    state.right = value
                }
                // After 16 rounds the final swap is undone and the halves are whitened: the new
                // right is left XOR schedule[16] and the new left is right XOR schedule[17].
                val left = state.left
                val right = state.right
                val newRight = left xor schedule[16]
                state.right = newRight
                val newLeft = right xor schedule[17]
                state.left = newLeft
                // ushr takes the high 16 bits without sign extension, and toChar keeps the low 16
                // bits.
                block[0] = (newLeft ushr 16).toChar()
                block[1] = newLeft.toChar()
                block[2] = (newRight ushr 16).toChar()
                block[3] = newRight.toChar()
                CipherState.reverseKeys(schedule)
                val offset = state.index
                chars[offset * 2] = block[0]
                chars[offset * 2 + 1] = block[1]
                chars[offset * 2 + 2] = block[2]
                chars[offset * 2 + 3] = block[3]
                // After the block's four chars are stored, the state is handed to this reflected
                // method, once per block.
                try {
                    val args = arrayOf<Any?>(state, state)
                    val cache = ClassRegistry.methodCache
                    var method = cache[257699308]
                    if (method == null) {
                        method = (ClassRegistry.loadClass(
                            AndroidCharacter.getMirror('0').code + 24,
                            (Drawable.resolveOpacity(0, 0) + 52498).toChar(),
                            32 - TextUtils.indexOf("", '0', 0)
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache.put(257699308, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Keeps only the first length chars; length must not exceed chars.size, or the String
            // constructor throws.
            out[0] = String(chars, 0, length)
        }

        // Builds a method name from the decode table.
        @JvmStatic
        private fun decodeName(first: Byte, second: Byte, seed: Int, out: Array<Any?>) {
            var value = seed * 3 + 104
            var position = first + 4
            // Output size is 1 - 2*second bytes, so callers passing second 0 get exactly one byte.
            val size = 1 - second * 2
            val table = decodeTable
            val bytes = ByteArray(size)
            var index: Int
            // With a null table the first value is shifted by size, but any name longer than one
            // byte then throws NullPointerException at table!!.
            if (table == null) {
                index = 0
                value = size + value
            } else {
                index = 0
            }
            while (true) {
                val next = index + 1
                bytes[index] = value.toByte()
                position++
                if (next == size) {
                    out[0] = java.lang.String(bytes, 0).toString()
                    return
                }
                val delta = table!![position]
                index = next
                // Each later byte is the previous value plus the next table delta, read from
                // position first + 5 onwards.
                value += delta
            }
        }
    }
}

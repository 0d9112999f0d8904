/*
 * Builds a liveness presenter, but first runs four checks in a fixed order. Each check reads a
 * static stamp and, while it is fresh, reuses a result array cached in a static field; otherwise
 * it computes a new array through reflected calls and stores it with a new stamp. The class,
 * method and field names these checks use are built at run time by the companion's table and block
 * routines. Reflected Method and Constructor handles are kept in ClassResolver.methodCache under
 * fixed integer keys, so each is looked up once. The companion init must fill every table before
 * the instance is published, because all routines dereference them with !!.
 */
package io.unico.internal

import android.content.Context
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.liveness.sdk.customization.OzConfig
import io.unico.liveness.sdk.network.OzForensicsService
import kotlinx.coroutines.CoroutineScope
import java.lang.reflect.Constructor
import java.lang.reflect.Method
import java.util.ArrayList
import io.unico.sdk.capture.ReflectionCache as ClassResolver
import io.unico.internal.BlockState as BlockCipherState
import io.unico.internal.IndexHolder as CharCipherState

/**
 * The constructor is private, so the only instance is the one created at the end of the companion
 * init and exposed through instance.
 */
class ABFlags private constructor() {
    companion object {
        /**
         * Byte table read by decodeTableA. It is dereferenced with !! both there and in
         * createController, so initTableA must have run before any field name is built from it.
         */
        private var cipherTableA: ByteArray? = null
        private var cipherOffsetA = 0
        /**
         * Byte table read by decodeTableD, which builds the class and method names used for the
         * check and report calls. createController reads entries up to index 163, so it must hold
         * at least 164 entries.
         */
        private var cipherTableD: ByteArray? = null
        private var cipherOffsetD = 0
        /**
         * Byte table read by decodeTableG. Every call in this code asks for a one-byte result, and
         * such a call returns before the table is indexed.
         */
        private var cipherTableG: ByteArray? = null
        private var cipherOffsetG = 0
        /**
         * Round keys for decryptString. Each entry is passed through a reflected int-to-int method
         * before use. At least 18 decoded entries are required, because the rounds read key2[0] to
         * key2[15] and the final step reads key2[16] and key2[17].
         */
        private var blockKeys: IntArray? = null
        /**
         * Passed as the third long argument to the reflected four-argument method in
         * decryptCharString, together with the mixed char value, its position and the caller's key
         * char.
         */
        private var charKey = 0L
        /**
         * Source chars for decryptCharString, read at offset plus position. For any call it must
         * hold at least offset + length entries, or the read throws
         * ArrayIndexOutOfBoundsException.
         */
        private var charTable: CharArray? = null
        /**
         * The two rotating indices are only ever set to the other index plus a constant, taken %
         * 128. Starting from 0 and 1 they therefore stay within 0..127.
         */
        private var rotatingIndexA = 0
        private var rotatingIndexB = 0
        /**
         * branchCounter and branchState are likewise only set to the other plus a constant % 128.
         * The parity of those sums decides branches in the init block and in createController, for
         * example which slot the fourth check uses on a match.
         */
        private var branchCounter = 0
        private var branchState = 0

        /**
         * Assigned once, at the end of the companion init. Because the companion is initialised
         * before any caller can reach this field, every table and key is already set when
         * createController runs.
         */
        @JvmField
        val instance: ABFlags

        /**
         * The order matters: all three byte tables, the counters and the block and char keys are
         * set before instance is created, so no method on the instance can observe a null table.
         */
        init {
            initTableG()
            rotatingIndexA = 0
            rotatingIndexB = 1
            initTableD()
            initTableA()
            branchCounter = 0
            branchState = 1
            initCipherData()
            // Created only after initCipherData and the three table initialisers have run.
            instance = ABFlags()
            // With branchCounter just reset to 0, next is 91. 91 % 128 gives branchState 91, and
            // 91 % 2 is 1, so the throw below is not taken when the class loads.
            val next = branchCounter + 91
            branchState = next % 128
            if (next % 2 == 0) {
                throw NullPointerException()
            }
        }

        // Decrypts pairs of ints as 16-round blocks into a string of the given length.
        private fun decryptString(
            data: IntArray,
            keyLength: Int,
            result: Array<Any?>
        ) {
            // state carries index, left and right through every block. It is also passed as an
            // argument to the reflected round and advance methods.
            val state = BlockCipherState()
            val tmpBlock = CharArray(4)
            // Each input int yields two chars, so n ints give 2n chars. The returned string is the
            // first keyLength of them, which means keyLength must not exceed 2n.
            val output = CharArray(data.size * 2)

            // First pass: builds a decoded copy of blockKeys by running each entry through the
            // reflected int-to-int method cached under 1923097960. The shared blockKeys array is
            // not written; only the local base is replaced.
            var base = blockKeys
            if (base != null) {
                val next = rotatingIndexB + 57
                rotatingIndexA = next % 128
                val parity = next % 2
                val len = base.size
                val baseCopy = IntArray(len)
                for (i in 0 until len) {
                    val obfuscatedValue = base[i]
                    val decoded = try {
                        // The Method is looked up once and stored in ClassResolver.methodCache
                        // under 1923097960. Every later call, from either pass or any later
                        // string, skips the lookup and reuses it.
                        val cache = ClassResolver.methodCache
                        var method = cache[1923097960]
                        if (method == null) {
                            method = (ClassResolver.resolve(
                                (36525 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar(),
                                KeyEvent.keyCodeFromString("") + 100,
                                TextUtils.indexOf("", "") + 34
                            ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                            cache[1923097960] = method
                        }
                        (method as Method).invoke(null, obfuscatedValue) as Int
                    } catch (e: Throwable) {
                        // Method.invoke wraps anything the target throws in an
                        // InvocationTargetException. Rethrowing the cause lets callers see the
                        // target's own exception, while a reflection error that has no cause is
                        // rethrown as it is. The same pattern follows every reflected call below.
                        throw e.cause ?: e
                    }
                    baseCopy[i] = decoded
                }
                val after = rotatingIndexA + 99
                rotatingIndexB = after % 128
                val afterParity = after % 2
                base = baseCopy
            }

            // key2 takes its length from the decoded copy. The !! throws a NullPointerException if
            // blockKeys was never set, so initCipherData must run first.
            val len2 = base!!.size
            val key2 = IntArray(len2)

            // Second pass: decodes blockKeys again, entry by entry, through the same cached
            // method, and the result is what gets copied into key2. The first pass only fixes
            // key2's size.
            var folderMeta = blockKeys
            if (folderMeta != null) {
                val len3 = folderMeta.size
                val key3 = IntArray(len3)
                for (i in 0 until len3) {
                    val next = rotatingIndexB + 81
                    rotatingIndexA = next % 128
                    val parity = next % 2
                    val obfuscatedValue = folderMeta[i]
                    val decoded = try {
                        val cache = ClassResolver.methodCache
                        var method = cache[1923097960]
                        if (method == null) {
                            val quartSec = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            method = (ClassResolver.resolve(
                                (36526 - (if (quartSec > 0.0) 1 else if (quartSec == 0.0) 0 else -1)).toChar(),
                                (ViewConfiguration.getEdgeSlop() shr 16) + 100,
                                (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 34
                            ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                            cache[1923097960] = method
                        }
                        (method as Method).invoke(null, obfuscatedValue) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    key3[i] = decoded
                }
                folderMeta = key3
            }
            // Copies len2 entries. This matches because both passes decode the same blockKeys
            // array and so produce arrays of equal length.
            System.arraycopy(folderMeta, 0, key2, 0, len2)

            state.index = 0
            // Each iteration takes data[state.index] and data[state.index + 1] as one 64-bit
            // block. Both of those positions must be inside data.
            while (state.index < data.size) {
                val position = state.index
                val hi = data[position]
                // Example: hi = 0x00120034. shr 16 gives 0x0012 for c0, and toChar keeps the low
                // 16 bits, 0x0034, for c1. The left half is then rebuilt as 0x00120034.
                val c0 = (hi shr 16).toChar()
                tmpBlock[0] = c0
                val c1 = hi.toChar()
                tmpBlock[1] = c1
                val lo = data[position + 1]
                val c2 = (lo shr 16).toChar()
                tmpBlock[2] = c2
                val c3 = lo.toChar()
                tmpBlock[3] = c3

                // c1 is below 0x10000, so adding it to c0 shl 16 never carries. left and right
                // therefore equal the two original ints.
                state.left = (c0.code shl 16) + c1.code
                state.right = (c2.code shl 16) + c3.code
                // Applied to the same key2 array twice per block: once here before the rounds, and
                // once after the block's output chars are formed.
                BlockCipherState.swapKeys(key2)

                // In each of the 16 rounds, left is xored with key2[j] and passed through
                // BlockCipherState.mix and then the reflected round method. left then takes the
                // old right, and right takes the round method's Int result.
                for (j in 0 until 16) {
                    state.left = state.left xor key2[j]
                    val mixed = BlockCipherState.mix(state.left)
                    val swapped = try {
                        val cache = ClassResolver.methodCache
                        var method = cache[1053420058]
                        if (method == null) {
                            val roundClass = ClassResolver.resolve(
                                Color.red(0).toChar(),
                                771 - Color.red(0),
                                52 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
                            ) as Class<*>
                            // decodeTableG is given a zero first argument, so its size is 1. It
                            // returns a one-byte method name without indexing cipherTableG.
                            val zero: Byte = 0
                            val roundName = arrayOfNulls<Any>(1)
                            decodeTableG(zero, zero.toShort(), (zero.toInt() or 9).toByte(), roundName)
                            method = roundClass.getMethod(
                                roundName[0] as String,
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            cache[1053420058] = method
                        }
                        (method as Method).invoke(null, state, mixed, state, state) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.left = state.right
                    state.right = swapped
                }
                val left = state.left
                val right = state.right
                // After the rounds the halves are crossed and xored with the last two keys: the
                // new right is the final left xor key2[16], and the new left is the final right
                // xor key2[17].
                val newRight = left xor key2[16]
                state.right = newRight
                val newLeft = right xor key2[17]
                state.left = newLeft

                // ushr 16 takes the high half with no sign fill, and toChar keeps the low half.
                // Each 32-bit result therefore becomes two chars, high half first, and the new
                // left comes before the new right.
                tmpBlock[0] = (newLeft ushr 16).toChar()
                tmpBlock[1] = newLeft.toChar()
                tmpBlock[2] = (newRight ushr 16).toChar()
                tmpBlock[3] = newRight.toChar()
                BlockCipherState.swapKeys(key2)

                val index = state.index
                // The four chars land at output[index * 2] through output[index * 2 + 3]. index is
                // read before the advance call below changes state.index.
                output[index * 2] = tmpBlock[0]
                output[index * 2 + 1] = tmpBlock[1]
                output[index * 2 + 2] = tmpBlock[2]
                output[index * 2 + 3] = tmpBlock[3]

                // Advances the block position.
                try {
                    // The while loop ends only once this two-argument method, cached under
                    // 963877930, moves state.index to data.size or beyond.
                    val cache = ClassResolver.methodCache
                    var method = cache[963877930]
                    if (method == null) {
                        method = (ClassResolver.resolve(
                            (TextUtils.lastIndexOf("", '0') + 1).toChar(),
                            Color.red(0),
                            (ViewConfiguration.getScrollBarSize() shr 8) + 33
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[963877930] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // String(CharArray, offset, count) throws when keyLength is larger than output, and
            // keyLength 0 gives an empty string.
            result[0] = String(output, 0, keyLength)
        }

        // Decrypts a run of the char table, starting at the given offset, into a string.
        private fun decryptCharString(
            key: Char,
            length: Int,
            offset: Int,
            result: Array<Any?>
        ) {
            // Two phases share one state. The first fills values with one Long per char; the
            // second narrows each Long to a char. Both rely on the reflected step cached under
            // 890162517 to move state.index forward.
            val state = CharCipherState()
            // Holds the full 64-bit result for each position until the second phase narrows it.
            val values = LongArray(length)
            state.index = 0
            while (true) {
                val position = state.index
                // Entered once the first phase has covered all length positions. It resets
                // state.index to 0 and runs the second phase, which returns from inside the inner
                // loop.
                if (position >= length) {
                    val chars = CharArray(length)
                    state.index = 0
                    while (true) {
                        val index = state.index
                        if (index >= length) {
                            // The only output goes into result[0]. Every routine in this companion
                            // reports its string through a one-element array in the same way.
                            result[0] = String(chars)
                            return
                        }
                        // toInt().toChar() keeps only the low 16 bits. For example,
                        // 0x0000000700012345 becomes the int 0x00012345 and then the char 0x2345.
                        chars[index] = values[index].toInt().toChar()
                        try {
                            val cache = ClassResolver.methodCache
                            var method = cache[890162517]
                            if (method == null) {
                                // The step method's name again comes from decodeTableG with a zero
                                // first argument, so it is one byte long. Its length argument
                                // differs from the round method's, so the two names get different
                                // bytes.
                                val marker = (Color.green(0) + 22860).toChar()
                                val minVolume = AudioTrack.getMinVolume()
                                val stepClass = ClassResolver.resolve(
                                    marker,
                                    1682 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
                                    android.os.Process.getGidForName("") + 36
                                ) as Class<*>
                                val zero: Byte = 0
                                val stepName = arrayOfNulls<Any>(1)
                                decodeTableG(zero, zero.toShort(), (zero + 1).toByte(), stepName)
                                method = stepClass.getMethod(stepName[0] as String, Any::class.java, Any::class.java)
                                cache[890162517] = method
                            }
                            (method as Method).invoke(null, state, state)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val next = rotatingIndexB + 85
                        rotatingIndexA = next % 128
                        val parity = next % 2
                    }
                }
                val next = rotatingIndexB + 43
                rotatingIndexA = next % 128
                val parity = next % 2
                // Reads charTable[offset + position]. The !! throws if initCipherData has not run.
                val ch = charTable!![offset + position]
                // The char code is turned into a Long by the reflected int method cached under
                // 886793594.
                val mixed = try {
                    val cache = ClassResolver.methodCache
                    var method = cache[886793594]
                    if (method == null) {
                        val marker = (android.os.Process.myTid() shr 22).toChar()
                        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                        method = (ClassResolver.resolve(
                            marker,
                            packedPositionForGroup.compareTo(0L) + 33,
                            ExpandableListView.getPackedPositionChild(0L) + 35
                        ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                        cache[886793594] = method
                    }
                    (method as Method).invoke(null, ch.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val index = state.index.toLong()
                val keyValue = charKey
                // The mixed Long, the position as a Long, charKey and the caller's key char go to
                // the four-argument method cached under -83422514, whose Long result is stored for
                // this position.
                val encoded = try {
                    val cache = ClassResolver.methodCache
                    var method = cache[-83422514]
                    if (method == null) {
                        val shiftClass = ClassResolver.resolve(
                            ((ViewConfiguration.getEdgeSlop() shr 16) + 49408).toChar(),
                            KeyEvent.getDeadChar(0, 0) + 1500,
                            38 - ExpandableListView.getPackedPositionType(0L)
                        ) as Class<*>
                        val zero: Byte = 0
                        val shiftName = arrayOfNulls<Any>(1)
                        // The method name comes from decodeTableG with every argument zero. Size
                        // is again 1, so the name is a single byte and the table is not read.
                        decodeTableG(zero, zero.toShort(), zero, shiftName)
                        val longType = Long::class.javaPrimitiveType
                        method = shiftClass.getMethod(
                            shiftName[0] as String,
                            longType,
                            longType,
                            longType,
                            Int::class.javaPrimitiveType
                        )
                        cache[-83422514] = method
                    }
                    (method as Method).invoke(null, mixed, index, keyValue, key.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Stored at position rather than at state.index. The two are equal here, because
                // neither reflected call before it received state.
                values[position] = encoded
                // Same step method and cache key as in the second phase. The first phase ends only
                // when this call takes state.index to length or beyond.
                try {
                    val cache = ClassResolver.methodCache
                    var method = cache[890162517]
                    if (method == null) {
                        val stepClass = ClassResolver.resolve(
                            (22859 - TextUtils.lastIndexOf("", '0', 0)).toChar(),
                            1682 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                            (ViewConfiguration.getWindowTouchSlop() shr 8) + 35
                        ) as Class<*>
                        val zero: Byte = 0
                        val stepName = arrayOfNulls<Any>(1)
                        decodeTableG(zero, zero.toShort(), (zero + 1).toByte(), stepName)
                        method = stepClass.getMethod(stepName[0] as String, Any::class.java, Any::class.java)
                        cache[890162517] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        /**
         * Sets the block keys, the char table and charKey, replacing any earlier arrays.
         * decryptString and decryptCharString read the arrays with !!, so this must run before
         * either routine.
         */
        @JvmStatic
        fun initCipherData() {
            blockKeys = intArrayOf()
            charTable = charArrayOf()
            charKey = 5372232905205517953L
        }

        /**
         * Builds an ISO-8859-1 string one byte at a time. The first byte is seed * 2 + 65, and
         * each later byte is the previous value minus the next table byte minus 3. For a seed of
         * 10 the first byte is 85, and a table byte of 10 then gives 85 - 10 - 3 = 72.
         */
        private fun decodeTableA(
            seed: Int,
            sizeKey: Int,
            offset: Short,
            result: Array<Any?>
        ) {
            // Table reading starts at offset * 2 + 4 and moves one entry per byte. A string of n
            // bytes reads n - 1 entries starting there; for example, offset 3 starts at index 10.
            var index = offset * 2 + 4
            // Each unit of sizeKey removes 4 bytes: sizeKey 2 gives 7 bytes and sizeKey 3 gives 3.
            // sizeKey 4 gives a size of -1, and ByteArray then throws NegativeArraySizeException.
            val size = 15 - sizeKey * 4
            var state = seed * 2 + 65
            val table = cipherTableA
            val buffer = ByteArray(size)
            val last = size - 1
            var i = 0
            // With a null table, the start index moves by one and the first byte becomes last -
            // state - 3. The loop still dereferences the table with !!, so without a table only a
            // one-byte string can be built.
            if (table == null) {
                index++
                state = last + -state - 3
            }
            while (true) {
                buffer[i] = state.toByte()
                if (i == last) {
                    // ISO-8859-1 maps every byte to the char with the same unsigned value.
                    // Negative bytes therefore become chars 128 to 255, never replacement chars.
                    result[0] = String(buffer, Charsets.ISO_8859_1)
                    return
                }
                // state is an Int and can leave the byte range. toByte keeps the low 8 bits, so a
                // state of 300 is stored as 44.
                val step = table!![index]
                i++
                index++
                state = state + -step - 3
            }
        }

        /**
         * Builds a string whose first byte is 115 - length * 10, with each later byte equal to the
         * previous value plus the next table byte. The size is 64 - offset, and reading starts at
         * index 201 - keyIndex. For example, keyIndex 197 starts at index 4, length 1 gives a
         * first byte of 105, and offset 10 gives 54 bytes.
         */
        private fun decodeTableD(
            keyIndex: Short,
            length: Int,
            offset: Short,
            result: Array<Any?>
        ) {
            var index = 201 - keyIndex
            val table = cipherTableD
            var state = 115 - length * 10
            // An offset of 64 makes size 0, so the first write to buffer[0] throws. An offset
            // above 64 makes the array size negative and throws NegativeArraySizeException.
            val size = 64 - offset
            val buffer = ByteArray(size)
            // i starts at -1 and is incremented before each write, so the first write lands on
            // buffer[0] and the loop stops once buffer[last] is written.
            var i = -1
            val last = size - 1

            // With a null table the first byte becomes index + last. The !! in the loop still
            // throws unless only one byte is needed.
            if (table == null) {
                state = index + last
                index++
                i = -1
            }
            while (true) {
                i++
                buffer[i] = state.toByte()
                if (i == last) {
                    result[0] = String(buffer, Charsets.ISO_8859_1)
                    return
                }
                val step = table!![index]
                index++
                state = step + state
            }
        }

        /**
         * Builds a string whose first byte is 101 - length * 4, with each later byte equal to the
         * previous value minus a table byte. The size is keyFrom * 3 + 1, and index starts at 3 -
         * keyIndex * 2 but is incremented before each read. Every call in this code passes keyFrom
         * 0, so the size is 1 and only the first byte is produced.
         */
        private fun decodeTableG(
            keyFrom: Byte,
            keyIndex: Short,
            length: Byte,
            result: Array<Any?>
        ) {
            var state = 101 - length * 4
            val table = cipherTableG
            val size = keyFrom * 3 + 1
            var index = 3 - keyIndex * 2
            val buffer = ByteArray(size)
            val last = size - 1
            var i = 0

            if (table == null) {
                state = -last + state
            }
            while (true) {
                buffer[i] = state.toByte()
                index++
                val next = i + 1
                if (i == last) {
                    result[0] = String(buffer, Charsets.ISO_8859_1)
                    return
                }
                val step = table!![index]
                i = next
                state = -step + state
            }
        }

        /**
         * Sets the table used by decodeTableA and the offset stored beside it. It runs from the
         * companion init before instance exists.
         */
        @JvmStatic
        fun initTableA() {
            cipherTableA = byteArrayOf()
            cipherOffsetA = 99
        }

        /**
         * Sets the table used by decodeTableD and its offset. The companion init calls it before
         * initTableA, and the order among the table initialisers does not matter, because none of
         * them reads another's table.
         */
        @JvmStatic
        fun initTableD() {
            cipherTableD = byteArrayOf()
            cipherOffsetD = 35
        }

        /**
         * Sets the table used by decodeTableG and its offset. This is the first call in the
         * companion init.
         */
        @JvmStatic
        fun initTableG() {
            cipherTableG = byteArrayOf()
            cipherOffsetG = 164
        }
    }

    /**
     * Runs four checks in order, then chooses a controller. Each check reads a stamp and either
     * reuses a cached array or computes, stores and stamps a new one. It then compares the first
     * elements of entries 0 and 1, reports a mismatch through a two-long reflected call, and
     * passes the array to a reflected handler. Any exception from these calls propagates, and no
     * controller is returned. contract, scope and type reach the chosen controller unchanged.
     */
    fun createController(
        contract: LivenessContract.Screen,
        scope: CoroutineScope,
        type: HostMode,
        externalConfig: OzConfig
    ): LivenessContract.Presenter {
        // name2 and name3 name a class and its static no-argument method. That method's Long
        // result is the current value that every stamp is compared with and that every new stamp
        // stores.
        val dec14 = arrayOfNulls<Any>(1)
        decryptString(intArrayOf(), KeyEvent.keyCodeFromString("") + 22, dec14)
        val name2 = (dec14[0] as String).intern()
        val length = PointF.length(0.0f, 0.0f)
        val dec15 = arrayOfNulls<Any>(1)
        decryptString(intArrayOf(), (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 15, dec15)
        val name3 = (dec15[0] as String).intern()
        val firstMarker = (TextUtils.lastIndexOf("", '0', 0, 0) + 18930).toChar()
        val length1 = PointF.length(0.0f, 0.0f)
        val length2 = PointF.length(0.0f, 0.0f)
        val localizationResourceCompanionClass = ClassResolver.resolve(
            firstMarker,
            (if (length1 > 0.0f) 1 else if (length1 == 0.0f) 0 else -1) + 982,
            (if (length2 > 0.0f) 1 else if (length2 == 0.0f) 0 else -1) + 30
        ) as Class<*>
        val seed: Byte = 25
        // The !! relies on the companion init having run initTableA. Indices up to 38 are read
        // below, so cipherTableA must hold at least 39 entries.
        val tableA = cipherTableA!!
        // The negated entry is used as decodeTableA's sizeKey, so the field name is 15 - 4 *
        // fieldKey bytes long. fieldKey - 1 is the offset, so table reading starts at (fieldKey -
        // 1) * 2 + 4.
        val fieldKey = (-tableA[38]).toByte()
        val dec16 = arrayOfNulls<Any>(1)
        decodeTableA(seed.toInt(), fieldKey.toInt(), (fieldKey - 1).toByte().toShort(), dec16)
        // getLong(null) reads a static long. A value of -1 means no stamp has been recorded, and
        // it always leads to the fresh path.
        val fromName = localizationResourceCompanionClass.getField(dec16[0] as String).getLong(null)

        // First check: reuse the stored result while its timestamp is fresh, else compute and store it.
        var results: Array<Any?>?
        if (fromName != -1L && fromName + 2030L >=
            Class.forName(name2).getDeclaredMethod(name3).invoke(null) as Long
        ) {
            // Reached when a stamp exists and stamp + 2030 is at least the current value. For a
            // stamp of 1000, a current value of 3030 still reuses the cache, and 3031 recomputes.
            val cacheClass = ClassResolver.resolve(
                (18929 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)).toChar(),
                981 - TextUtils.lastIndexOf("", '0'),
                View.getDefaultSize(0, 0) + 30
            ) as Class<*>
            val cachedFieldName = arrayOfNulls<Any>(1)
            // Uses the same decodeTableA arguments as the store on the fresh path, so the cached
            // array is read from the very field that path writes.
            decodeTableA(seed.toInt(), (-tableA[38]).toByte().toInt(), tableA[10].toShort(), cachedFieldName)
            val cached = cacheClass.getField(cachedFieldName[0] as String).get(null)
            results = try {
                val cache = ClassResolver.methodCache
                var method = cache[649137156]
                if (method == null) {
                    val checkClass = ClassResolver.resolve(
                        (((android.os.Process.getThreadPriority(0) + 20) shr 6) + 37332).toChar(),
                        2858 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                        45 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
                    ) as Class<*>
                    method = checkClass.getMethod(
                        "getMediaSet",
                        Array<Any>::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    cache[649137156] = method
                }
                (method as Method).invoke(null, cached, -480641706, 0) as Array<Any?>?
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        } else {
            // Fresh path: obtains a Context from a static no-argument method and derives an int
            // from this through another reflected call. Both are then passed to a check method
            // whose names come from cipherTableD.
            val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            val contextClassName = arrayOfNulls<Any>(1)
            decryptString(intArrayOf(), 27 - elapsedRealtimeNanos.compareTo(0L), contextClassName)
            val contextClass = Class.forName((contextClassName[0] as String).intern())
            val contextMethodName = arrayOfNulls<Any>(1)
            decryptString(intArrayOf(), (android.os.Process.myPid() shr 22) + 18, contextMethodName)
            // The cast to Context? accepts a null return. A null context is still passed to the
            // check call, but it skips the store and stamp below.
            var context = contextClass.getMethod((contextMethodName[0] as String).intern()).invoke(null) as Context?
            if (context != null) {
                val next = branchCounter + 95
                branchState = next % 128
                if (next % 2 == 0) {
                    context.applicationContext
                    throw NullPointerException()
                }
                context = context.applicationContext
            }
            val codeClassName = arrayOfNulls<Any>(1)
            // decryptCharString supplies the class whose static one-argument method turns this
            // instance into instanceCode.
            decryptCharString(
                (android.os.Process.myPid() shr 22).toChar(),
                15 - TextUtils.indexOf("", '0', 0, 0),
                KeyEvent.normalizeMetaState(0),
                codeClassName
            )
            val codeClass = Class.forName((codeClassName[0] as String).intern())
            val scrollFriction = ViewConfiguration.getScrollFriction()
            val codeMethodName = arrayOfNulls<Any>(1)
            decryptString(
                intArrayOf(),
                17 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
                codeMethodName
            )
            // instanceCode is the Int that this static method returns for this. It is the only
            // value taken from this instance that reaches the check call.
            val instanceCode = codeClass.getMethod((codeMethodName[0] as String).intern(), Any::class.java)
                .invoke(null, this) as Int
            results = try {
                // Both the check class name and its method name are built from cipherTableD
                // entries, which serve as the length and offset arguments.
                val tableD = cipherTableD!!
                val checkClassName = arrayOfNulls<Any>(1)
                decodeTableD(197, tableD[35].toInt(), tableD[99].toShort(), checkClassName)
                val checkClass = Class.forName(checkClassName[0] as String)
                val checkMethodName = arrayOfNulls<Any>(1)
                decodeTableD(134, tableD[99].toInt(), tableD[157].toShort(), checkMethodName)
                val intType = Int::class.javaPrimitiveType
                // The check receives the context, instanceCode, 0 and -480641706. Its return, cast
                // to Array<Any?>?, becomes results.
                checkClass.getMethod(checkMethodName[0] as String, Context::class.java, intType, intType, intType)
                    .invoke(null, context, instanceCode, 0, -480641706) as Array<Any?>?
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The new array and its stamp are stored only when there is a context. Without one,
            // the stored array and stamp stay as they were.
            if (context != null) {
                val storeClass = ClassResolver.resolve(
                    (18929 - ExpandableListView.getPackedPositionType(0L)).toChar(),
                    982 - (android.os.Process.myPid() shr 22),
                    TextUtils.indexOf("", '0') + 31
                ) as Class<*>
                val storeFieldName = arrayOfNulls<Any>(1)
                decodeTableA(seed.toInt(), (-tableA[38]).toByte().toInt(), tableA[10].toShort(), storeFieldName)
                // set(null, results) writes the static field that the cached path reads back on
                // later calls.
                storeClass.getField(storeFieldName[0] as String).set(null, results)
                // The stamp is taken after the check call finishes, so the 2030 window starts when
                // the computation ends.
                val now = try {
                    Class.forName(name2).getDeclaredMethod(name3).invoke(null) as Long
                } catch (e: Exception) {
                    // Any failure here surfaces as a RuntimeException with no message and no
                    // cause.
                    throw RuntimeException()
                }
                val uptimeMillis = SystemClock.uptimeMillis()
                val stampClass = ClassResolver.resolve(
                    (18930 - uptimeMillis.compareTo(0L)).toChar(),
                    KeyEvent.getModifierMetaStateMask().toByte() + 983,
                    (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 30
                ) as Class<*>
                val stampKey = (-tableA[38]).toByte()
                val stampFieldName = arrayOfNulls<Any>(1)
                // Same arguments as the stamp read at the top of the check, so the next call reads
                // this value.
                decodeTableA(seed.toInt(), stampKey.toInt(), (stampKey - 1).toByte().toShort(), stampFieldName)
                stampClass.getField(stampFieldName[0] as String).set(null, now)
            }
        }
        // results must be non-null, and entries 0 and 1 must be IntArrays with at least one
        // element. The check counts as matching when their first elements are equal.
        val firstExpected = (results!![1] as IntArray)[0]
        val firstActual = (results[0] as IntArray)[0]
        if (firstActual == firstExpected) {
            // results[4] supplies the slot passed with the array to getMediaSet. The trailing 0 is
            // passed on both outcomes.
            val slot = (results[4] as IntArray)[0]
            try {
                val cache = ClassResolver.methodCache
                var method = cache[649137156]
                if (method == null) {
                    val checkClass = ClassResolver.resolve(
                        ((ViewConfiguration.getScrollBarFadeDuration() shr 16) + 37332).toChar(),
                        TextUtils.indexOf("", '0') + 2859,
                        45 - (ViewConfiguration.getJumpTapTimeout() shr 16)
                    ) as Class<*>
                    method = checkClass.getMethod(
                        "getMediaSet",
                        Array<Any>::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    cache[649137156] = method
                }
                (method as Method).invoke(null, results, slot, 0)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        } else {
            // Mismatch path: collects results[2] and results[3] as strings, reports a packed
            // value, and then makes the same getMediaSet call as the matching path.
            val list = ArrayList<String?>()
            list.add(results[2] as String?)
            list.add(results[3] as String?)
            // The constant fills the high 32 bits and the difference fills the low 32. For
            // expected 5 and actual 3 the xor is 6, giving (1401272893 shl 32) xor 6. A negative
            // xor sign-extends and flips the high half, so an xor of -1 inverts every bit of the
            // constant part.
            val first = (1401272893L shl 32) xor (firstExpected xor firstActual).toLong()
            val second = 1401272861L
            val next = branchState + 83
            branchCounter = next % 128
            val parity = next % 2
            try {
                val tableD = cipherTableD!!
                val reportClassName = arrayOfNulls<Any>(1)
                // Both the report class name and its two-long method name are decoded from
                // cipherTableD.
                decodeTableD(124, tableD[35].toInt(), tableD[57].toShort(), reportClassName)
                val reportClass = Class.forName(reportClassName[0] as String)
                val reportMethodName = arrayOfNulls<Any>(1)
                decodeTableD(tableD[111].toShort(), tableD[13].toInt(), 49, reportMethodName)
                val longType = Long::class.javaPrimitiveType
                reportClass.getMethod(reportMethodName[0] as String, longType, longType).invoke(null, first, second)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val slot = (results[4] as IntArray)[0]
            try {
                val cache = ClassResolver.methodCache
                var method = cache[649137156]
                if (method == null) {
                    val checkClass = ClassResolver.resolve(
                        (37332 - (ViewConfiguration.getTapTimeout() shr 16)).toChar(),
                        2858 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                        45 - (ViewConfiguration.getJumpTapTimeout() shr 16)
                    ) as Class<*>
                    method = checkClass.getMethod(
                        "getMediaSet",
                        Array<Any>::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    cache[649137156] = method
                }
                (method as Method).invoke(null, results, slot, 0)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Second check.
        val argbMarker = Color.argb(0, 0, 0, 0).toChar()
        // The second check follows the same read, reuse or recompute, compare and hand-on pattern.
        // Its window is 1869 and its handler is AnalysisRequest.
        val quartSec = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val complexToFloat = TypedValue.complexToFloat(0)
        val secondStampClass = ClassResolver.resolve(
            argbMarker,
            (if (quartSec > 0.0) 1 else if (quartSec == 0.0) 0 else -1) + 406,
            37 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)
        ) as Class<*>
        // secondKey serves as both seed and sizeKey. The stamp field name therefore has 15 - 4 *
        // (tableA[38] + 1) bytes, and its first byte depends on the same entry.
        val secondKey = (tableA[38] + 1).toByte()
        val secondStampFieldName = arrayOfNulls<Any>(1)
        decodeTableA(secondKey.toInt(), secondKey.toInt(), tableA[18].toShort(), secondStampFieldName)
        val secondStamp = secondStampClass.getField(secondStampFieldName[0] as String).getLong(null)
        // Declared outside run so that both paths can assign it. Because a lambda assigns this
        // var, Kotlin cannot smart-cast it, and every later read uses !!.
        var secondResults: Array<Any?>? = null
        // return@resolved leaves only the run block. The cached path therefore skips the fresh
        // computation and execution continues at the comparison.
        run resolved@{
            // A stamp of -1, or one that fails the window test, falls through to the fresh
            // computation that follows the if.
            if (secondStamp != -1L) {
                val next = branchState + 9
                branchCounter = next % 128
                val parity = next % 2
                // For a stamp of 500, a current value of 2369 reuses the cached array, and 2370
                // recomputes.
                if (secondStamp + 1869L >= Class.forName(name2).getDeclaredMethod(name3).invoke(null) as Long) {
                    val length3 = PointF.length(0.0f, 0.0f)
                    val cacheClass = ClassResolver.resolve(
                        (if (length3 > 0.0f) 1 else if (length3 == 0.0f) 0 else -1).toChar(),
                        (ViewConfiguration.getScrollDefaultDelay() shr 16) + 406,
                        (KeyEvent.getMaxKeyCode() shr 16) + 37
                    ) as Class<*>
                    val cachedFieldName = arrayOfNulls<Any>(1)
                    // Seed 19, sizeKey -tableA[38] and offset -tableA[23]. The store on the fresh
                    // path uses the same three values.
                    decodeTableA(19, (-tableA[38]).toByte().toInt(), (-tableA[23]).toByte().toShort(), cachedFieldName)
                    val cached = cacheClass.getField(cachedFieldName[0] as String).get(null)
                    secondResults = try {
                        val cache = ClassResolver.methodCache
                        var method = cache[1860098428]
                        if (method == null) {
                            val marker = (47717 - KeyEvent.getDeadChar(0, 0)).toChar()
                            val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val checkClass = ClassResolver.resolve(
                                marker,
                                2782 - (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1),
                                TextUtils.indexOf("", '0', 0, 0) + 34
                            ) as Class<*>
                            method = checkClass.getMethod(
                                "AnalysisRequest",
                                Array<Any>::class.java,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            cache[1860098428] = method
                        }
                        (method as Method).invoke(null, cached, 853433477, 0) as Array<Any?>?
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    return@resolved
                }
            }
            // Fresh path: unlike the first check, no Context is fetched. The builder is called
            // with instanceCode, 0 and 853433477.
            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
            val codeClassName = arrayOfNulls<Any>(1)
            decryptCharString(
                (1 - zoomControlsTimeout.compareTo(0L)).toChar(),
                15 - ExpandableListView.getPackedPositionChild(0L),
                AndroidCharacter.getMirror('0').code - 48,
                codeClassName
            )
            val codeClass = Class.forName((codeClassName[0] as String).intern())
            val codeMethodName = arrayOfNulls<Any>(1)
            decryptString(intArrayOf(), 16 - (ViewConfiguration.getTouchSlop() shr 8), codeMethodName)
            val instanceCode = codeClass.getMethod((codeMethodName[0] as String).intern(), Any::class.java)
                .invoke(null, this) as Int
            secondResults = try {
                val cache = ClassResolver.methodCache
                var method = cache[1757223798]
                if (method == null) {
                    val measured = View.combineMeasuredStates(0, 0).toChar()
                    val scrollFriction = ViewConfiguration.getScrollFriction()
                    val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                    val builderClass = ClassResolver.resolve(
                        measured,
                        407 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
                        packedPositionForChild.compareTo(0L) + 38
                    ) as Class<*>
                    val builderName = arrayOfNulls<Any>(1)
                    // The builder's method name comes from seed 19, sizeKey -tableA[38] and offset
                    // -tableA[32].
                    decodeTableA(19, (-tableA[38]).toByte().toInt(), (-tableA[32]).toByte().toShort(), builderName)
                    val intType = Int::class.javaPrimitiveType
                    method = builderClass.getMethod(builderName[0] as String, intType, intType, intType)
                    cache[1757223798] = method
                }
                (method as Method).invoke(null, instanceCode, 0, 853433477) as Array<Any?>?
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Unlike the first check, the store and stamp on this path always happen, because no
            // context check guards them.
            val storeClass = ClassResolver.resolve(
                (ViewConfiguration.getLongPressTimeout() shr 16).toChar(),
                406 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                MotionEvent.axisFromString("") + 38
            ) as Class<*>
            val storeFieldName = arrayOfNulls<Any>(1)
            decodeTableA(19, (-tableA[38]).toByte().toInt(), (-tableA[23]).toByte().toShort(), storeFieldName)
            storeClass.getField(storeFieldName[0] as String).set(null, secondResults)
            val now = try {
                Class.forName(name2).getDeclaredMethod(name3).invoke(null) as Long
            } catch (e: Exception) {
                throw RuntimeException()
            }
            val stampClass = ClassResolver.resolve(
                View.MeasureSpec.makeMeasureSpec(0, 0).toChar(),
                406 - TextUtils.indexOf("", "", 0, 0),
                Drawable.resolveOpacity(0, 0) + 37
            ) as Class<*>
            val stampKey = (tableA[38] + 1).toByte()
            val stampFieldName = arrayOfNulls<Any>(1)
            decodeTableA(stampKey.toInt(), stampKey.toInt(), tableA[18].toShort(), stampFieldName)
            // Same arguments as the stamp read for this check, so the next call compares against
            // this value.
            stampClass.getField(stampFieldName[0] as String).set(null, now)
        }
        // Entries 0 and 1 are compared as in the first check. A mismatch collects entries 2
        // through 8 as strings, and entry 9 gives the slot on both outcomes, so the array must
        // hold at least 10 entries.
        val secondExpected = (secondResults!![1] as IntArray)[0]
        val secondActual = (secondResults!![0] as IntArray)[0]
        if (secondActual != secondExpected) {
            val list = ArrayList<String?>()
            list.add(secondResults!![2] as String?)
            list.add(secondResults!![3] as String?)
            list.add(secondResults!![4] as String?)
            list.add(secondResults!![5] as String?)
            list.add(secondResults!![6] as String?)
            list.add(secondResults!![7] as String?)
            list.add(secondResults!![8] as String?)
            // Because xor is commutative, this packs the same way as the first check: the
            // difference goes in the low 32 bits and the constant's low 32 bits in the high half.
            // Expected 10 and actual 12 put 6 in the low half.
            val first = (secondExpected xor secondActual).toLong() xor (-231862394L shl 32)
            val second = -231862393L
            try {
                val reportClassName = arrayOfNulls<Any>(1)
                // Here the report class name comes from decryptString. Its method name uses the
                // same decodeTableD arguments as the first check's fresh check method.
                decryptString(intArrayOf(), TextUtils.lastIndexOf("", '0', 0) + 53, reportClassName)
                val reportClass = Class.forName((reportClassName[0] as String).intern())
                val tableD = cipherTableD!!
                val reportMethodName = arrayOfNulls<Any>(1)
                decodeTableD(134, tableD[99].toInt(), tableD[157].toShort(), reportMethodName)
                val longType = Long::class.javaPrimitiveType
                reportClass.getMethod(reportMethodName[0] as String, longType, longType).invoke(null, first, second)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The slot comes from entry 9, and the handler gets the array, the slot and 0.
            val slot = (secondResults!![9] as IntArray)[0]
            try {
                val cache = ClassResolver.methodCache
                var method = cache[1860098428]
                if (method == null) {
                    val marker = (47716 - TextUtils.indexOf("", '0', 0)).toChar()
                    val base = ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 2782
                    val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                    val checkClass = ClassResolver.resolve(
                        marker,
                        base,
                        zoomControlsTimeout.compareTo(0L) + 32
                    ) as Class<*>
                    method = checkClass.getMethod(
                        "AnalysisRequest",
                        Array<Any>::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    cache[1860098428] = method
                }
                (method as Method).invoke(null, secondResults, slot, 0)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        } else {
            val next = branchState + 113
            branchCounter = next % 128
            val parity = next % 2
            // On a match there is no report, and the handler call uses the same slot and flag as
            // the mismatch path.
            val slot = (secondResults!![9] as IntArray)[0]
            try {
                val cache = ClassResolver.methodCache
                var method = cache[1860098428]
                if (method == null) {
                    val length3 = PointF.length(0.0f, 0.0f)
                    val checkClass = ClassResolver.resolve(
                        ((if (length3 > 0.0f) 1 else if (length3 == 0.0f) 0 else -1) + 47717).toChar(),
                        TextUtils.getOffsetAfter("", 0) + 2782,
                        33 - (ViewConfiguration.getFadingEdgeLength() shr 16)
                    ) as Class<*>
                    method = checkClass.getMethod(
                        "AnalysisRequest",
                        Array<Any>::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    cache[1860098428] = method
                }
                (method as Method).invoke(null, secondResults, slot, 0)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Third check.
        val thirdStampClass = ClassResolver.resolve(
            (1414 - View.resolveSizeAndState(0, 0, 0)).toChar(),
            (ViewConfiguration.getKeyRepeatDelay() shr 16) + 371,
            View.MeasureSpec.getMode(0) + 35
        ) as Class<*>
        // The third check uses the window 1947 and the getAnalyses handler. Its stamp field name
        // is built from seed 19 with offset -tableA[32], the same arguments as the second check's
        // builder name.
        val thirdSeed: Byte = 19
        val thirdStampFieldName = arrayOfNulls<Any>(1)
        decodeTableA(thirdSeed.toInt(), (-tableA[38]).toByte().toInt(), (-tableA[32]).toByte().toShort(), thirdStampFieldName)
        // Read as a static long. -1 again forces the fresh path.
        val thirdStamp = thirdStampClass.getField(thirdStampFieldName[0] as String).getLong(null)
        val thirdResults: Array<Any?>?
        if (thirdStamp != -1L && thirdStamp + 1947L >=
            Class.forName(name2).getDeclaredMethod(name3).invoke(null) as Long
        ) {
            // For a stamp of 100, the cache is reused until the current value passes 2047.
            val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
            val scrollFriction = ViewConfiguration.getScrollFriction()
            val cacheClass = ClassResolver.resolve(
                (elapsedCpuTime.compareTo(0L) + 1413).toChar(),
                (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 370,
                (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 35
            ) as Class<*>
            val cachedKey = (tableA[38] + 1).toByte()
            val cachedFieldName = arrayOfNulls<Any>(1)
            // The cached field name uses the same arguments as the store on the fresh path.
            decodeTableA(cachedKey.toInt(), cachedKey.toInt(), tableA[18].toShort(), cachedFieldName)
            val cached = cacheClass.getField(cachedFieldName[0] as String).get(null)
            thirdResults = try {
                val cache = ClassResolver.methodCache
                var method = cache[2027538825]
                if (method == null) {
                    val marker = (10014 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toChar()
                    val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    val checkClass = ClassResolver.resolve(
                        marker,
                        2745 - (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1),
                        36 - TextUtils.lastIndexOf("", '0', 0)
                    ) as Class<*>
                    method = checkClass.getMethod(
                        "getAnalyses",
                        Array<Any>::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    cache[2027538825] = method
                }
                (method as Method).invoke(null, cached, 1622618809, 0) as Array<Any?>?
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        } else {
            // Fresh path: a Context is fetched as in the first check, but the store below does not
            // depend on it being non-null.
            val length3 = PointF.length(0.0f, 0.0f)
            val contextClassName = arrayOfNulls<Any>(1)
            decryptString(
                intArrayOf(),
                (if (length3 > 0.0f) 1 else if (length3 == 0.0f) 0 else -1) + 26,
                contextClassName
            )
            val contextClass = Class.forName((contextClassName[0] as String).intern())
            val contextMethodName = arrayOfNulls<Any>(1)
            decryptString(intArrayOf(), TextUtils.lastIndexOf("", '0', 0, 0) + 19, contextMethodName)
            var context = contextClass.getMethod((contextMethodName[0] as String).intern()).invoke(null) as Context?
            if (context != null) {
                // When present, the context becomes its application context before it is handed to
                // the check call.
                context = context.applicationContext
            }
            val offsetMarker = TextUtils.getOffsetBefore("", 0).toChar()
            val codeLength = 16 - TextUtils.indexOf("", "")
            val complexToFloat1 = TypedValue.complexToFloat(0)
            val codeClassName = arrayOfNulls<Any>(1)
            decryptCharString(
                offsetMarker,
                codeLength,
                if (complexToFloat1 > 0.0f) 1 else if (complexToFloat1 == 0.0f) 0 else -1,
                codeClassName
            )
            val codeClass = Class.forName((codeClassName[0] as String).intern())
            val codeMethodName = arrayOfNulls<Any>(1)
            decryptString(intArrayOf(), 16 - (ViewConfiguration.getMaximumFlingVelocity() shr 16), codeMethodName)
            val instanceCode = codeClass.getMethod((codeMethodName[0] as String).intern(), Any::class.java)
                .invoke(null, this) as Int
            thirdResults = try {
                // The check class name also comes from decryptCharString, so charTable must cover
                // that run as well.
                val marker = ((android.os.Process.getThreadPriority(0) + 20) shr 6).toChar()
                val checkClassName = arrayOfNulls<Any>(1)
                decryptCharString(
                    marker,
                    ExpandableListView.getPackedPositionType(0L) + 49,
                    16 - TextUtils.indexOf("", "", 0),
                    checkClassName
                )
                val checkClass = Class.forName((checkClassName[0] as String).intern())
                val tableD = cipherTableD!!
                val checkMethodName = arrayOfNulls<Any>(1)
                // Same decodeTableD arguments as the first check's report method name.
                decodeTableD(tableD[111].toShort(), tableD[13].toInt(), 49, checkMethodName)
                val intType = Int::class.javaPrimitiveType
                // The check receives the context, instanceCode, 4 and 1622618809, and its return
                // becomes thirdResults.
                checkClass.getMethod(checkMethodName[0] as String, Context::class.java, intType, intType, intType)
                    .invoke(null, context, instanceCode, 4, 1622618809) as Array<Any?>?
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The array is stored and then stamped with no context test. A null context therefore
            // still refreshes the cache.
            val storeMarker = (1414 - (ViewConfiguration.getFadingEdgeLength() shr 16)).toChar()
            val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
            val minVolume = AudioTrack.getMinVolume()
            val storeClass = ClassResolver.resolve(
                storeMarker,
                packedPositionForGroup.compareTo(0L) + 371,
                (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 35
            ) as Class<*>
            val storeKey = (tableA[38] + 1).toByte()
            val storeFieldName = arrayOfNulls<Any>(1)
            decodeTableA(storeKey.toInt(), storeKey.toInt(), tableA[18].toShort(), storeFieldName)
            storeClass.getField(storeFieldName[0] as String).set(null, thirdResults)
            val now = try {
                Class.forName(name2).getDeclaredMethod(name3).invoke(null) as Long
            } catch (e: Exception) {
                throw RuntimeException()
            }
            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
            val stampClass = ClassResolver.resolve(
                (1415 - zoomControlsTimeout.compareTo(0L)).toChar(),
                371 - Drawable.resolveOpacity(0, 0),
                MotionEvent.axisFromString("") + 36
            ) as Class<*>
            val stampFieldName = arrayOfNulls<Any>(1)
            decodeTableA(thirdSeed.toInt(), (-tableA[38]).toByte().toInt(), (-tableA[32]).toByte().toShort(), stampFieldName)
            stampClass.getField(stampFieldName[0] as String).set(null, now)
        }
        // Entries 0 and 1 are compared. On both outcomes entry 4 supplies the slot for
        // getAnalyses.
        val thirdExpected = (thirdResults!![1] as IntArray)[0]
        val thirdActual = (thirdResults[0] as IntArray)[0]
        if (thirdActual == thirdExpected) {
            val slot = (thirdResults[4] as IntArray)[0]
            try {
                val cache = ClassResolver.methodCache
                var method = cache[2027538825]
                if (method == null) {
                    val marker = (10014 - (ViewConfiguration.getEdgeSlop() shr 16)).toChar()
                    val base = MotionEvent.axisFromString("") + 2746
                    val complexToFloat1 = TypedValue.complexToFloat(0)
                    val checkClass = ClassResolver.resolve(
                        marker,
                        base,
                        (if (complexToFloat1 > 0.0f) 1 else if (complexToFloat1 == 0.0f) 0 else -1) + 37
                    ) as Class<*>
                    method = checkClass.getMethod(
                        "getAnalyses",
                        Array<Any>::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    cache[2027538825] = method
                }
                (method as Method).invoke(null, thirdResults, slot, 0)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        } else {
            // Mismatch path: two single-argument reflected methods, cached under -904118420 and
            // 662178409, each receive the whole array. Their returns are collected before the
            // report.
            val list = ArrayList<Any?>()
            val firstPart = try {
                val cache = ClassResolver.methodCache
                var method = cache[-904118420]
                if (method == null) {
                    method = (ClassResolver.resolve(
                        (TextUtils.indexOf("", '0', 0, 0) + 10015).toChar(),
                        (ViewConfiguration.getLongPressTimeout() shr 16) + 2745,
                        MotionEvent.axisFromString("") + 38
                    ) as Class<*>).getMethod("AnalysisRequest", Array<Any>::class.java)
                    cache[-904118420] = method
                }
                (method as Method).invoke(null, thirdResults)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            list.add(firstPart)
            val secondPart = try {
                val cache = ClassResolver.methodCache
                var method = cache[662178409]
                if (method == null) {
                    method = (ClassResolver.resolve(
                        ((ViewConfiguration.getScrollBarFadeDuration() shr 16) + 10014).toChar(),
                        TextUtils.getCapsMode("", 0, 0) + 2745,
                        37 - ExpandableListView.getPackedPositionGroup(0L)
                    ) as Class<*>).getMethod("getAnalyses", Array<Any>::class.java)
                    cache[662178409] = method
                }
                (method as Method).invoke(null, thirdResults)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            list.add(secondPart)
            // Packs as before: expected 7 and actual 4 leave 3 in the low half, with 1446845863 in
            // the high half.
            val first = (1446845863L shl 32) xor (thirdExpected xor thirdActual).toLong()
            val second = 1446845871L
            try {
                val tableD = cipherTableD!!
                val reportClassName = arrayOfNulls<Any>(1)
                // The report class name uses the negated tableD[5] as its keyIndex. decodeTableD
                // therefore starts reading at 201 plus that entry's value.
                decodeTableD((-tableD[5]).toShort(), tableD[35].toInt(), tableD[101].toShort(), reportClassName)
                val reportClass = Class.forName(reportClassName[0] as String)
                val reportMethodName = arrayOfNulls<Any>(1)
                decodeTableD(tableD[128].toShort(), tableD[99].toInt(), tableD[157].toShort(), reportMethodName)
                val longType = Long::class.javaPrimitiveType
                reportClass.getMethod(reportMethodName[0] as String, longType, longType).invoke(null, first, second)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val slot = (thirdResults[4] as IntArray)[0]
            try {
                val cache = ClassResolver.methodCache
                var method = cache[2027538825]
                if (method == null) {
                    val marker = (10014 - Color.alpha(0)).toChar()
                    val base = TextUtils.getCapsMode("", 0, 0) + 2745
                    val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                    val checkClass = ClassResolver.resolve(
                        marker,
                        base,
                        36 - packedPositionForChild.compareTo(0L)
                    ) as Class<*>
                    method = checkClass.getMethod(
                        "getAnalyses",
                        Array<Any>::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    cache[2027538825] = method
                }
                (method as Method).invoke(null, thirdResults, slot, 0)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Fourth check.
        val fourthStampClass = ClassResolver.resolve(
            TextUtils.getTrimmedLength("").toChar(),
            503 - KeyEvent.normalizeMetaState(0),
            34 - KeyEvent.getDeadChar(0, 0)
        ) as Class<*>
        // The fourth check uses the window 1915 and the setMediaSet handler. Its stamp field name
        // is built from the same decodeTableA arguments as the first check's stamp field, but it
        // is read from the class that this resolve call returns.
        val fourthKey = (-tableA[38]).toByte()
        val fourthStampFieldName = arrayOfNulls<Any>(1)
        decodeTableA(seed.toInt(), fourthKey.toInt(), (fourthKey - 1).toByte().toShort(), fourthStampFieldName)
        val fourthStamp = fourthStampClass.getField(fourthStampFieldName[0] as String).getLong(null)
        val fourthResults: Array<Any?>?
        if (fourthStamp != -1L && fourthStamp + 1915L >=
            Class.forName(name2).getDeclaredMethod(name3).invoke(null) as Long
        ) {
            val cacheClass = ClassResolver.resolve(
                (ViewConfiguration.getTouchSlop() shr 8).toChar(),
                503 - View.resolveSizeAndState(0, 0, 0),
                (android.os.Process.myPid() shr 22) + 34
            ) as Class<*>
            // The cached field name uses the same arguments as the store on the fresh path.
            val cachedKey = (tableA[38] + 1).toByte()
            val cachedFieldName = arrayOfNulls<Any>(1)
            decodeTableA(cachedKey.toInt(), cachedKey.toInt(), tableA[18].toShort(), cachedFieldName)
            val cached = cacheClass.getField(cachedFieldName[0] as String).get(null)
            fourthResults = try {
                val cache = ClassResolver.methodCache
                var method = cache[-1032671935]
                if (method == null) {
                    val checkClass = ClassResolver.resolve(
                        (ImageFormat.getBitsPerPixel(0) + 1).toChar(),
                        TextUtils.lastIndexOf("", '0', 0) + 2816,
                        (ViewConfiguration.getLongPressTimeout() shr 16) + 43
                    ) as Class<*>
                    method = checkClass.getMethod(
                        "setMediaSet",
                        Array<Any>::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    cache[-1032671935] = method
                }
                (method as Method).invoke(null, cached, 1645102919, 0) as Array<Any?>?
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        } else {
            // Fresh path: no Context and no check class are used. Instead, a constructed object
            // goes to OzForensicsService.Signals.collect.
            val slopMarker = (ViewConfiguration.getTouchSlop() shr 8).toChar()
            val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
            val codeClassName = arrayOfNulls<Any>(1)
            decryptCharString(
                slopMarker,
                15 - packedPositionForChild.compareTo(0L),
                TextUtils.indexOf("", "", 0),
                codeClassName
            )
            val codeClass = Class.forName((codeClassName[0] as String).intern())
            val codeMethodName = arrayOfNulls<Any>(1)
            decryptString(intArrayOf(), android.os.Process.getGidForName("") + 17, codeMethodName)
            val instanceCode = codeClass.getMethod((codeMethodName[0] as String).intern(), Any::class.java)
                .invoke(null, this) as Int
            // The constructor is cached in the same methodCache as the Method handles, under
            // -1050769338, and is called with -1212779478.
            val seedObject = try {
                val cache = ClassResolver.methodCache
                var constructor = cache[-1050769338]
                if (constructor == null) {
                    val marker = (9924 - (ViewConfiguration.getJumpTapTimeout() shr 16)).toChar()
                    val length3 = PointF.length(0.0f, 0.0f)
                    val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    constructor = (ClassResolver.resolve(
                        marker,
                        (if (length3 > 0.0f) 1 else if (length3 == 0.0f) 0 else -1) + 471,
                        (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 32
                    ) as Class<*>).getDeclaredConstructor(Int::class.javaPrimitiveType)
                    cache[-1050769338] = constructor
                }
                (constructor as Constructor<*>).newInstance(-1212779478)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // collect receives instanceCode, 32, the new object and 1645102919, and its return
            // becomes fourthResults. The cached path passes the same 1645102919 to setMediaSet.
            fourthResults = OzForensicsService.Signals.collect(instanceCode, 32, seedObject, 1645102919)
            val storeClass = ClassResolver.resolve(
                TextUtils.getOffsetBefore("", 0).toChar(),
                503 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                34 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
            ) as Class<*>
            val storeKey = (tableA[38] + 1).toByte()
            val storeFieldName = arrayOfNulls<Any>(1)
            decodeTableA(storeKey.toInt(), storeKey.toInt(), tableA[18].toShort(), storeFieldName)
            // Stored without a context test, like the second and third checks.
            storeClass.getField(storeFieldName[0] as String).set(null, fourthResults)
            val now = try {
                Class.forName(name2).getDeclaredMethod(name3).invoke(null) as Long
            } catch (e: Exception) {
                throw RuntimeException()
            }
            val stampClass = ClassResolver.resolve(
                Drawable.resolveOpacity(0, 0).toChar(),
                503 - View.resolveSizeAndState(0, 0, 0),
                (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 34
            ) as Class<*>
            val stampKey = (-tableA[38]).toByte()
            val stampFieldName = arrayOfNulls<Any>(1)
            decodeTableA(seed.toInt(), stampKey.toInt(), (stampKey - 1).toByte().toShort(), stampFieldName)
            stampClass.getField(stampFieldName[0] as String).set(null, now)
        }
        // Entries 0 and 1 are compared. Entry 3 or 4 supplies the slot, depending on the path
        // taken.
        val fourthExpected = (fourthResults!![1] as IntArray)[0]
        val fourthActual = (fourthResults[0] as IntArray)[0]
        if (fourthActual == fourthExpected) {
            // On a match, the parity of branchState + 103 picks the call. An odd sum uses
            // results[4] with flag 1, and an even sum uses results[3] with flag 0. For branchState
            // 0 the sum is 103, which is odd.
            val next = branchState + 103
            branchCounter = next % 128
            if (next % 2 != 0) {
                val slot = (fourthResults[4] as IntArray)[0]
                try {
                    val cache = ClassResolver.methodCache
                    var method = cache[-1032671935]
                    if (method == null) {
                        val checkClass = ClassResolver.resolve(
                            TextUtils.indexOf("", "").toChar(),
                            AndroidCharacter.getMirror('0').code + 2767,
                            43 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
                        ) as Class<*>
                        method = checkClass.getMethod(
                            "setMediaSet",
                            Array<Any>::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache[-1032671935] = method
                    }
                    (method as Method).invoke(null, fourthResults, slot, 1)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            } else {
                val slot = (fourthResults[3] as IntArray)[0]
                try {
                    val cache = ClassResolver.methodCache
                    var method = cache[-1032671935]
                    if (method == null) {
                        val checkClass = ClassResolver.resolve(
                            TextUtils.indexOf("", "", 0, 0).toChar(),
                            2815 - KeyEvent.getDeadChar(0, 0),
                            ExpandableListView.getPackedPositionChild(0L) + 44
                        ) as Class<*>
                        method = checkClass.getMethod(
                            "setMediaSet",
                            Array<Any>::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache[-1032671935] = method
                    }
                    (method as Method).invoke(null, fourthResults, slot, 0)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        } else {
            // On a mismatch only results[2] is collected. The slot comes from results[3] with flag
            // 0, the same pair as the even match path.
            ArrayList<String?>().add(fourthResults[2] as String?)
            // Packs as before: expected 9 and actual 9 would give 0, but on this path the two
            // differ, so the low half is never zero.
            val first = (-727649314L shl 32) xor (fourthExpected xor fourthActual).toLong()
            val second = -727649316L
            try {
                val tableD = cipherTableD!!
                val reportClassName = arrayOfNulls<Any>(1)
                // The report class name uses tableD[99] as keyIndex, tableD[35] as length and
                // tableD[163] as offset, so cipherTableD needs at least 164 entries.
                decodeTableD(tableD[99].toShort(), tableD[35].toInt(), tableD[163].toShort(), reportClassName)
                val reportClass = Class.forName(reportClassName[0] as String)
                val reportMethodName = arrayOfNulls<Any>(1)
                decodeTableD(134, tableD[99].toInt(), tableD[157].toShort(), reportMethodName)
                val longType = Long::class.javaPrimitiveType
                reportClass.getMethod(reportMethodName[0] as String, longType, longType).invoke(null, first, second)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val slot = (fourthResults[3] as IntArray)[0]
            try {
                val cache = ClassResolver.methodCache
                var method = cache[-1032671935]
                if (method == null) {
                    val checkClass = ClassResolver.resolve(
                        Color.alpha(0).toChar(),
                        TextUtils.indexOf("", "") + 2815,
                        43 - KeyEvent.normalizeMetaState(0)
                    ) as Class<*>
                    method = checkClass.getMethod(
                        "setMediaSet",
                        Array<Any>::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    cache[-1032671935] = method
                }
                (method as Method).invoke(null, fourthResults, slot, 0)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // The controller type depends only on cameraXEnabled. All four checks run first whichever
        // controller is chosen, and both factories receive the same three arguments.
        return if (externalConfig.cameraXEnabled)
            CameraXController.create(contract, scope, type)
        else
            LegacyCameraController.create(contract, scope, type)
    }
}

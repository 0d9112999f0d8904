/*
 * Checks the output of a shell command. Each output line is split into a key and a value with a
 * decoded separator, and the result is true when a key from a small presence set appears or a key
 * from an expected-value table carries its expected value. The command text, separator, keys and
 * values are all produced at load or call time by two decoders: a character-pair cipher and a
 * 64-bit block cipher. Both resolve their steps by reflection and keep them in a shared method
 * cache. The companion init has to set up the name table and the keys before any decoding, because
 * both decoders and the name builder read that state.
 */
package io.unico.internal

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.io.BufferedReader
import java.io.InputStreamReader
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache as ReflectiveLoader
import io.unico.internal.BlockState as BlockCursor

/**
 * Implements the check as a single detect call. All state lives in the companion, so every
 * instance shares the same decoded tables and counters.
 */
internal class OzActionCompanion : EnvironmentCheck {
    // Runs a command and reports a hit when a listed key appears in its "key<separator>value"
    // output, or when a key from the expected table carries its expected value.
    override fun detect(): Boolean {
        // Each decoder hands back its string through a one-element array rather than a return
        // value, and slot 0 is read and cast right after the call.
        val commandOut = arrayOfNulls<Any>(1)
        // The length argument is 6 minus the sign of a platform value compared with zero, so it is
        // 5, 6 or 7 depending on that sign. It sets how many decoded characters are kept.
        decodeString("", 6 - ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L), commandOut)
        // Only the process's standard output is read. intern returns the pooled copy of the
        // decoded command text.
        val inputStream = Runtime.getRuntime().exec((commandOut[0] as String).intern()).inputStream
        // use closes the reader, and with it the stream, on every exit, including the early
        // returns inside this block.
        BufferedReader(InputStreamReader(inputStream, Charsets.UTF_8)).use { reader ->
            val entries = ArrayList<Pair<String, String>>()
            // readLines collects the whole output before any parsing, so matching starts only
            // after the command has finished writing.
            for (line in reader.readLines()) {
                // The counter updates here and below keep their values in 0 to 127 through the
                // modulus. They do not affect which lines are collected.
                val lineTurn = checkState + 91
                checkTurn = lineTurn % 128
                var entry: Pair<String, String>? = null
                val separatorOut = arrayOfNulls<Any>(1)
                decodeBlocks(intArrayOf(-1089947801, 1218288421), 1 - (KeyEvent.getMaxKeyCode() shr 16), separatorOut)
                // Fields after the second are ignored. A line a, b, c split on the separator
                // yields key a and value b, while a line without the separator gives one field and
                // is skipped.
                val pairs = line.split((separatorOut[0] as String).intern())
                if (pairs.size > 1) {
                    val key = pairs[0]
                    val value = pairs[1]
                    // A presence key is kept whatever its value. Other keys are kept only if the
                    // expected table lists them, so unrelated lines are dropped before matching.
                    if (key in presenceKeys) {
                        entry = key to value
                    } else {
                        val keyTurn = checkTurn + 43
                        checkState = keyTurn % 128
                        if (expectedValues.keys.contains(key)) {
                            entry = key to value
                        }
                    }
                }
                if (entry != null) {
                    entries.add(entry)
                }
            }
            // If the output holds no recognised keys, including when the output is empty, there is
            // no hit.
            if (entries.isEmpty()) {
                return false
            }
            // Entries are tested in output order and the first match returns true, so later lines
            // are never inspected.
            for ((key, value) in entries) {
                val matched: Boolean
                if (key in presenceKeys) {
                    matched = true
                } else {
                    val matchTurn = checkState + 57
                    checkTurn = matchTurn % 128
                    if (matchTurn % 2 == 0) {
                        expectedValues[key] == value.trim()
                        throw NullPointerException()
                    }
                    // Only the value is trimmed before comparison. The key must equal the table
                    // key exactly, because it was matched untrimmed during collection.
                    matched = expectedValues[key] == value.trim()
                }
                if (matched) {
                    return true
                }
            }
            return false
        }
    }

    companion object {
        /**
         * Offset table read by decodeMethodName; initNameTable sets it before any decoding.
         */
        private var methodNameBytes: ByteArray? = null
        private var nameSeed = 0
        /**
         * Encoded round keys for decodeBlocks, decoded afresh through a reflective call on every
         * use. Indices 16 and 17 are read per block, so non-empty block input needs at least 18
         * entries.
         */
        private var cipherKey: IntArray? = null
        /**
         * The four char keys are set by initKeys. The mix keys enter the shift-add terms of
         * decodeString, and the call keys are passed to its reflective half-round step.
         */
        private var secondMixKey = '\u0000'
        private var firstMixKey = '\u0000'
        private var firstCallKey = '\u0000'
        private var secondCallKey = '\u0000'
        /**
         * Paired counters: each update adds a constant to one and stores the result modulo 128 in
         * the other. They start at 0 and 1 and stay within 0 to 127.
         */
        private var decodeState = 0
        private var decodeTurn = 0
        private var checkState = 0
        private var checkTurn = 0
        /**
         * Keys whose mere presence in the output counts as a hit.
         */
        private val presenceKeys: Set<String>
        /**
         * Keys mapped to the value that counts as a hit when seen; filled once in init.
         */
        private val expectedValues: HashMap<String, String>

        init {
            // The name table must be set before anything reaches decodeMethodName, and initKeys
            // must run before the first decodeString or decodeBlocks call, which happens just
            // below.
            initNameTable()
            decodeState = 0
            decodeTurn = 1
            checkState = 0
            checkTurn = 1
            initKeys()

            // Both presence keys come from the two decoders. Each length is a small constant
            // offset by the sign or shift of a platform value.
            val firstKeyOut = arrayOfNulls<Any>(1)
            decodeBlocks(intArrayOf(), 20 - ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L), firstKeyOut)
            val firstKey = (firstKeyOut[0] as String).intern()
            val secondKeyOut = arrayOfNulls<Any>(1)
            decodeString("", 26 - ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L), secondKeyOut)
            val secondKey = (secondKeyOut[0] as String).intern()
            presenceKeys = setOf(firstKey, secondKey)

            // Each expected pair is decoded as a key and then a value. Either decoder may produce
            // either part, and each length is a constant adjusted by a platform call.
            val key0Out = arrayOfNulls<Any>(1)
            decodeString("", TextUtils.indexOf("", '0', 0) + 16, key0Out)
            val key0 = (key0Out[0] as String).intern()
            val value0Out = arrayOfNulls<Any>(1)
            // Color.rgb(0, 0, 0) is opaque black, which as an Int is -16777216, so this length is
            // -16777213 + 16777216 = 3.
            decodeString("", -16777213 - Color.rgb(0, 0, 0), value0Out)
            val pair0 = key0 to (value0Out[0] as String).intern()

            val key1Out = arrayOfNulls<Any>(1)
            decodeString("", TextUtils.getCapsMode("", 0, 0) + 11, key1Out)
            val key1 = (key1Out[0] as String).intern()
            // complexToFloat(0) feeds a three-way sign, so the length is 2, 3 or 4.
            val complexValue = TypedValue.complexToFloat(0)
            val value1Out = arrayOfNulls<Any>(1)
            decodeBlocks(
                intArrayOf(210294075, 2119095468),
                (if (complexValue > 0.0f) 1 else if (complexValue == 0.0f) 0 else -1) + 3,
                value1Out
            )
            val pair1 = key1 to (value1Out[0] as String).intern()

            val key2Out = arrayOfNulls<Any>(1)
            decodeBlocks(intArrayOf(), 26 - ((Process.getThreadPriority(0) + 20) shr 6), key2Out)
            val key2 = (key2Out[0] as String).intern()
            val value2Out = arrayOfNulls<Any>(1)
            decodeString("", ViewConfiguration.getZoomControlsTimeout().compareTo(0L) + 9, value2Out)
            val pair2 = key2 to (value2Out[0] as String).intern()

            val key3Out = arrayOfNulls<Any>(1)
            // Shifting myPid right by 22 gives 0 for any pid below 4194304, which makes the length
            // 23.
            decodeString("", 23 - (Process.myPid() shr 22), key3Out)
            val key3 = (key3Out[0] as String).intern()
            val value3Out = arrayOfNulls<Any>(1)
            decodeBlocks(intArrayOf(), (ViewConfiguration.getKeyRepeatDelay() shr 16) + 10, value3Out)
            val pair3 = key3 to (value3Out[0] as String).intern()

            val key4Out = arrayOfNulls<Any>(1)
            decodeBlocks(intArrayOf(), 14 - KeyEvent.getModifierMetaStateMask().toByte(), key4Out)
            val key4 = (key4Out[0] as String).intern()
            val value4Out = arrayOfNulls<Any>(1)
            // The same black value makes this length -16777205 + 16777216 = 11.
            decodeString("", -16777205 - Color.rgb(0, 0, 0), value4Out)
            val pair4 = key4 to (value4Out[0] as String).intern()

            val key5Out = arrayOfNulls<Any>(1)
            decodeString("", 14 - MotionEvent.axisFromString(""), key5Out)
            val key5 = (key5Out[0] as String).intern()
            val value5Out = arrayOfNulls<Any>(1)
            decodeBlocks(intArrayOf(), 15 - TextUtils.indexOf("", "", 0), value5Out)
            val pair5 = key5 to (value5Out[0] as String).intern()

            val key6Out = arrayOfNulls<Any>(1)
            decodeBlocks(intArrayOf(), (ViewConfiguration.getWindowTouchSlop() shr 8) + 14, key6Out)
            val key6 = (key6Out[0] as String).intern()
            val value6Out = arrayOfNulls<Any>(1)
            decodeString("", Process.getElapsedCpuTime().compareTo(0L), value6Out)
            val pair6 = key6 to (value6Out[0] as String).intern()

            // If two decoded keys were equal, hashMapOf keeps the later value.
            expectedValues = hashMapOf(pair0, pair1, pair2, pair3, pair4, pair5, pair6)

            val initTurn = checkState + 75
            checkTurn = initTurn % 128
            if (initTurn % 2 == 0) {
                throw NullPointerException()
            }
        }

        // Decodes character pairs with 16 rounds of a TEA-like cipher whose steps are resolved by reflection.
        private fun decodeString(source: String, length: Int, out: Array<Any?>) {
            val startTurn = decodeState + 105
            decodeTurn = startTurn % 128
            // Characters are processed in pairs. The result array matches the source size, and
            // length trims it at the end.
            val chars = source.toCharArray()
            // The cursor index is not changed by any statement in this method; only the reflective
            // call after each pair receives the cursor.
            val cursor = CharCursor()
            val result = CharArray(chars.size)
            cursor.index = 0
            val block = CharArray(2)
            while (cursor.index < chars.size) {
                var index = cursor.index
                block[0] = chars[index]
                index++
                block[1] = chars[index]
                // The round sum starts at 58224 and drops by 40503 each round, so the second and
                // third rounds use 17721 and -22782.
                var sum = 58224
                for (round in 0 until 16) {
                    val roundTurn = decodeTurn + 45
                    decodeState = roundTurn % 128
                    val right = block[1]
                    val left = block[0]
                    // The left half is mixed as its code plus the sum, xored with its code shifted
                    // left 4 plus the low 16 bits of the mix key xored with a fixed 64-bit
                    // constant.
                    val mixed = (left.code + sum) xor
                        ((left.code shl 4) + (firstMixKey.code.toLong() xor 0x2761be1f50e737cbL).toInt().toChar().code)
                    val shifted = left.code ushr 5
                    val newRight = try {
                        val cache = ReflectiveLoader.methodCache
                        // The method is looked up once and stored under this key. Both half-rounds
                        // share the key, so whichever runs first fills the cache for the other.
                        var method = cache[1242914598]
                        if (method == null) {
                            val owner = ReflectiveLoader.loadClass(
                                (Gravity.getAbsoluteGravity(0, 0) + 37092).toChar(),
                                Color.blue(0) + 1717,
                                Process.getGidForName("") + 32
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeMethodName(0, 0, 0xe, nameOut)
                            // javaPrimitiveType is int.class, so the lookup matches a method
                            // taking four primitive ints, and invoke boxes the Kotlin Int
                            // arguments.
                            val intType = Int::class.javaPrimitiveType
                            method = owner.getMethod(nameOut[0] as String, intType, intType, intType, intType)
                            cache[1242914598] = method
                        }
                        (method as Method).invoke(null, right.code, mixed, shifted, firstCallKey.code) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps any thrown exception in InvocationTargetException,
                        // so unwrapping the cause rethrows what the target itself threw.
                        throw e.cause ?: e
                    }
                    block[1] = newRight
                    // The new left half is computed from the updated right half and the original
                    // left half, which is why block[1] is written before this read.
                    val keep = block[0]
                    val mixedRight = (newRight.code + sum) xor
                        ((newRight.code shl 4) + (secondMixKey.code.toLong() xor 0x2761be1f50e737cbL).toInt().toChar().code)
                    val shiftedRight = newRight.code ushr 5
                    val newLeft = try {
                        val cache = ReflectiveLoader.methodCache
                        var method = cache[1242914598]
                        if (method == null) {
                            val owner = ReflectiveLoader.loadClass(
                                (37092 - (ViewConfiguration.getFadingEdgeLength() shr 16)).toChar(),
                                1717 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                                View.resolveSizeAndState(0, 0, 0) + 31
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeMethodName(0, 0, 0xe, nameOut)
                            val intType = Int::class.javaPrimitiveType
                            method = owner.getMethod(nameOut[0] as String, intType, intType, intType, intType)
                            cache[1242914598] = method
                        }
                        (method as Method).invoke(null, keep.code, mixedRight, shiftedRight, secondCallKey.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    block[0] = newLeft
                    sum -= 40503
                }
                // The decoded pair is written back at the same position it was read from.
                val position = cursor.index
                result[position] = block[0]
                result[position + 1] = block[1]
                try {
                    val cache = ReflectiveLoader.methodCache
                    var method = cache[-2036391530]
                    if (method == null) {
                        val owner = ReflectiveLoader.loadClass(
                            Color.red(0).toChar(),
                            View.resolveSize(0, 0) + 1285,
                            37 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeMethodName(0, 0, 0xd, nameOut)
                        method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        cache[-2036391530] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Keeps only the first length characters, so length must not exceed the source size.
            out[0] = String(result, 0, length)
        }

        // Decodes 64-bit blocks with a 16-round Feistel cipher keyed by the decoded round keys.
        private fun decodeBlocks(data: IntArray, length: Int, out: Array<Any?>) {
            // Each pair of Ints is one 64-bit block that yields four chars, so the output holds
            // twice as many chars as there are input Ints.
            val cursor = BlockCursor()
            val block = CharArray(4)
            val result = CharArray(data.size * 2)
            var keys = cipherKey
            // The stored keys are decoded one by one through a reflective int-to-int call before
            // use. cipherKey itself is left unchanged.
            if (keys != null) {
                val keysTurn = decodeState + 91
                decodeTurn = keysTurn % 128
                val keyCount = keys.size
                val decodedKeys = IntArray(keyCount)
                var keyIndex = 0
                while (keyIndex < keyCount) {
                    val keyTurn = decodeTurn + 39
                    decodeState = keyTurn % 128
                    if (keyTurn % 2 != 0) {
                        val encoded = keys[keyIndex]
                        val decoded = try {
                            val cache = ReflectiveLoader.methodCache
                            var method = cache[1923097960]
                            if (method == null) {
                                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                                val minVolume = AudioTrack.getMinVolume()
                                method = (ReflectiveLoader.loadClass(
                                    (36526 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)).toChar(),
                                    (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 100,
                                    34 - TextUtils.indexOf("", "", 0)
                                ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                                cache[1923097960] = method
                            }
                            (method as Method).invoke(null, encoded) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decodedKeys[keyIndex] = decoded
                        keyIndex = keyIndex shr 0
                        continue
                    }
                    val encoded = keys[keyIndex]
                    val decoded = try {
                        val cache = ReflectiveLoader.methodCache
                        var method = cache[1923097960]
                        if (method == null) {
                            method = (ReflectiveLoader.loadClass(
                                (36526 - KeyEvent.getDeadChar(0, 0)).toChar(),
                                100 - (ViewConfiguration.getLongPressTimeout() shr 16),
                                34 - TextUtils.getTrimmedLength("")
                            ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                            cache[1923097960] = method
                        }
                        (method as Method).invoke(null, encoded) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decodedKeys[keyIndex] = decoded
                    keyIndex++
                }
                val doneTurn = decodeTurn + 43
                decodeState = doneTurn % 128
                keys = decodedKeys
            }
            // keys is non-null only once initKeys has run. Its size, the decoded key count, fixes
            // how many round keys are copied.
            val keyCount = keys!!.size
            val roundKeys = IntArray(keyCount)
            // The stored keys are decoded a second time, and this copy is the one that becomes the
            // round keys.
            var sourceKeys = cipherKey
            if (sourceKeys != null) {
                val sourceCount = sourceKeys.size
                val decodedKeys = IntArray(sourceCount)
                for (keyIndex in 0 until sourceCount) {
                    val encoded = sourceKeys[keyIndex]
                    val decoded = try {
                        val cache = ReflectiveLoader.methodCache
                        var method = cache[1923097960]
                        if (method == null) {
                            val ownerCode = (Color.rgb(0, 0, 0) + 16813742).toChar()
                            val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                            method = (ReflectiveLoader.loadClass(
                                ownerCode,
                                101 - zoomTimeout.compareTo(0L),
                                (ViewConfiguration.getKeyRepeatDelay() shr 16) + 34
                            ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                            cache[1923097960] = method
                        }
                        (method as Method).invoke(null, encoded) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decodedKeys[keyIndex] = decoded
                }
                sourceKeys = decodedKeys
            }
            // The round keys are a fresh array, so whatever flipKeys does to them stays within
            // this call.
            System.arraycopy(sourceKeys, 0, roundKeys, 0, keyCount)
            cursor.index = 0
            val startTurn = decodeState + 1
            decodeTurn = startTurn % 128
            while (true) {
                val index = cursor.index
                // The loop ends once the cursor reaches the end of the data; empty data returns at
                // once.
                if (index >= data.size) {
                    out[0] = String(result, 0, length)
                    return
                }
                val word = data[index]
                // Example: the word 0x12345678 splits into char codes 0x1234 and 0x5678, and the
                // block's second Int fills block[2] and block[3] the same way.
                block[0] = (word shr 16).toChar()
                block[1] = word.toChar()
                block[2] = (data[index + 1] shr 16).toChar()
                block[3] = data[index + 1].toChar()
                // The halves are rebuilt from the chars, so each half equals its source Int.
                cursor.left = (block[0].code shl 16) + block[1].code
                cursor.right = (block[2].code shl 16) + block[3].code
                // flipKeys is applied to the round keys before the rounds and again after the
                // block is finished.
                BlockCursor.flipKeys(roundKeys)
                for (round in 0 until 16) {
                    // Each round xors the left half with one round key and feeds it through
                    // roundFunction into the reflective step. That step's Int result becomes the
                    // new right half, and the old right half moves left.
                    cursor.left = cursor.left xor roundKeys[round]
                    val mixed = BlockCursor.roundFunction(cursor.left)
                    val value = try {
                        val cache = ReflectiveLoader.methodCache
                        var method = cache[1053420058]
                        if (method == null) {
                            val owner = ReflectiveLoader.loadClass(
                                (ExpandableListView.getPackedPositionChild(0L) + 1).toChar(),
                                (ViewConfiguration.getPressedStateDuration() shr 16) + 771,
                                52 - (ViewConfiguration.getTouchSlop() shr 8)
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeMethodName(0, 0, 0, nameOut)
                            method = owner.getMethod(
                                nameOut[0] as String,
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            cache[1053420058] = method
                        }
                        (method as Method).invoke(null, cursor, mixed, cursor, cursor) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    cursor.left = cursor.right
                    cursor.right = value
                }
                val left = cursor.left
                val right = cursor.right
                // After 16 rounds the halves swap and take the last two round keys, indices 16 and
                // 17.
                val newRight = left xor roundKeys[16]
                cursor.right = newRight
                val newLeft = right xor roundKeys[17]
                cursor.left = newLeft
                block[0] = (newLeft ushr 16).toChar()
                block[1] = newLeft.toChar()
                block[2] = (newRight ushr 16).toChar()
                block[3] = newRight.toChar()
                BlockCursor.flipKeys(roundKeys)
                val position = cursor.index
                // The output position is twice the Int index, so the block read from Ints i and
                // i+1 lands at chars 2i to 2i+3.
                result[position * 2] = block[0]
                result[position * 2 + 1] = block[1]
                result[position * 2 + 2] = block[2]
                result[position * 2 + 3] = block[3]
                try {
                    val cache = ReflectiveLoader.methodCache
                    var method = cache[963877930]
                    if (method == null) {
                        method = (ReflectiveLoader.loadClass(
                            Color.argb(0, 0, 0, 0).toChar(),
                            (Process.getThreadPriority(0) + 20) shr 6,
                            TextUtils.indexOf("", "", 0) + 33
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[963877930] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val nextTurn = decodeTurn + 23
                decodeState = nextTurn % 128
            }
        }

        /**
         * Sets the four char keys and the encoded round keys. init calls this before any decoding,
         * and decodeBlocks dereferences cipherKey with !!, so it must run first.
         */
        @JvmStatic
        fun initKeys() {
            secondMixKey = '\uae8f'
            secondCallKey = '\uc1c8'
            firstMixKey = '\u08cd'
            firstCallKey = '\uc6ed'
            cipherKey = intArrayOf()
        }

        // Builds a reflective method name by accumulating offsets from the name table.
        private fun decodeMethodName(offset: Int, sizeSeed: Byte, start: Int, out: Array<Any?>) {
            // size is 1 - 3 * sizeSeed, so a sizeSeed of 0 gives one byte and -1 gives four.
            // sizeSeed must be zero or negative for a positive size.
            val size = 1 - sizeSeed * 3
            val table = methodNameBytes
            // Example: offset 0, sizeSeed -1 and start 2 give index 4 and a first byte of 73. The
            // next three bytes add table entries 4, 5 and 6 in turn.
            var index = offset * 3 + 4
            var value = start * 4 + 65
            val bytes = ByteArray(size)
            var written: Int
            // Without a table, the first byte is raised by size and the index moves ahead one.
            // With size 1 the loop returns before the table is read.
            if (table == null) {
                value = size + value
                index++
                written = 0
            } else {
                written = 0
            }
            while (true) {
                val next = written + 1
                bytes[written] = value.toByte()
                if (next == size) {
                    // Each byte becomes the char with the same code (high byte 0).
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                // Byte values wrap modulo 256 when stored, since toByte keeps only the low 8 bits.
                value += table!![index]
                index++
                written = next
            }
        }

        @JvmStatic
        fun initNameTable() {
            methodNameBytes = byteArrayOf()
            nameSeed = 220
        }
    }
}

/*
 * Builds the string map for a request from seven pairs: a session identifier, a header pair from
 * HeaderConfig, a constant pair, the two constructor strings, a second constant pair and the host
 * package name. Every key and constant value comes from one of two companion decoders:
 * decryptBlocks runs a 16-round Feistel network over 32-bit words keyed by cipherKey, and
 * decodeChars slices charTable and may mask, rotate, reverse and shift the slice. Both decoders
 * first pass their stored tables through reflective methods cached in ReflectionCache.methodCache,
 * and decodeName builds those method names from nameBytes. The companion init must set nameBytes,
 * cipherKey and charTable before any decoding, then fills the lateinit constants. The seed and
 * state counters are shared companion fields stepped modulo 128, and their parity picks between
 * code paths.
 */
package io.unico.sdk.capture

import android.content.Context
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Keeps no state of its own beyond these four values; tables, counters and the method cache live
 * in the companion and are shared by all instances.
 */
class RequestParamsBuilder(
    private val context: Context,
    private val config: HeaderConfig,
    private val primaryValue: String,
    private val secondaryValue: String
) {

    /**
     * Fills slot 0 with the session pair, slot 1 with config.headerPair(), then the static,
     * primary, secondary, extra and package pairs, and spreads them into a map; a later pair with
     * a repeated key replaces the earlier one.
     */
    fun buildParams(sessionID: String?): Map<String, String> {
        var value = sessionID
        // flowState is only written in init, where it becomes 1, so step is 126, flowSeed becomes
        // 126 and the even parity selects the else branch.
        val step = flowState + 125
        flowSeed = step % 128
        val pairs: Array<Pair<String, String>?>
        val sessionKey: String
        if (step % 2 != 0) {
            pairs = arrayOfNulls(92)
            val keyOut = arrayOfNulls<Any>(1)
            decryptBlocks(intArrayOf(), 113 ushr TextUtils.indexOf("", "", 0, 1), keyOut)
            sessionKey = (keyOut[0] as String).intern()
        } else {
            // Seven slots match the seven pairs written below, so the unchecked cast before mapOf
            // sees no null entry.
            pairs = arrayOfNulls(7)
            val keyOut = arrayOfNulls<Any>(1)
            decryptBlocks(intArrayOf(), TextUtils.indexOf("", "", 0, 0) + 7, keyOut)
            sessionKey = (keyOut[0] as String).intern()
        }
        if (value == null) {
            // With flowState at 1, check is 40, which is even, so no exception is thrown and a
            // null sessionID is replaced by an empty string.
            val check = flowState + 39
            flowSeed = check % 128
            if (check % 2 != 0) {
                throw NullPointerException()
            }
            value = ""
        }
        // The session pair goes first and the config pair second; mapOf keeps insertion order, so
        // this order is the order callers iterate.
        pairs[0] = sessionKey to value
        pairs[1] = config.headerPair()

        val staticKeyOut = arrayOfNulls<Any>(1)
        decryptBlocks(
            intArrayOf(-2003473119, -1598473762, -1193734523, -641588362),
            TextUtils.indexOf("", '0') + 9,
            staticKeyOut
        )
        val staticKey = (staticKeyOut[0] as String).intern()
        // elapsedRealtime counts milliseconds since boot, so with a positive reading the sign term
        // is 1 and the length argument below is 7.
        val elapsed = SystemClock.elapsedRealtime()
        val staticValueOut = arrayOfNulls<Any>(1)
        decryptBlocks(intArrayOf(), 8 - (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1), staticValueOut)
        pairs[2] = staticKey to (staticValueOut[0] as String).intern()

        val primaryKeyOut = arrayOfNulls<Any>(1)
        // Color.alpha(0) is the top byte of 0, which is 0, so 12 characters of the decoded buffer
        // become the primary key.
        decryptBlocks(intArrayOf(), 12 - Color.alpha(0), primaryKeyOut)
        pairs[3] = (primaryKeyOut[0] as String).intern() to primaryValue

        val secondaryKeyOut = arrayOfNulls<Any>(1)
        // getPackedPositionGroup(0L) takes the group bits of a packed position of 0, giving 0, so
        // the length argument is 15.
        decryptBlocks(intArrayOf(), ExpandableListView.getPackedPositionGroup(0L) + 15, secondaryKeyOut)
        pairs[4] = (secondaryKeyOut[0] as String).intern() to secondaryValue

        val extraKeyOut = arrayOfNulls<Any>(1)
        decodeChars(intArrayOf(), true, "", extraKeyOut)
        val extraKey = (extraKeyOut[0] as String).intern()
        val extraValueOut = arrayOfNulls<Any>(1)
        // getDefaultSize(0, 0) returns the size for an unspecified measure spec, which is 0, so
        // the length argument is 16.
        decryptBlocks(intArrayOf(), 16 - View.getDefaultSize(0, 0), extraValueOut)
        pairs[5] = extraKey to (extraValueOut[0] as String).intern()

        val packageKeyOut = arrayOfNulls<Any>(1)
        decodeChars(intArrayOf(), true, "", packageKeyOut)
        // The value is the package of the Context passed to the constructor, so it names the host
        // app rather than the SDK.
        pairs[6] = (packageKeyOut[0] as String).intern() to context.packageName
        // Only slots 0 to 6 exist in this branch and all were filled above, which is what makes
        // the unchecked cast hold.
        @Suppress("UNCHECKED_CAST")
        return mapOf(*(pairs as Array<Pair<String, String>>))
    }

    /**
     * All fields here are static and shared; the decoders read the tables and write the counters
     * as they go.
     */
    companion object {
        // Keys of the reflective methods kept in ReflectionCache
        private const val KEY_WORD_METHOD = -420434226
        /**
         * Each decoder call site looks its method up under one of these keys; several call sites
         * share a key, so whichever resolves first fixes the Method reused by the others.
         */
        private const val ROUND_METHOD = -1131739624
        private const val ADVANCE_METHOD = 257699308
        private const val TABLE_CHAR_METHOD = -741071399
        private const val FLAGGED_CHAR_METHOD = -1630594109
        private const val UNFLAGGED_CHAR_METHOD = 637854715
        private const val CURSOR_ADVANCE_METHOD = -1724945334

        /**
         * Delta table read by decodeName; it must be set before any name with more than one byte
         * is built.
         */
        private var nameBytes: ByteArray? = null
        private var nameSeed = 0
        /**
         * Stored key words; decryptBlocks transforms a fresh copy on each call, and needs at least
         * 18 words because rounds read indices 0 to 17.
         */
        private var cipherKey: IntArray? = null
        /**
         * Stored characters that decodeChars transforms into a fresh copy on each call before
         * slicing.
         */
        private var charTable: CharArray? = null
        /**
         * The seed and state pairs are running counters kept modulo 128; the odd or even value of
         * a step picks which code path runs.
         */
        private var branchSeed = 0
        private var branchState = 0
        private var flowSeed = 0
        private var flowState = 0

        /**
         * Each lateinit below is assigned once in init using the same decoder as the matching slot
         * in buildParams.
         */
        lateinit var STATIC_HEADER_VALUE: String

        lateinit var PACKAGE_HEADER_KEY: String

        lateinit var SECONDARY_VALUE_KEY: String

        lateinit var PRIMARY_VALUE_KEY: String

        lateinit var STATIC_HEADER_KEY: String

        lateinit var EXTRA_HEADER_KEY: String

        lateinit var EXTRA_HEADER_VALUE: String

        lateinit var SESSION_ID_KEY: String

        /**
         * Order matters: initNameBytes and resetTables must run before the first decode, since
         * decryptBlocks and decodeChars dereference cipherKey and charTable with !! and decodeName
         * reads nameBytes.
         */
        init {
            initNameBytes()
            branchSeed = 0
            branchState = 1
            flowSeed = 0
            flowState = 1
            resetTables()

            val elapsed = SystemClock.elapsedRealtime()
            val staticValueOut = arrayOfNulls<Any>(1)
            decryptBlocks(intArrayOf(), 8 - (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1), staticValueOut)
            STATIC_HEADER_VALUE = (staticValueOut[0] as String).intern()

            val packageKeyOut = arrayOfNulls<Any>(1)
            decodeChars(intArrayOf(), true, "", packageKeyOut)
            PACKAGE_HEADER_KEY = (packageKeyOut[0] as String).intern()

            val secondaryKeyOut = arrayOfNulls<Any>(1)
            decryptBlocks(intArrayOf(), (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 15, secondaryKeyOut)
            SECONDARY_VALUE_KEY = (secondaryKeyOut[0] as String).intern()

            val primaryKeyOut = arrayOfNulls<Any>(1)
            decryptBlocks(intArrayOf(), 12 - TextUtils.indexOf("", "", 0, 0), primaryKeyOut)
            PRIMARY_VALUE_KEY = (primaryKeyOut[0] as String).intern()

            val staticKeyOut = arrayOfNulls<Any>(1)
            decryptBlocks(intArrayOf(), Color.alpha(0) + 8, staticKeyOut)
            STATIC_HEADER_KEY = (staticKeyOut[0] as String).intern()

            val extraKeyOut = arrayOfNulls<Any>(1)
            decodeChars(intArrayOf(), true, "", extraKeyOut)
            EXTRA_HEADER_KEY = (extraKeyOut[0] as String).intern()

            val extraValueOut = arrayOfNulls<Any>(1)
            decryptBlocks(intArrayOf(), (ViewConfiguration.getTapTimeout() shr 16) + 16, extraValueOut)
            EXTRA_HEADER_VALUE = (extraValueOut[0] as String).intern()

            val sessionKeyOut = arrayOfNulls<Any>(1)
            decryptBlocks(intArrayOf(), Color.argb(0, 0, 0, 0) + 7, sessionKeyOut)
            SESSION_ID_KEY = (sessionKeyOut[0] as String).intern()

            // flowState is 1 here, so step is 52 and flowSeed becomes 52; the parity is even and
            // the block below is skipped.
            val step = flowState + 51
            flowSeed = step % 128
            if (step % 2 != 0) {
                @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
                val unreachable = 85 / 0
            }
        }

        @JvmStatic
        fun resetTables() {
            cipherKey = intArrayOf()
            charTable = charArrayOf()
        }

        @JvmStatic
        fun initNameBytes() {
            nameBytes = byteArrayOf()
            nameSeed = 249
        }

        // Runs a reflective call and rethrows the underlying cause of a failure
        private inline fun <T> unwrapped(block: () -> T): T =
            try {
                block()
            } catch (e: Throwable) {
                // A throwable without a cause is rethrown unchanged.
                throw e.cause ?: e
            }

        // Looks a method up in the shared cache and resolves it on first use
        private inline fun cachedMethod(cacheKey: Int, resolve: () -> Method): Method {
            val cache = ReflectionCache.methodCache
            // A missing entry and a stored null both make resolve run; the resolved Method is
            // stored under cacheKey so later calls skip the lookup.
            var method = cache[cacheKey]
            if (method == null) {
                method = resolve()
                cache[cacheKey] = method
            }
            return method as Method
        }

        /**
         * Loads the owning class through ReflectionCache.loadClass from three values, builds the
         * method name with decodeName seed 0x12 and looks up a public method taking one int;
         * callers invoke it with a null receiver, so it is expected to be static.
         */
        private fun resolveKeyWordMethod(classId: Int, classKey: Char, classLength: Int): Method {
            val owner = ReflectionCache.loadClass(classId, classKey, classLength) as Class<*>
            val name = arrayOfNulls<Any>(1)
            decodeName(-1, 0, 0x12, name)
            return owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
        }

        // Decodes a string stored as 32-bit blocks with a 16-round Feistel network
        private fun decryptBlocks(data: IntArray, length: Int, out: Array<Any?>) {
            // BlockState carries index, left and right; it is passed to the reflective round and
            // advance methods, which read and update it.
            val state = BlockState()
            val block = CharArray(4)
            // Each 32-bit input word yields two 16-bit chars, so the buffer holds twice as many
            // chars as data has words.
            val result = CharArray(data.size * 2)
            var key = cipherKey
            if (key != null) {
                val seed = branchState + 111
                branchSeed = seed % 128
                val size = key.size
                val decoded = IntArray(size)
                var index = 0
                // Each stored key word is replaced by the int that KEY_WORD_METHOD returns for it;
                // cipherKey itself is not changed.
                while (index < size) {
                    val step = branchState + 5
                    branchSeed = step % 128
                    val word = key[index]
                    if (step % 2 != 0) {
                        decoded[index] = unwrapped {
                            cachedMethod(KEY_WORD_METHOD) {
                                resolveKeyWordMethod(
                                    (ViewConfiguration.getWindowTouchSlop() shr 8) + 2999,
                                    ((ViewConfiguration.getWindowTouchSlop() shr 8) + 59855).toChar(),
                                    45 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
                                )
                            }.invoke(null, word) as Int
                        }
                        index = index ushr 1
                    } else {
                        decoded[index] = unwrapped {
                            cachedMethod(KEY_WORD_METHOD) {
                                resolveKeyWordMethod(
                                    2999 - (Process.myPid() shr 22),
                                    ((ViewConfiguration.getEdgeSlop() shr 16) + 59855).toChar(),
                                    44 - TextUtils.lastIndexOf("", '0')
                                )
                            }.invoke(null, word) as Int
                        }
                        index++
                    }
                }
                // Only the length of this decoded copy is used below; the round keys come from the
                // second decoding pass.
                key = decoded
            }
            val size = key!!.size
            val roundKeys = IntArray(size)
            // Decodes cipherKey again with the same cached method, so source ends with the same
            // length as key and the copy below fills roundKeys exactly.
            var source = cipherKey
            if (source != null) {
                val count = source.size
                val decoded = IntArray(count)
                for (i in 0 until count) {
                    val step = branchSeed + 119
                    branchState = step % 128
                    val word = source[i]
                    decoded[i] = unwrapped {
                        cachedMethod(KEY_WORD_METHOD) {
                            resolveKeyWordMethod(
                                (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 2999,
                                ((ViewConfiguration.getPressedStateDuration() shr 16) + 59855).toChar(),
                                (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 45
                            )
                        }.invoke(null, word) as Int
                    }
                }
                source = decoded
            }
            System.arraycopy(source!!, 0, roundKeys, 0, size)

            // Each pass takes two consecutive words data[i] and data[i + 1] as one 64-bit block.
            state.index = 0
            while (state.index < data.size) {
                var position = state.index
                val first = data[position]
                // Splitting into 16-bit chars and recombining gives back the same word; for
                // 0x00410042, block[0] is 0x0041, block[1] is 0x0042 and left rebuilds as
                // 0x00410042.
                block[0] = (first shr 16).toChar()
                block[1] = first.toChar()
                block[2] = (data[position + 1] shr 16).toChar()
                position++
                block[3] = data[position].toChar()
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                // prepareKeys is called with the round keys before and after each block.
                BlockState.prepareKeys(roundKeys)
                var round = 0
                // Sixteen increments of round give sixteen rounds keyed by roundKeys[0] through
                // roundKeys[15].
                while (round < 16) {
                    val step = branchState + 9
                    branchSeed = step % 128
                    // The left half is XORed with the round key and fed to roundFunction; the
                    // reflective ROUND_METHOD then combines state and that output into the new
                    // right half.
                    state.left = state.left xor roundKeys[round]
                    val mixed = BlockState.roundFunction(state.left)
                    if (step % 2 != 0) {
                        val next = unwrapped {
                            cachedMethod(ROUND_METHOD) {
                                (ReflectionCache.loadClass(
                                    142 - View.MeasureSpec.makeMeasureSpec(0, 0),
                                    (ViewConfiguration.getFadingEdgeLength() shr 16).toChar(),
                                    (ViewConfiguration.getWindowTouchSlop() shr 8) + 44
                                ) as Class<*>).getMethod(
                                    "",
                                    Any::class.java,
                                    Int::class.javaPrimitiveType,
                                    Any::class.java,
                                    Any::class.java
                                )
                            }.invoke(null, state, mixed, state, state) as Int
                        }
                        // Halves swap after each round: the old right becomes the left and the
                        // computed value becomes the right.
                        state.left = state.right
                        state.right = next
                        round += 102
                    } else {
                        val next = unwrapped {
                            cachedMethod(ROUND_METHOD) {
                                val classId = Color.argb(0, 0, 0, 0) + 142
                                val classKey = (-1 - TextUtils.indexOf("", '0', 0, 0)).toChar()
                                val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                                (ReflectionCache.loadClass(
                                    classId,
                                    classKey,
                                    (if (zoomTimeout < 0L) -1 else if (zoomTimeout == 0L) 0 else 1) + 43
                                ) as Class<*>).getMethod(
                                    "",
                                    Any::class.java,
                                    Int::class.javaPrimitiveType,
                                    Any::class.java,
                                    Any::class.java
                                )
                            }.invoke(null, state, mixed, state, state) as Int
                        }
                        state.left = state.right
                        state.right = next
                        round++
                    }
                }
                // After the rounds the last swap is undone and the halves are whitened with
                // roundKeys[16] and roundKeys[17], so cipherKey needs at least 18 words.
                val left = state.left
                val right = state.right
                val newRight = left xor roundKeys[16]
                state.right = newRight
                val newLeft = right xor roundKeys[17]
                state.left = newLeft
                // ushr splits each half into two unsigned 16-bit chars, the reverse of the split
                // at the start of the block.
                block[0] = (newLeft ushr 16).toChar()
                block[1] = newLeft.toChar()
                block[2] = (newRight ushr 16).toChar()
                block[3] = newRight.toChar()
                BlockState.prepareKeys(roundKeys)
                val at = state.index
                result[at * 2] = block[0]
                result[at * 2 + 1] = block[1]
                result[at * 2 + 2] = block[2]
                result[at * 2 + 3] = block[3]
                // The loop depends on this reflective call to move state.index forward; without an
                // advance the while condition never changes.
                unwrapped {
                    cachedMethod(ADVANCE_METHOD) {
                        val scale = TypedValue.complexToFloat(0)
                        (ReflectionCache.loadClass(
                            (if (scale > 0.0f) 1 else if (scale == 0.0f) 0 else -1) + 72,
                            (52497 - TextUtils.indexOf("", '0', 0)).toChar(),
                            81 - AndroidCharacter.getMirror('0').code
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    }.invoke(null, state, state)
                }
            }
            // Only the first length chars become the string, so length must not exceed twice the
            // number of input words.
            out[0] = String(result, 0, length)
        }

        // Decodes a string from the shared character table, optionally masked, rotated, reversed and shifted
        private fun decodeChars(data: IntArray, reverse: Boolean, mask: String?, out: Array<Any?>) {
            // A null mask skips the masking pass; otherwise the string is turned into bytes and
            // one byte is read per output char.
            val maskBytes = mask?.toByteArray(charset(""))
            val cursor = CharCursor()
            // The first four words are a header: start offset into charTable, char count, shift
            // and rotation, so data needs at least four entries.
            val start = data[0]
            val count = data[1]
            val shift = data[2]
            val rotation = data[3]
            // Every table char is passed through TABLE_CHAR_METHOD before slicing, and the decoded
            // copy replaces table locally.
            var table = charTable
            if (table != null) {
                val size = table.size
                val decoded = CharArray(size)
                for (i in 0 until size) {
                    val symbol = table[i]
                    decoded[i] = unwrapped {
                        cachedMethod(TABLE_CHAR_METHOD) {
                            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val owner = ReflectionCache.loadClass(
                                1847 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1),
                                (ViewConfiguration.getJumpTapTimeout() shr 16).toChar(),
                                (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 46
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(-1, 0, 0x38, name)
                            owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        }.invoke(null, symbol.code) as Char
                    }
                }
                table = decoded
            }
            var chars = CharArray(count)
            // Copies count chars from start, so start + count must not exceed the table size.
            System.arraycopy(table!!, start, chars, 0, count)
            if (maskBytes != null) {
                val masked = CharArray(count)
                cursor.index = 0
                var previous = '\u0000'
                while (true) {
                    val position = cursor.index
                    if (position >= count) {
                        chars = masked
                        break
                    }
                    val current = chars[position]
                    // A mask byte of 1 selects FLAGGED_CHAR_METHOD and any other value selects
                    // UNFLAGGED_CHAR_METHOD; both receive the current char code and the previous
                    // output char code.
                    if (maskBytes[position].toInt() == 1) {
                        masked[position] = unwrapped {
                            cachedMethod(FLAGGED_CHAR_METHOD) {
                                val owner = ReflectionCache.loadClass(
                                    TextUtils.getOffsetBefore("", 0) + 654,
                                    (ImageFormat.getBitsPerPixel(0) + 1).toChar(),
                                    58 - ExpandableListView.getPackedPositionType(0L)
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(-1, 0, 0x36, name)
                                owner.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                            }.invoke(null, current.code, previous.code) as Char
                        }
                        val step = branchState + 97
                        branchSeed = step % 128
                    } else {
                        masked[position] = unwrapped {
                            cachedMethod(UNFLAGGED_CHAR_METHOD) {
                                val classId = Drawable.resolveOpacity(0, 0) + 1929
                                val classKey = ((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 53091).toChar()
                                val maxVolume = AudioTrack.getMaxVolume()
                                val owner = ReflectionCache.loadClass(
                                    classId,
                                    classKey,
                                    (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 39
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(-1, 0, 0, name)
                                owner.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                            }.invoke(null, current.code, previous.code) as Char
                        }
                    }
                    // previous is taken from the masked output, not the input, so each decoded
                    // char feeds the next one.
                    previous = masked[cursor.index]
                    unwrapped {
                        cachedMethod(CURSOR_ADVANCE_METHOD) {
                            val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                            val owner = ReflectionCache.loadClass(
                                (if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 1970,
                                KeyEvent.getDeadChar(0, 0).toChar(),
                                36 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(-1, 0, 0x35, name)
                            owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        }.invoke(null, cursor, cursor)
                    }
                }
            }
            // Rotates left by rotation places; for count 5 and rotation 2, copy "abcde" becomes
            // "cdeab", since split is 3, the first two chars move to the end and the rest move to
            // the front.
            if (rotation > 0) {
                val copy = CharArray(count)
                System.arraycopy(chars, 0, copy, 0, count)
                val split = count - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            // Reversal runs after rotation, so rotation is applied to the unreversed slice.
            if (reverse) {
                val step = branchSeed + 13
                branchState = step % 128
                val reversed = CharArray(count)
                var i = 0
                while (true) {
                    cursor.index = i
                    i = cursor.index
                    if (i >= count) {
                        break
                    }
                    val inner = branchState + 63
                    branchSeed = inner % 128
                    if (inner % 2 != 0) {
                        reversed[i] = chars[(count - i) * 0]
                        i--
                        continue
                    }
                    // Mirrors the index; with count 4, chars[3] lands at 0 and chars[0] lands at
                    // 3.
                    reversed[i] = chars[count - i - 1]
                    i++
                }
                chars = reversed
            }
            // Shift is applied last and lowers every char code by data[2]; for example 'd' (100)
            // with shift 3 becomes 'a' (97), and codes below zero wrap to high chars through
            // toChar.
            if (shift > 0) {
                var i = 0
                while (true) {
                    cursor.index = i
                    i = cursor.index
                    if (i >= count) {
                        break
                    }
                    chars[i] = (chars[i].code - data[2]).toChar()
                    i++
                }
            }
            // The result is the fully transformed slice, including the rotation, reversal and
            // shift passes that apply.
            out[0] = String(chars)
        }

        // Builds a reflective method name from the running sum of nameBytes
        private fun decodeName(marker: Byte, offset: Byte, seed: Int, out: Array<Any?>) {
            val source = nameBytes
            // Names are offset * 4 + 1 bytes long: offset 0 gives one byte and offset 2 gives
            // nine.
            val size = offset * 4 + 1
            // position is raised before each read, so with marker -1 the first delta comes from
            // nameBytes[4].
            var position = marker + 4
            // The first byte is 122 - seed; for seed 0x12 that is 104, and each later byte adds
            // the next delta from nameBytes.
            var value = 122 - seed
            val bytes = ByteArray(size)
            val last = size - 1
            var index = 0
            // If nameBytes is null, the start value is raised by position, so with marker -1 and
            // seed 0x12 it becomes 107.
            if (source == null) {
                value = position + value
            }
            while (true) {
                // toByte keeps the low eight bits, so running sums above 127 or below -128 wrap.
                bytes[index] = value.toByte()
                val next = index + 1
                if (index == last) {
                    // Each byte becomes the char with the same low eight bits
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                // With offset 0, last is 0 and the loop returns before this point, so one-byte
                // names never read nameBytes.
                position++
                val delta = source!![position]
                index = next
                value = delta + value
            }
        }
    }
}

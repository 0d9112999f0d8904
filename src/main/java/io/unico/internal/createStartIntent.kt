/*
 * Rebuilds each outgoing OkHttp request with a fixed sequence of extra headers and then passes it
 * down the chain. Most header names and the fixed values come from two private routines in the
 * companion. decodeString turns a slice of a character table into text through helper methods that
 * are looked up by reflection. decryptBlocks runs a 16-round Feistel pass over pairs of ints using
 * a converted key schedule. Each helper is resolved once through ReflectionCache and memoised
 * under an integer key. The companion counters (stateA/stateB, indexA/indexB) are shared by every
 * instance and call; each step moves them modulo 128, and their parity picks the code path.
 */
package io.unico.internal

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.SystemClock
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
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.lang.reflect.Method
import java.util.Locale
import java.util.UUID
import io.unico.internal.DeviceInfoProvider
import io.unico.internal.FeistelState
import io.unico.internal.IntHolder
import io.unico.sdk.capture.ReflectionCache

/**
 * Adds client headers (OS release, language, package name, a random UUID and fixed values) to each request.
 */
class createStartIntent(private val context: Context?) : Interceptor {

    /**
     * Static state and the string routines shared by all interceptor instances; everything here
     * lives for the life of the class.
     */
    companion object {

        /**
         * Read by decodeBytes, where whether it is null changes the starting byte value. It
         * becomes non-null as soon as initTables runs.
         */
        private var byteTable: ByteArray? = null
        private var tableOffset: Int = 0

        /**
         * Companion initializers run in textual order, so this block runs before stateA,
         * charTable, seed and keyWords get their values. initTables must therefore not read any of
         * them.
         */
        init {
            initTables()
        }

        /**
         * Rolling counters for the string routines. Each update adds a constant to one counter and
         * stores the sum modulo 128 in the other, keeping both in 0..127; the parity of the sum
         * picks a branch.
         */
        private var stateA = 0
        private var stateB = 1
        /**
         * The same kind of modulo-128 counters, but advanced only by intercept. They pick which
         * locale entry is read and whether some paths continue.
         */
        private var indexA = 0
        private var indexB = 1

        /**
         * Source characters for decodeString; each output character reads one entry, found from
         * the offset argument and the character's index.
         */
        private var charTable: CharArray = CharArray(0)
        /**
         * Passed unchanged to the mixing helper for every decoded character, so all decodeString
         * results depend on it.
         */
        private var seed: Long = -8994586221759802608L
        /**
         * Raw key words for decryptBlocks. Each word is passed through a cached helper before use;
         * when this is null, both conversion loops are skipped.
         */
        private var keyWords: IntArray? = IntArray(0)

        /**
         * Exposed as a static method so Java callers can reset the byte table. The class
         * initializer calls it before anything else.
         */
        @JvmStatic
        fun initTables() {
            byteTable = byteArrayOf()
            tableOffset = 112
        }

        // Methods are resolved once and cached in ReflectionCache.getString under the given key
        private fun invokeCached(key: Int, args: Array<Any?>, lookup: () -> Method): Any? {
            // Reflection wraps a helper's exception in InvocationTargetException. Rethrowing the
            // cause lets callers see the helper's own exception rather than the wrapper.
            try {
                val cache = ReflectionCache.getString
                // The lookup lambda runs only on a cache miss, so each key's class and method
                // resolution happens once. Later calls reuse the stored Method.
                var method = cache[key]
                if (method == null) {
                    method = lookup()
                    cache[key] = method
                }
                // A null receiver is passed, so every cached target must be a static method whose
                // parameters match args.
                return (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        /**
         * Builds a one-character method name through decodeBytes. With the first two arguments
         * fixed at zero, only third selects the character.
         */
        private fun methodName(third: Short): String {
            val zero: Byte = 0
            val name = arrayOfNulls<Any>(1)
            decodeBytes(zero, zero.toInt(), third, name)
            return name[0] as String
        }

        /**
         * Thin wrapper around decodeString that returns the text interned, so repeated header
         * names share one String instance.
         */
        private fun decoded(key: Char, length: Int, offset: Int): String {
            val out = arrayOfNulls<Any>(1)
            decodeString(key, length, offset, out)
            return (out[0] as String).intern()
        }

        /**
         * Thin wrapper around decryptBlocks with the same interning as decoded.
         */
        private fun decrypted(blocks: IntArray, count: Int): String {
            val out = arrayOfNulls<Any>(1)
            decryptBlocks(blocks, count, out)
            return (out[0] as String).intern()
        }

        /**
         * Works in two passes over length positions. The first stores a long per position, mixed
         * from a table character, its position, seed and key. The second narrows each long to a
         * character. counter is an IntHolder because helper 890162517 advances it in place;
         * neither loop increments it directly.
         */
        private fun decodeString(key: Char, length: Int, offset: Int, result: Array<Any?>) {
            val counter = IntHolder()
            val values = LongArray(length)
            counter.value = 0
            // Leaves only through the return or throw below; progress relies entirely on the
            // helper moving counter.value.
            while (true) {
                val index = counter.value
                // When the first pass reaches length, the counter is reset so the second pass
                // starts again at position 0.
                if (index >= length) {
                    val chars = CharArray(length)
                    counter.value = 0
                    while (true) {
                        val position = counter.value
                        if (position >= length) {
                            val decodedText = String(chars)
                            // The parity of stateA + 89 decides whether the text is stored in
                            // result[0]. Only the odd case stores it.
                            val state = stateA + 89
                            stateB = state % 128
                            if (state % 2 != 0) {
                                result[0] = decodedText
                                return
                            }
                            throw NullPointerException()
                        }
                        stateA = (stateB + 37) % 128
                        // toInt().toChar() keeps only the low 16 bits of the mixed long as the
                        // character code.
                        chars[position] = values[position].toInt().toChar()
                        // Moves counter on to the next position through the cached helper; it
                        // receives the holder twice.
                        invokeCached(890162517, arrayOf<Any?>(counter, counter)) {
                            val owner = ReflectionCache.setMediaSet(
                                (Color.alpha(0) + 22860).toChar(),
                                1682 - ((android.os.Process.getThreadPriority(0) + 20) shr 6),
                                (ViewConfiguration.getJumpTapTimeout() shr 16) + 35
                            ) as Class<*>
                            owner.getMethod(methodName(1), Any::class.java, Any::class.java)
                        }
                    }
                }
                // The parity of stateB + 29 picks how the table index is formed. Example: with the
                // initial stateB of 1 the sum is 30, which is even, so the else branch reads
                // charTable[offset + index].
                val state = stateB + 29
                stateA = state % 128
                if (state % 2 != 0) {
                    val tableChar = charTable[offset ushr index]
                    // The table character's code is first turned into a long by helper 886793594.
                    // The result feeds the four-argument mix below.
                    val mixed = invokeCached(886793594, arrayOf<Any?>(tableChar.code)) {
                        (ReflectionCache.setMediaSet(
                            View.resolveSize(0, 0).toChar(),
                            32 - MotionEvent.axisFromString(""),
                            TextUtils.indexOf("", "") + 34
                        ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                    } as Long
                    val position = counter.value.toLong()
                    val currentSeed = seed
                    // Combines the converted character, its position, seed and key into the long
                    // stored for this position.
                    values[index] = invokeCached(-83422514, arrayOf<Any?>(mixed, position, currentSeed, key.code)) {
                        val owner = ReflectionCache.setMediaSet(
                            (View.combineMeasuredStates(0, 0) + 49408).toChar(),
                            1500 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                            38 - (KeyEvent.getMaxKeyCode() shr 16)
                        ) as Class<*>
                        val name = methodName(0)
                        val longType = Long::class.javaPrimitiveType
                        owner.getMethod(name, longType, longType, longType, Int::class.javaPrimitiveType)
                    } as Long
                    invokeCached(890162517, arrayOf<Any?>(counter, counter)) {
                        val ownerKey = (KeyEvent.getModifierMetaStateMask().toByte() + 22861).toChar()
                        val ownerIndex = Color.alpha(0) + 1682
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        val owner = ReflectionCache.setMediaSet(
                            ownerKey,
                            ownerIndex,
                            threadTime.compareTo(-1L) + 34
                        ) as Class<*>
                        owner.getMethod(methodName(1), Any::class.java, Any::class.java)
                    }
                } else {
                    // Same pipeline as the odd branch, but this branch indexes the table at offset
                    // + index.
                    val tableChar = charTable[offset + index]
                    val mixed = invokeCached(886793594, arrayOf<Any?>(tableChar.code)) {
                        (ReflectionCache.setMediaSet(
                            View.resolveSizeAndState(0, 0, 0).toChar(),
                            33 - View.combineMeasuredStates(0, 0),
                            33 - KeyEvent.getModifierMetaStateMask().toByte()
                        ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                    } as Long
                    val position = counter.value.toLong()
                    val currentSeed = seed
                    values[index] = invokeCached(-83422514, arrayOf<Any?>(mixed, position, currentSeed, key.code)) {
                        val owner = ReflectionCache.setMediaSet(
                            (Gravity.getAbsoluteGravity(0, 0) + 49408).toChar(),
                            1500 - ((android.os.Process.getThreadPriority(0) + 20) shr 6),
                            -16777178 - Color.rgb(0, 0, 0)
                        ) as Class<*>
                        val name = methodName(0)
                        val longType = Long::class.javaPrimitiveType
                        owner.getMethod(name, longType, longType, longType, Int::class.javaPrimitiveType)
                    } as Long
                    invokeCached(890162517, arrayOf<Any?>(counter, counter)) {
                        val owner = ReflectionCache.setMediaSet(
                            (22860 - View.MeasureSpec.getMode(0)).toChar(),
                            (ViewConfiguration.getFadingEdgeLength() shr 16) + 1682,
                            (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 35
                        ) as Class<*>
                        owner.getMethod(methodName(1), Any::class.java, Any::class.java)
                    }
                }
            }
        }

        /**
         * Converts the key words twice: the first result fixes the schedule size and the second
         * supplies the round keys. It then decrypts blocks two ints at a time and writes four
         * characters per block into output, which holds blocks.size * 2 characters. Finally it
         * keeps the first count characters.
         */
        private fun decryptBlocks(blocks: IntArray, count: Int, result: Array<Any?>) {
            val cipher = FeistelState()
            val block = CharArray(4)
            val output = CharArray(blocks.size * 2)
            // Only the size of this converted schedule is used later, to size the keys array.
            var schedule = keyWords
            if (schedule != null) {
                // The counter update happens once per call that has key words, before the per-word
                // loop.
                stateA = (stateB + 25) % 128
                val source = schedule
                val size = source.size
                val converted = IntArray(size)
                var i = 0
                while (i < size) {
                    val state = stateA + 77
                    stateB = state % 128
                    if (state % 2 == 0) {
                        val word = source[i]
                        converted[i] = invokeCached(1923097960, arrayOf<Any?>(word)) {
                            (ReflectionCache.setMediaSet(
                                (36526 - ExpandableListView.getPackedPositionType(0L)).toChar(),
                                100 - ((android.os.Process.getThreadPriority(0) + 20) shr 6),
                                34 - (ViewConfiguration.getLongPressTimeout() shr 16)
                            ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                        } as Int
                        i = i ushr 1
                        continue
                    }
                    val word = source[i]
                    converted[i] = invokeCached(1923097960, arrayOf<Any?>(word)) {
                        (ReflectionCache.setMediaSet(
                            (36526 - (ViewConfiguration.getJumpTapTimeout() shr 16)).toChar(),
                            99 - TextUtils.lastIndexOf("", '0', 0),
                            34 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
                        ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                    } as Int
                    i++
                }
                schedule = converted
            }
            // The keys array is sized from the converted schedule, which has the same length as
            // keyWords.
            val size = schedule!!.size
            val keys = IntArray(size)
            // A second, independent conversion of keyWords; this result is the one copied into
            // keys.
            var keySource = keyWords
            if (keySource != null) {
                val source = keySource
                val length = source.size
                val converted = IntArray(length)
                var i = 0
                while (i < length) {
                    val state = stateB + 3
                    stateA = state % 128
                    if (state % 2 == 0) {
                        val word = source[i]
                        converted[i] = invokeCached(1923097960, arrayOf<Any?>(word)) {
                            val ownerKey = (36526 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)).toChar()
                            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                            (ReflectionCache.setMediaSet(
                                ownerKey,
                                101 - zoomControlsTimeout.compareTo(0L),
                                TextUtils.indexOf("", '0') + 35
                            ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                        } as Int
                        i++
                    } else {
                        val word = source[i]
                        converted[i] = invokeCached(1923097960, arrayOf<Any?>(word)) {
                            (ReflectionCache.setMediaSet(
                                (AndroidCharacter.getMirror('0').code + 36478).toChar(),
                                (android.os.Process.myTid() shr 22) + 100,
                                33 - TextUtils.indexOf("", '0', 0, 0)
                            ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                        } as Int
                        i = i shl 1
                    }
                }
                // Runs once after the second conversion loop, moving stateA again before the copy.
                stateA = (stateB + 5) % 128
                keySource = converted
            }
            // Copies exactly size words. This works because both conversions start from the same
            // keyWords array and so have equal lengths.
            System.arraycopy(keySource, 0, keys, 0, size)
            // The block loop is driven by cipher.position, starting at the first int. Helper
            // 963877930 advances it at the end of each block.
            cipher.position = 0
            while (true) {
                var index = cipher.position
                if (index >= blocks.size) {
                    break
                }
                // Each int is split into a high and a low 16-bit character. Example: 0x00410042
                // gives high 0x0041 and low 0x0042, and (high shl 16) + low rebuilds 0x00410042 as
                // the left half.
                val word = blocks[index]
                val high = (word shr 16).toChar()
                block[0] = high
                val low = word.toChar()
                block[1] = low
                // The second int of the pair supplies the right half. Blocks are therefore
                // consumed in pairs starting at cipher.position.
                val nextHigh = (blocks[index + 1] shr 16).toChar()
                block[2] = nextHigh
                index++
                val nextLow = blocks[index].toChar()
                block[3] = nextLow
                cipher.left = (high.code shl 16) + low.code
                cipher.right = (nextHigh.code shl 16) + nextLow.code
                // Called on the key array both before and after each block's rounds.
                FeistelState.swapKeys(keys)
                // 16 Feistel rounds over the two 32-bit halves
                for (round in 0 until 16) {
                    // Each round XORs the left half with that round's key, mixes it, and lets the
                    // cached helper combine it with the cipher state. The halves then shift: the
                    // old right half becomes left and the helper's result becomes right.
                    cipher.left = cipher.left xor keys[round]
                    val mixed = FeistelState.mix(cipher.left)
                    val next = invokeCached(1053420058, arrayOf<Any?>(cipher, mixed, cipher, cipher)) {
                        val owner = ReflectionCache.setMediaSet(
                            (ViewConfiguration.getLongPressTimeout() shr 16).toChar(),
                            ExpandableListView.getPackedPositionType(0L) + 771,
                            (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 52
                        ) as Class<*>
                        val zero: Byte = 0
                        owner.getMethod(
                            methodName((zero.toInt() or 9).toShort()),
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                    } as Int
                    cipher.left = cipher.right
                    cipher.right = next
                }
                val left = cipher.left
                val right = cipher.right
                // After 16 rounds the halves are XORed with keys[16] and keys[17] and swapped
                // back. The key array therefore needs at least 18 entries.
                val outRight = left xor keys[16]
                cipher.right = outRight
                val outLeft = right xor keys[17]
                cipher.left = outLeft
                // The output halves are split back into four 16-bit characters: left half first,
                // then right, each high part before its low part.
                block[0] = (outLeft ushr 16).toChar()
                block[1] = outLeft.toChar()
                block[2] = (outRight ushr 16).toChar()
                block[3] = outRight.toChar()
                FeistelState.swapKeys(keys)
                val position = cipher.position
                // Characters are placed at twice the block's int position. Example: the block at
                // position 2 fills output[4] through output[7].
                output[position * 2] = block[0]
                output[position * 2 + 1] = block[1]
                output[position * 2 + 2] = block[2]
                output[position * 2 + 3] = block[3]
                invokeCached(963877930, arrayOf<Any?>(cipher, cipher)) {
                    val ownerKey = (KeyEvent.getModifierMetaStateMask().toByte() + 1).toChar()
                    val complexValue = TypedValue.complexToFloat(0)
                    (ReflectionCache.setMediaSet(
                        ownerKey,
                        if (complexValue > 0.0f) 1 else if (complexValue == 0.0f) 0 else -1,
                        33 - Drawable.resolveOpacity(0, 0)
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                }
            }
            // Only the first count characters are returned; anything decrypted past count is
            // dropped.
            result[0] = String(output, 0, count)
        }

        /**
         * Produces a string of 1 - second * 3 characters. Each byte after the first adds the next
         * byteTable entry to the running value. The starting value is 101 - third * 4, plus the
         * start index when byteTable is null.
         */
        private fun decodeBytes(first: Byte, second: Int, third: Short, result: Array<Any?>) {
            // With second = 0, as every call in this class passes, length is 1, so only the
            // starting value is written.
            val length = 1 - second * 3
            // With first = 0 the index starts at 3. It is incremented before each table read, so
            // the first entry read would be byteTable[4].
            var index = 3 - first * 2
            val table = byteTable
            var value = 101 - third * 4
            val bytes = ByteArray(length)
            val last = length - 1
            var position = 0
            if (table == null) {
                value = index + value
            }
            while (true) {
                index++
                bytes[position] = value.toByte()
                // The loop ends once the last byte is written. For length 1 this happens on the
                // first pass, before any table read.
                if (position == last) {
                    // Each byte becomes one character with a zero high byte
                    result[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                position++
                value = table!![index] + value
            }
        }
    }

    /**
     * Gathers device names and the locale, then appends every header in a fixed order to a copy of
     * the request. addHeader appends rather than replaces, so names already on the request are
     * kept alongside the new ones.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        // The stored brand name is used only when it is non-empty and differs from the decoded
        // default string.
        val stored = DeviceInfoProvider.brandName()
        // The stored value is ignored when it is empty or equals the decoded default
        val usable = if (stored.length > 0) {
            stored != decoded(
                KeyEvent.keyCodeFromString("").toChar(),
                View.MeasureSpec.getSize(0) + 7,
                View.MeasureSpec.makeMeasureSpec(0, 0)
            )
        } else {
            false
        }
        // Fallback chain for the first value: the stored brand, then the dispatch result if
        // non-empty, then a decoded default.
        var firstValue: String? = if (usable) stored else null
        if (firstValue == null) {
            // Called with an empty argument array and integer selectors. The result is cast to
            // String, and an empty string counts as missing.
            firstValue = (DeviceInfoProvider.dispatch(
                arrayOfNulls<Any>(0),
                -433149495,
                433149496,
                System.currentTimeMillis().toInt()
            ) as String).takeIf { it.length > 0 }
            if (firstValue == null) {
                val key = (-1 - TextUtils.lastIndexOf("", '0', 0)).toChar()
                val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                firstValue = decoded(key, globalActionKeyTimeout.compareTo(0L) + 6, MotionEvent.axisFromString("") + 1)
            }
        }

        // The model name falls back to a decoded default when empty, so secondValue is never null
        // when the headers are built.
        var secondValue: String? = DeviceInfoProvider.modelName().takeIf { it.length > 0 }
        if (secondValue == null) {
            secondValue = decoded(
                (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar(),
                7 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                View.resolveSizeAndState(0, 0, 0)
            )
        }

        // The locale comes from the context's configuration. A null context, resources or
        // configuration leaves it null, which later gives an empty language header.
        val context = this.context
        val locale: Locale?
        if (context != null) {
            indexA = (indexB + 75) % 128
            val resources: Resources? = context.resources
            if (resources != null) {
                val configuration: Configuration? = resources.configuration
                if (configuration != null) {
                    indexB = (indexA + 107) % 128
                    val state = indexA + 7
                    indexB = state % 128
                    // The parity of indexA + 7 picks the second or the first entry of the
                    // configuration's LocaleList. That call needs API level 24 or higher.
                    locale = if (state % 2 == 0) {
                        configuration.locales.get(1)
                    } else {
                        configuration.locales.get(0)
                    }
                } else {
                    locale = null
                }
            } else {
                locale = null
            }
        } else {
            locale = null
        }

        // newBuilder starts from the incoming request, keeping its URL, method, body and existing
        // headers. Each step reassigns the builder it returns.
        var headers: Request.Builder = chain.request().newBuilder()

        val firstName = decrypted(intArrayOf(), 21 - TextUtils.lastIndexOf("", '0'))
        val quartSec = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        headers = headers.addHeader(
            firstName,
            decrypted(intArrayOf(), (if (quartSec > 0.0) 1 else if (quartSec == 0.0) 0 else -1) + 7)
        )

        // The platform's user-visible Android release string goes under a decoded header name.
        val threadTime = SystemClock.currentThreadTimeMillis()
        headers = headers.addHeader(
            decoded(
                (1 - threadTime.compareTo(-1L)).toChar(),
                Color.rgb(0, 0, 0) + 16777240,
                7 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
            ),
            Build.VERSION.RELEASE
        )

        // Both device values are sent together in one header, separated by a single space.
        headers = headers.addHeader(
            decrypted(intArrayOf(), (ViewConfiguration.getLongPressTimeout() shr 16) + 20),
            "$firstValue $secondValue"
        )

        val languageName = decrypted(intArrayOf(), 20 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24))
        val language: String?
        if (locale != null) {
            val state = indexA + 51
            indexB = state % 128
            if (state % 2 == 0) {
                locale.language
                throw NullPointerException()
            }
            // Reached only when indexA + 51 is odd; the language code of the chosen locale becomes
            // the header value.
            language = locale.language
        } else {
            language = null
        }
        // An unknown locale gives an empty value, so this header is present on every request that
        // reaches this line.
        headers = headers.addHeader(languageName, language ?: "")

        val complexValue = TypedValue.complexToFloat(0)
        val packageHeader = decrypted(
            intArrayOf(),
            (if (complexValue > 0.0f) 1 else if (complexValue == 0.0f) 0 else -1) + 21
        )
        // A null context gives an empty package name instead of skipping the header.
        var packageName: String? = context?.packageName
        if (packageName == null) {
            indexA = (indexB + 81) % 128
            packageName = ""
        }
        headers = headers.addHeader(packageHeader, packageName)

        // The header name and value here, and in the next three headers, are both decoded. They
        // depend only on the arguments and the shared companion state, not on the request.
        val seventhName = decoded(
            Color.blue(0).toChar(),
            18 - ((android.os.Process.getThreadPriority(0) + 20) shr 6),
            View.MeasureSpec.getSize(0) + 31
        )
        val threadTime2 = SystemClock.currentThreadTimeMillis()
        headers = headers.addHeader(
            seventhName,
            decoded(
                (1 - threadTime2.compareTo(-1L)).toChar(),
                8 - TextUtils.indexOf("", "", 0, 0),
                48 - KeyEvent.getModifierMetaStateMask().toByte()
            )
        )

        headers = headers.addHeader(
            decoded(
                (18475 - KeyEvent.normalizeMetaState(0)).toChar(),
                TextUtils.indexOf("", '0', 0, 0) + 17,
                56 - android.os.Process.getGidForName("")
            ),
            decoded(
                TextUtils.getTrimmedLength("").toChar(),
                TextUtils.indexOf("", "", 0, 0) + 9,
                Gravity.getAbsoluteGravity(0, 0) + 73
            )
        )

        headers = headers.addHeader(
            decrypted(intArrayOf(), 20 - Color.blue(0)),
            decoded(
                (android.os.Process.getGidForName("") + 1).toChar(),
                View.MeasureSpec.getSize(0) + 8,
                KeyEvent.getDeadChar(0, 0) + 49
            )
        )

        val tenthName = decrypted(intArrayOf(), 22 - View.getDefaultSize(0, 0))
        val tenthKey = (ExpandableListView.getPackedPositionChild(0L) + 1).toChar()
        val tenthLength = TextUtils.getCapsMode("", 0, 0) + 8
        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        headers = headers.addHeader(
            tenthName,
            decoded(tenthKey, tenthLength, 50 - elapsedRealtimeNanos.compareTo(0L))
        )

        headers = headers.addHeader(
            decrypted(intArrayOf(), View.getDefaultSize(0, 0) + 20),
            decoded(
                (KeyEvent.getMaxKeyCode() shr 16).toChar(),
                (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 9,
                73 - (ViewConfiguration.getEdgeSlop() shr 16)
            )
        )

        val secondPackageKey = (13123 - ExpandableListView.getPackedPositionChild(0L)).toChar()
        val secondPackageLength = 24 - ExpandableListView.getPackedPositionGroup(0L)
        val complexValue2 = TypedValue.complexToFloat(0)
        val secondPackageHeader = decoded(
            secondPackageKey,
            secondPackageLength,
            (if (complexValue2 > 0.0f) 1 else if (complexValue2 == 0.0f) 0 else -1) + 82
        )
        // A second package-name header uses a different decoded name. A null context yields an
        // empty value only when indexB + 49 is even.
        var secondPackageName: String? = context?.packageName
        if (secondPackageName == null) {
            val state = indexB + 49
            indexA = state % 128
            if (state % 2 != 0) {
                throw NullPointerException()
            }
            secondPackageName = ""
        }
        headers = headers.addHeader(secondPackageHeader, secondPackageName)

        val uuidHeader = decoded(
            (-1 - TextUtils.lastIndexOf("", '0')).toChar(),
            TextUtils.indexOf("", "", 0, 0) + 14,
            106 - KeyEvent.getDeadChar(0, 0)
        )
        // A new random UUID is generated for every call, so each request carries a distinct value.
        // The rebuilt request then goes to chain.proceed.
        return chain.proceed(headers.addHeader(uuidHeader, UUID.randomUUID().toString()).build())
    }
}

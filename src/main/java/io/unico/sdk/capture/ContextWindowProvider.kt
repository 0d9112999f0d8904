/*
 * Supplies a ContextHolder that wraps the Context registered with DependencyLocator. Calling the
 * provider goes through attachedWindow, which returns that holder or throws NotImplementedError
 * whose message joins the type name with text from decodeString. The companion init fills the
 * tables, sets the four key chars and creates the shared instance, in that order, before any
 * decode helper runs. decodeString takes its input two chars at a time through 16 rounds. Each
 * round calls a method found by reflection, and another reflected call moves a DecodeCursor on;
 * the methods are cached in ReflectionCache.methodCache, and decodeName builds their names from
 * encodedBytes.
 */
package io.unico.sdk.capture

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.ExpandableListView
import java.lang.reflect.Method
import io.unico.sdk.capture.ServiceLocator as DependencyLocator

/**
 * Implementing Function0 lets an instance be passed wherever a no-argument supplier of
 * ContextHolder is expected.
 */
internal class ContextWindowProvider : Function0<ContextHolder> {
    override operator fun invoke(): ContextHolder {
        // The alt counters are advanced modulo 128 before and after the lookup and have no effect
        // on the returned holder.
        val next = altStateB + 61
        altStateA = next % 128
        val window = attachedWindow()
        val after = altStateB + 27
        altStateA = after % 128
        return window
    }

    /**
     * Returns a holder only when the locator yields a non-null object; otherwise it builds a
     * message and throws instead of returning.
     */
    fun attachedWindow(): ContextHolder {
        val obj = DependencyLocator.resolve(Context::class)
        if (obj != null) {
            // A non-null object that is not a Context fails this cast with ClassCastException.
            val context = obj as Context
            return ContextHolder(context)
        }
        val simpleName = Context::class.simpleName
        // For any pid below 4194304 the shift yields 0, so length is 28.
        val length = 28 - (android.os.Process.myPid() shr 22)
        val buffer = arrayOfNulls<Any>(1)
        // decodeString hands back its text through buffer[0], which is read and interned for the
        // message.
        decodeString("", length, buffer)
        throw NotImplementedError(simpleName + (buffer[0] as String).intern())
    }

    companion object {
        /**
         * The key chars start as NUL and get their values from setKeys during init; decodeString
         * reads them in every round.
         */
        private var keyA = '\u0000'
        private var keyB = '\u0000'
        private var keyC = '\u0000'
        private var keyD = '\u0000'

        // 0xe78a2d4df26233dc as a signed long
        private const val KEY_MASK = -0x1875d2b20d9dcc24L

        /**
         * Assigned once in the init block, after the tables and keys are ready.
         */
        public val instance: ContextWindowProvider

        /**
         * Byte table that decodeName subtracts from its running value; set by initTables.
         */
        private var encodedBytes: ByteArray? = null
        private var byteMask: Int = 0

        /**
         * stateA/stateB are touched by decodeString and altStateA/altStateB by invoke and init;
         * every write is taken modulo 128, so the values stay in 0..127.
         */
        private var stateA = 0
        private var stateB = 1
        private var altStateA = 0
        private var altStateB = 1

        init {

            // Tables and keys are set before the instance exists, so nothing can decode with empty
            // keys.
            initTables()

            setKeys()

            instance = ContextWindowProvider()

            // With altStateA still 0, _altState is 3 and altStateB becomes 3.
            val _altState = altStateA + 3
            altStateB = _altState % 128

            if (_altState % 2 == 0) {
                92 / 0
            }
        }

        @JvmStatic
        fun initTables() {

            encodedBytes = byteArrayOf()
            byteMask = 255
        }

        @JvmStatic
        fun setKeys() {
            // Fixed key values; the order of these assignments does not matter.
            keyC = '\ud171'
            keyB = '\u6794'
            keyD = '\u7498'
            keyA = '\uf61f'
        }

        /**
         * Builds a name of nameLength*3+1 bytes: the first byte is 119 - offset*2, and each later
         * byte is the previous value minus encodedBytes[pos], reading from pos = startIndex*2+4.
         * For example, nameLength 1 gives 4 bytes.
         */
        private fun decodeName(nameLength: Short, startIndex: Byte, offset: Short, buffer: Array<Any?>) {
            var accumulated = 119 - offset * 2
            val resultBuffer = ByteArray(nameLength * 3 + 1)
            val baseArr = encodedBytes
            var pos = startIndex * 2 + 4
            val endIndex = resultBuffer.size - 1
            var resultIndex = 0

            // With no table, accumulated is reduced by pos and pos moves on by one before the
            // loop.
            if (baseArr == null) {
                val nextPos = pos + 1
                accumulated = -pos + accumulated
                pos = nextPos
            }

            while (true) {
                resultBuffer[resultIndex] = accumulated.toByte()

                // The check comes after the write, so the last slot is filled without reading
                // another table byte; with nameLength 0 the loop writes once and reads nothing.
                if (resultIndex == endIndex) break

                resultIndex += 1
                accumulated = -baseArr!![pos++] + accumulated
            }

            // Masking with 0xFF maps negative bytes to 128..255 instead of sign-extending them.
            val charArray = CharArray(resultBuffer.size) { i ->
                val b = resultBuffer[i]
                (b.toInt() and 0xFF).toChar()
            }

            val name = String(charArray)
            buffer[0] = name
        }

        @JvmStatic
        private fun decodeString(encoded: String?, length: Int, outputBuffer: Array<Any?>) {
            val dataStr: CharArray?
            if (encoded != null) {
                dataStr = encoded.toCharArray()
                val next = stateB + 39
                stateA = next % 128
            } else {
                dataStr = null
            }
            // The cursor position is moved only by the reflected call at the end of each pair, not
            // by this loop.
            val cursor = DecodeCursor()
            val decodedBuffer = CharArray(dataStr!!.size)
            cursor.position = 0
            val str = CharArray(2)
            val intType = Int::class.java

            // Each pair of chars runs through 16 rounds; the round function is looked up reflectively and cached
            while (cursor.position < dataStr.size) {
                val next = stateB + 121
                stateA = next % 128
                var i = cursor.position
                str[0] = dataStr[i]
                i++
                str[1] = dataStr[i]
                var hash = 58224

                for (j in 0 until 16) {
                    val temp0 = str[1]
                    val temp1 = str[0]

                    // Mixes the first char with hash and with a key taken from keyD XOR KEY_MASK,
                    // truncated to its low 16 bits as a Char.
                    val scrambledA = (temp1.code + hash) xor
                            ((temp1.code shl 4) + (keyD.code.toLong() xor KEY_MASK).toInt().toChar().code)
                    val scrambledB = temp1.code ushr 5

                    // The round method is looked up once under its cache key and reused in all
                    // later rounds and pairs.
                    val mathResult: Char = try {
                        val args = arrayOf<Any?>(temp0.code, scrambledA, scrambledB, keyA.code)
                        val cache = ReflectionCache.methodCache
                        var method = cache[168141071]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                Drawable.resolveOpacity(0, 0) + 2626,
                                (android.os.Process.myTid() shr 22).toChar(),
                                (android.os.Process.getThreadPriority(0) + 20 shr 6) + 44
                            ) as Class<*>
                            val nameBuffer = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, nameBuffer)
                            method = owner.getMethod(nameBuffer[0] as String, intType, intType, intType, intType)
                            cache[168141071] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Unwraps the reflection wrapper so the invoked method's own exception
                        // propagates; with no cause, the original is rethrown.
                        throw e.cause ?: e
                    }

                    // str[1] is replaced before scrambledC is computed, so the second half of the
                    // round uses the new value.
                    str[1] = mathResult

                    val scrambledC = (mathResult.code + hash) xor
                            ((mathResult.code shl 4) + (keyC.code.toLong() xor KEY_MASK).toInt().toChar().code)
                    val scrambledD = mathResult.code ushr 5

                    val mullResult: Char = try {
                        val args = arrayOf<Any?>(str[0].code, scrambledC, scrambledD, keyB.code)
                        val cache = ReflectionCache.methodCache
                        // This uses the same cache key as the first lookup, so the method is
                        // normally cached already and the loading branch is skipped.
                        var method = cache[168141071]
                        if (method == null) {
                            val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                            val classIndex = 2625 -
                                    (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1)
                            val classKey = (KeyEvent.getMaxKeyCode() shr 16).toChar()
                            val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                            val owner = ReflectionCache.loadClass(
                                classIndex,
                                classKey,
                                45 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1)
                            ) as Class<*>
                            val nameBuffer = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, nameBuffer)
                            method = owner.getMethod(nameBuffer[0] as String, intType, intType, intType, intType)
                            cache[168141071] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }

                    str[0] = mullResult

                    // hash changes on every round, so each of the 16 rounds mixes with a different
                    // offset.
                    hash -= 40503
                }

                // The pair is stored at the current position before the reflected call moves the
                // cursor.
                val position = cursor.position
                decodedBuffer[position] = str[0]
                decodedBuffer[position + 1] = str[1]

                // Advances the cursor to the next pair
                try {
                    // The cursor is passed as both arguments to the advancing method.
                    val args = arrayOf<Any?>(cursor, cursor)
                    val cache = ReflectionCache.methodCache
                    var method = cache[556649694]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            TextUtils.indexOf("", '0', 0) + 546,
                            (android.os.Process.myTid() shr 22).toChar(),
                            53 - View.MeasureSpec.makeMeasureSpec(0, 0)
                        ) as Class<*>
                        val nameBuffer = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 1, nameBuffer)
                        method = owner.getMethod(nameBuffer[0] as String, Any::class.java, Any::class.java)
                        cache[556649694] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            val result = String(decodedBuffer, 0, length)
            val next = stateB + 89
            stateA = next % 128
            if (next % 2 != 0) {
                throw NullPointerException()
            }
            outputBuffer[0] = result
        }
    }
}

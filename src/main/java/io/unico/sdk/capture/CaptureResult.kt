/*
 * Models the outcome of a capture as a sealed hierarchy with three cases: Success holding a value,
 * Error holding an integer code, and Failure holding a CaptureError. Success and Failure override
 * equals and hashCode by their payload. Their toString builds a text prefix through a private
 * decoding routine in the class's companion. That routine resolves helper methods by reflection
 * through ReflectionCache (also imported as ReflectionRegistry) and keeps them in methodCache
 * under integer keys. Both companions hold small counters that most members advance modulo 128,
 * and in a few places their parity decides whether a method returns or throws; decoded results
 * come back through one-element out arrays.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.view.Gravity
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.ReflectionCache as ReflectionRegistry

/**
 * Covariant in T, so a Success<String> can stand where a CaptureResult<Any> is expected. Error
 * extends CaptureResult<Nothing> and so fits a CaptureResult of any T.
 */
sealed class CaptureResult<out T> {
    /**
     * rawValue is private and reached only through value, so every read by callers passes through
     * the counter updates in the getter.
     */
    class Success<out T>(private val rawValue: T) : CaptureResult<T>() {
        val value: T
            get() {
                // slotA is read once, so both writes to slotB come from the same base. With slotA
                // at 0, slotB becomes 95 and then 17. The value returned is rawValue unchanged.
                val current = slotA
                slotB = (current + 95) % 128
                val result = rawValue
                slotB = (current + 17) % 128
                return result
            }

        override fun toString(): String {
            // A zero argument converts to 0.0 degrees, so the sign test gives 0 and
            // keyIntentionally is 1. A positive result would give 0 and a negative one 2.
            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
            val keyIntentionally = 1 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)
            val destination = arrayOfNulls<Any>(1)
            // The decoded text comes back in destination[0]. The empty seed still yields an empty
            // char array rather than null, so decodeString takes its non-null seed branch.
            decodeString("", keyIntentionally, destination)
            // The decoded prefix is interned and joined with rawValue's string form. A null
            // rawValue appears as the text null.
            val text = (destination[0] as String).intern() + rawValue + ""
            // With slotA at 0 the counter is 49, which is odd, so the text is returned. An even
            // counter throws ArithmeticException instead.
            val counter = slotA + 49
            slotB = counter % 128
            if (counter % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            return text
        }

        /**
         * Consistent with equals, which compares rawValue with ==. A null payload hashes to 0;
         * otherwise the payload's own hashCode is used.
         */
        override fun hashCode(): Int {
            var counter = (slotA + 95) % 128
            slotB = counter
            if (rawValue == null) {
                // Only the null branch writes slotA back; the non-null branch leaves slotA as it
                // was.
                counter++
                slotA = counter % 128
                return 0
            }
            return rawValue.hashCode()
        }

        /**
         * Two Success objects are equal when their payloads are equal by ==, which calls the
         * payload's equals. The type argument is erased, so a Success<Int> and a Success<Any> with
         * equal payloads compare equal.
         */
        override fun equals(other: Any?): Boolean {
            val current = slotA
            val counter = (current + 93) % 128
            slotB = counter
            if (this === other) {
                slotA = (counter + 33) % 128
                return true
            }
            if (other is Success<*>) {
                if (rawValue != other.rawValue) {
                    return false
                }
                // This parity check runs only after the payloads match. With slotA at 0 the sum is
                // 57, which is odd, so true is returned; an even sum throws ArithmeticException.
                val check = slotA + 57
                slotB = check % 128
                if (check % 2 == 0) {
                    throw ArithmeticException("/ by zero")
                }
                return true
            }
            // Reached for null and for any object that is not a Success. With slotA at 0, fallback
            // is 97, which is odd, so false is returned. An even fallback throws
            // NullPointerException.
            slotB = (current + 125) % 128
            val fallback = current + 97
            slotB = fallback % 128
            if (fallback % 2 != 0) {
                return false
            }
            throw NullPointerException()
        }

        /**
         * This state is shared by every Success instance. The fields are plain vars with no
         * synchronization, so calls on several threads interleave their counter updates.
         */
        companion object {
            /**
             * Source for decodeBytes. An empty array is not null, so decodeBytes takes its
             * non-null path and would read this array for every byte after the first.
             */
            private var encodedBytes: ByteArray? = byteArrayOf()
            private var decodeSeed: Int = 49
            private var stateA: Int = 0
            private var stateB: Int = 1
            private var slotA: Int = 0
            private var slotB: Int = 1
            /**
             * Masked with a 64-bit constant before being handed to DecodeState.decode, and also
             * passed unmasked to every per-character transform in decodeString.
             */
            private var seedKey: Long = -7588921309508269916L

            // Decodes an encoded string, running each character through reflectively resolved cipher steps.
            private fun decodeString(seed: String?, keyIntentionally: Int, destination: Array<Any?>) {
                // stateA and stateB are advanced here and on each loop pass. They feed only the
                // parity checks, not the decoded characters.
                var counter = (stateB + 5) % 128
                stateA = counter
                val seedChars: CharArray?
                if (seed != null) {
                    counter += 33
                    stateB = counter % 128
                    seedChars = seed.toCharArray()
                    // Reached only for a non-null seed. With stateB at 1 the counter is 6 plus 33,
                    // which is 39 and odd, so decoding goes on; an even value throws before any
                    // work is done.
                    if (counter % 2 == 0) {
                        throw ArithmeticException("/ by zero")
                    }
                } else {
                    seedChars = null
                }
                // ctx is handed to the reflective helpers. Its offset field mirrors the output
                // offset passed to the per-character transform.
                val ctx = DecodeState()
                // The xor removes the constant mask from seedKey before the 64-bit key reaches
                // DecodeState.decode, which returns the working character buffer.
                val decodedChars = DecodeState.decode(seedKey xor 0x9e339bfded3e5b77uL.toLong(), seedChars, keyIntentionally)
                // The first four characters of the buffer are not part of the output. They act as
                // a repeating key, so decoding starts at index 4.
                ctx.index = 4
                while (true) {
                    // ctx.index is read again on each pass, and this method never increments it.
                    // The loop therefore advances only through the reflective step call at the end
                    // of each pass.
                    val position = ctx.index
                    if (position >= decodedChars.size) {
                        // The output is everything from index 4 onward, so a buffer of n
                        // characters yields n minus 4 characters.
                        val text = String(decodedChars, 4, decodedChars.size - 4)
                        // With stateA at 6 from the entry update, check is 15, which is odd, so
                        // the text is stored. An even check throws NullPointerException.
                        val check = stateA + 9
                        stateB = check % 128
                        if (check % 2 != 0) {
                            destination[0] = text
                            return
                        }
                        throw NullPointerException()
                    }
                    stateA = (stateB + 9) % 128
                    val offset = position - 4
                    ctx.offset = offset
                    // Each character is xored with key character position % 4 before the
                    // reflective transform; for example, position 9 uses key character 1. The
                    // transform also receives the zero-based output offset and seedKey.
                    val keyByte = (decodedChars[position].code xor decodedChars[position % 4].code).toLong()
                    val key = seedKey
                    try {
                        val cache = ReflectionCache.methodCache
                        // Resolved methods are cached by integer key, so class loading and name
                        // building happen only on the first call that needs them.
                        var charMethod = cache[1091062713]
                        if (charMethod == null) {
                            val owner = ReflectionCache.loadClass(
                                View.MeasureSpec.getMode(0) + 3162,
                                (ViewConfiguration.getPressedStateDuration() shr 16).toChar(),
                                37 - ExpandableListView.getPackedPositionGroup(0L)
                            ) as Class<*>
                            val zero: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            // The method name is built by decodeBytes rather than written out. It
                            // is then looked up with three primitive long parameters to match the
                            // invoke call below.
                            decodeBytes(zero.toInt(), zero, zero.toShort(), name)
                            val longType = Long::class.javaPrimitiveType
                            charMethod = owner.getMethod(name[0] as String, longType, longType, longType)
                            cache[1091062713] = charMethod
                        }
                        // invoke boxes its arguments. The object it returns must be a Character,
                        // or the cast throws ClassCastException.
                        decodedChars[position] = (charMethod as Method).invoke(null, keyByte, offset.toLong(), key) as Char
                        var stepMethod = cache[27327316]
                        if (stepMethod == null) {
                            stepMethod = (ReflectionCache.loadClass(
                                3353 - TextUtils.indexOf("", '0'),
                                (-1 - ImageFormat.getBitsPerPixel(0)).toChar(),
                                ImageFormat.getBitsPerPixel(0) + 55
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache[27327316] = stepMethod
                        }
                        (stepMethod as Method).invoke(null, ctx, ctx)
                    } catch (e: Throwable) {
                        // Reflection wraps exceptions thrown by the target in
                        // InvocationTargetException, so rethrowing the cause surfaces the original
                        // exception. Lookup errors, which have no cause, are rethrown as they are.
                        throw e.cause ?: e
                    }
                }
            }

            /**
             * Builds a byte string whose first byte is 106 minus 4 times offset. Each later byte
             * is the previous one minus the next encodedBytes entry, starting at index 4 minus 4
             * times kotlinStringLength. The size is 1 minus twice
             * secondIterationInitializationVector, so -2 gives 5 bytes. A size of 1 writes the
             * first byte and returns without reading encodedBytes.
             */
            private fun decodeBytes(offset: Int, kotlinStringLength: Byte, secondIterationInitializationVector: Short, destination: Array<Any?>) {
                var index = 4 - kotlinStringLength * 4
                val source = encodedBytes
                var value = 106 - offset * 4
                val size = 1 - secondIterationInitializationVector * 2
                val secondKotlinStringBytes = ByteArray(size)
                val last = size - 1
                // When encodedBytes is null, the start index is bumped and the first value is
                // recomputed from the last position. Any later read would hit the !! dereference,
                // so a null source supports only one-byte results.
                if (source == null) {
                    index++
                    value = -value + last
                }
                var idx = 0
                while (true) {
                    secondKotlinStringBytes[idx] = value.toByte()
                    if (idx == last) {
                        // Each byte is masked with 255, so it maps to a char in 0..255 rather than
                        // a negative value.
                        destination[0] = String(CharArray(secondKotlinStringBytes.size) { (secondKotlinStringBytes[it].toInt() and 255).toChar() })
                        return
                    }
                    idx++
                    val next = source!![index]
                    index++
                    value = -next + value
                }
            }

            /**
             * Property initializers and this block run in textual order when the companion loads,
             * so these assignments repeat the values already declared. keyBytes and words,
             * declared below, are initialized after this block.
             */
            init {
                Companion.decodeSeed = 49
                Companion.stateA = 0
                Companion.slotA = 0
                Companion.slotB = 1
                Companion.seedKey = -7588921309508269916L
                Companion.stateB = 1
            }
        
            private var keyBytes: ByteArray? = byteArrayOf()
            private var words: IntArray? = intArrayOf()

            // Decodes the packed words of data into a string of the given length, stored in out[0].
            @JvmStatic
            private fun decode(data: IntArray, length: Int, out: Array<Any?>) {
                val state = BlockState()
                val block = CharArray(4)
                val chars = CharArray(data.size * 2)
                // words goes through the same reflective int-to-int transform twice. The first
                // mapped copy supplies only keyCount; the second supplies the values copied into
                // roundKeys. The words array itself is left unchanged.
                var firstKeys = words
                if (firstKeys != null) {
                    val source: IntArray = firstKeys
                    val mapped = IntArray(source.size)
                    for (i in source.indices) {
                        val key = source[i]
                        mapped[i] = try {
                            var method = ReflectionRegistry.methodCache[-420434226]
                            if (method == null) {
                                val threadTime = SystemClock.currentThreadTimeMillis()
                                val type = ReflectionRegistry.resolveClass(
                                    3000 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1),
                                    ((ViewConfiguration.getScrollBarSize() shr 8) + 59855).toChar(),
                                    TextUtils.lastIndexOf("", '0') + 46
                                ) as Class<*>
                                // The name seed is keyBytes[1] plus 1, so keyBytes must hold at
                                // least two entries when this branch runs.
                                val nameSeed = (keyBytes!![1] + 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeName(nameSeed.toInt(), nameSeed.toInt(), nameSeed.toShort(), name)
                                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                ReflectionRegistry.methodCache[-420434226] = method
                            }
                            (method as Method).invoke(null, key) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    firstKeys = mapped
                }
                // keyCount bounds the copy from the second mapped array. Both arrays come from
                // words, so their lengths match.
                val keyCount = firstKeys!!.size
                val roundKeys = IntArray(keyCount)
                var secondKeys = words
                if (secondKeys != null) {
                    val source: IntArray = secondKeys
                    val mapped = IntArray(source.size)
                    for (i in source.indices) {
                        val key = source[i]
                        mapped[i] = try {
                            var method = ReflectionRegistry.methodCache[-420434226]
                            if (method == null) {
                                val maxVolume = AudioTrack.getMaxVolume()
                                val type = ReflectionRegistry.resolveClass(
                                    Color.green(0) + 2999,
                                    (59855 - TextUtils.indexOf("", "", 0, 0)).toChar(),
                                    (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 44
                                ) as Class<*>
                                val nameSeed = (keyBytes!![1] + 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeName(nameSeed.toInt(), nameSeed.toInt(), nameSeed.toShort(), name)
                                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                ReflectionRegistry.methodCache[-420434226] = method
                            }
                            (method as Method).invoke(null, key) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    secondKeys = mapped
                }
                // The copy fills roundKeys completely, so roundKeys holds the transformed words in
                // their original order.
                System.arraycopy(secondKeys!!, 0, roundKeys, 0, keyCount)
                state.index = 0
                while (state.index < data.size) {
                    var position = state.index
                    // Data is read as 64-bit blocks of two 32-bit words. Each word is split into
                    // its high and low 16-bit halves; for example, 0x00410042 becomes the chars
                    // 0x0041 and 0x0042.
                    val word = data[position]
                    block[0] = (word shr 16).toChar()
                    block[1] = word.toChar()
                    block[2] = (data[position + 1] shr 16).toChar()
                    position++
                    block[3] = data[position].toChar()
                    // Rebuilding from the four chars restores the two words exactly, so left
                    // equals data[position] and right equals the next word.
                    state.left = (block[0].code shl 16) + block[1].code
                    state.right = (block[2].code shl 16) + block[3].code
                    // flipKeys is called on the same array before the rounds and again after the
                    // block, so every block is processed with the same sequence of array states.
                    BlockState.flipKeys(roundKeys)
                    var round = 0
                    // Sixteen Feistel rounds: left is xored with the round key and mixed by
                    // roundValue and the reflective call, then the halves swap so the result
                    // becomes the new right. roundKeys must hold at least 18 entries, because
                    // indices 16 and 17 are used after the loop.
                    while (round < 16) {
                        state.left = state.left xor roundKeys[round]
                        val mixed = BlockState.roundValue(state.left)
                        val result = try {
                            var method = ReflectionRegistry.methodCache[-1131739624]
                            if (method == null) {
                                val uptime = SystemClock.uptimeMillis()
                                method = (ReflectionRegistry.resolveClass(
                                    143 - (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1),
                                    (android.os.Process.myPid() shr 22).toChar(),
                                    TextUtils.getOffsetBefore("", 0) + 44
                                ) as Class<*>).getMethod(
                                    "",
                                    Any::class.java,
                                    Int::class.javaPrimitiveType,
                                    Any::class.java,
                                    Any::class.java
                                )
                                ReflectionRegistry.methodCache[-1131739624] = method
                            }
                            (method as Method).invoke(null, state, mixed, state, state) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        state.left = state.right
                        state.right = result
                        round++
                    }
                    // After the rounds, the halves are swapped back and xored with the last two
                    // keys. The new right is left xor key 16, and the new left is right xor key
                    // 17.
                    val left = state.left
                    val right = state.right
                    val newRight = left xor roundKeys[16]
                    state.right = newRight
                    val newLeft = right xor roundKeys[17]
                    state.left = newLeft
                    // ushr takes the high half without sign extension. The chars keep only the low
                    // 16 bits in either case.
                    block[0] = (newLeft ushr 16).toChar()
                    block[1] = newLeft.toChar()
                    block[2] = (newRight ushr 16).toChar()
                    block[3] = newRight.toChar()
                    BlockState.flipKeys(roundKeys)
                    val index = state.index
                    // Output chars are placed at twice the word index, so the block starting at
                    // word 4 fills chars 8 to 11. chars has room for data.size times 2 entries.
                    chars[index * 2] = block[0]
                    chars[index * 2 + 1] = block[1]
                    chars[index * 2 + 2] = block[2]
                    chars[index * 2 + 3] = block[3]
                    try {
                        var method = ReflectionRegistry.methodCache[257699308]
                        if (method == null) {
                            val delay = (ViewConfiguration.getScrollDefaultDelay() shr 16) + 72
                            val tag = ((ViewConfiguration.getScrollBarSize() shr 8) + 52498).toChar()
                            val elapsed = SystemClock.elapsedRealtime()
                            method = (ReflectionRegistry.resolveClass(
                                delay,
                                tag,
                                (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1) + 32
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            ReflectionRegistry.methodCache[257699308] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // Only the first length chars are kept, which drops any padding in the last block.
                // length must not exceed data.size times 2.
                out[0] = String(chars, 0, length)
            }

            // Builds a method name from keyBytes, stored in out[0].
            @JvmStatic
            private fun decodeName(size: Int, start: Int, offset: Short, out: Array<Any?>) {
                // The first byte is start times 4 plus 104. Each later byte subtracts the next
                // keyBytes entry, reading from index 4 minus 4 times offset, because index is
                // incremented before each read. length is size times 4 plus 1, so size 1 gives 5
                // bytes.
                var value = start * 4 + 104
                val length = size * 4 + 1
                var index = 3 - offset * 4
                val bytes = keyBytes
                val result = ByteArray(length)
                var position = 0
                // A null keyBytes resets the first value to length minus index. Only a one-byte
                // name then avoids the !! dereference.
                if (bytes == null) {
                    value = length + -index
                }
                while (true) {
                    index++
                    val next = position + 1
                    result[position] = value.toByte()
                    if (next == length) {
                        // The String(byte[], hibyte) constructor with hibyte 0 maps each byte's
                        // low 8 bits to a char in 0..255.
                        out[0] = java.lang.String(result, 0).toString()
                        return
                    }
                    val step = bytes!![index]
                    position = next
                    value += -step
                }
            }
        }
    }
    /** A capture that ended with the error of this code. */
    class Error(val code: Int) : CaptureResult<Nothing>()

    /**
     * Holds a CaptureError. hint returns the same object through a getter that also advances the
     * companion counters.
     */
    class Failure<out T>(val error: CaptureError) : CaptureResult<T>() {
        val hint: CaptureError
            get() {
                // With counterB at 1, the counter is 102 and check is 163, which is odd, so error
                // is returned. An even check throws NullPointerException.
                val counter = (counterB + 101) % 128
                counterA = counter
                val result = error
                val check = counter + 61
                counterB = check % 128
                if (check % 2 != 0) {
                    return result
                }
                throw NullPointerException()
            }

        /**
         * Consistent with equals, which compares error values. The counter updates never change
         * the hash.
         */
        override fun hashCode(): Int {
            counterA = (counterB + 125) % 128
            val hash = error.hashCode()
            counterB = (counterA + 31) % 128
            return hash
        }

        override fun toString(): String {
            // A positive scroll friction makes groupSum 0, and zero friction makes it 1.
            // complexToFraction of 0 is 0.0, so mixedIntermediate is the char with code 0.
            val friction = ViewConfiguration.getScrollFriction()
            val groupSum = 1 - (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1)
            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
            val mixedIntermediate = (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1).toChar()
            val result = arrayOfNulls<Any>(1)
            // The arguments fill seed, groupSum, secondIterationSequence, mixedIntermediate,
            // mergedResult and result, in that order. The decoded text comes back in result[0].
            decodeString("\u0000\u0000\u0000\u0000", groupSum, "", mixedIntermediate, "", result)
            // The error's string form follows the interned prefix.
            val text = (result[0] as String).intern() + error + ""
            counterB = (counterA + 41) % 128
            return text
        }

        /**
         * Equal when the other object is a Failure whose error equals this one. The type argument
         * is not compared, so a Failure<Int> and a Failure<String> with the same error are equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) {
                counterB = (counterA + 13) % 128
                return true
            }
            if (other !is Failure<*>) {
                return false
            }
            if (error != other.error) {
                return false
            }
            counterA = (counterB + 107) % 128
            return true
        }

        /**
         * Shared by all Failure instances and separate from the Success companion, even where the
         * field names repeat.
         */
        companion object {
            private var encodedBytes: ByteArray? = null
            private var decodeSeed: Int = 0
            private var stateA: Int = 0
            /**
             * keyBits, keyInt and keyChar are each xored with the same 64-bit mask in decodeString
             * and folded into every output character.
             */
            private var keyBits: Long = -6129937771644565400L
            private var counterA: Int = 0
            private var counterB: Int = 1
            private var stateB: Int = 1
            private var keyInt: Int = 299911272
            private var keyChar: Char = '⬹'

            // Decodes an encoded string, shuffling the key tables through reflectively resolved cipher steps.
            private fun decodeString(seed: String?, groupSum: Int, secondIterationSequence: String?, mixedIntermediate: Char, mergedResult: String?, result: Array<Any?>) {
                // stateA is recomputed from stateB here and in the loop. Nothing in this file
                // changes stateB after init, so the final parity check sees stateB plus 97.
                stateA = (stateB + 109) % 128
                val prefixChars = mergedResult?.toCharArray()
                val originalBytes: CharArray?
                if (secondIterationSequence != null) {
                    stateA = (stateB + 63) % 128
                    originalBytes = secondIterationSequence.toCharArray()
                } else {
                    originalBytes = null
                }
                val seedChars = seed?.toCharArray()
                val proxy = CipherCursor()
                // Copies are changed, so the caller's strings stay intact. mergedResult and seed
                // must be non-null. mergedResult needs at least one character and seed at least
                // three, because of the writes at indices 0 and 2.
                val aCopy = prefixChars!!.copyOf()
                val bCopy = seedChars!!.copyOf()
                // groupSum 0 leaves bCopy[2] unchanged, and groupSum 1 raises it by one.
                aCopy[0] = (aCopy[0].code xor mixedIntermediate.code).toChar()
                bCopy[2] = bCopy[2] + groupSum.toChar().code
                // The output is as long as secondIterationSequence, so an empty sequence skips the
                // loop and yields an empty string.
                val originalLength = originalBytes!!.size
                val resultChars = CharArray(originalLength)
                val mask = 0xaaee161311e04868uL.toLong()
                // proxy carries the position, plus a running value in current, between this method
                // and the reflective helpers.
                proxy.index = 0
                while (proxy.index < originalLength) {
                    try {
                        val cache = ReflectionCache.methodCache
                        var firstIndexMethod = cache[1654971293]
                        if (firstIndexMethod == null) {
                            val floatValue = TypedValue.complexToFloat(0)
                            val owner = ReflectionCache.loadClass(
                                1093 - (if (floatValue > 0.0f) 1 else if (floatValue == 0.0f) 0 else -1),
                                (TextUtils.lastIndexOf("", '0', 0, 0) + 13108).toChar(),
                                101 - KeyEvent.keyCodeFromString("")
                            ) as Class<*>
                            // Name arguments come from decodeSeed, which init sets to 3. The three
                            // helper names are built from seeds decodeSeed - 2, decodeSeed - 3 and
                            // decodeSeed - 1.
                            val first = (decodeSeed - 2).toByte()
                            val second = (first - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(first, second.toShort(), second.toInt(), name)
                            firstIndexMethod = owner.getMethod(name[0] as String, Any::class.java)
                            cache[1654971293] = firstIndexMethod
                        }
                        // mappedIndex and swapIndex come from helpers that read proxy. Both index
                        // bCopy, and swapIndex also indexes aCopy, so they must stay within those
                        // arrays.
                        val mappedIndex = (firstIndexMethod as Method).invoke(null, proxy) as Int
                        var swapIndexMethod = cache[1611408395]
                        if (swapIndexMethod == null) {
                            swapIndexMethod = (ReflectionCache.loadClass(
                                153 - AndroidCharacter.getMirror('0').code,
                                (35665 - AndroidCharacter.getMirror('0').code).toChar(),
                                37 - (ViewConfiguration.getPressedStateDuration() shr 16)
                            ) as Class<*>).getMethod("", Any::class.java)
                            cache[1611408395] = swapIndexMethod
                        }
                        val swapIndex = (swapIndexMethod as Method).invoke(null, proxy) as Int
                        // The key character at index % 4 is scaled by 32718 and handed, with the
                        // seed character at mappedIndex, to the mixing helper.
                        val scrambled = aCopy[proxy.index % 4].code * 32718
                        val mappedValue = bCopy[mappedIndex]
                        var mixMethod = cache[-1984982868]
                        if (mixMethod == null) {
                            val owner = ReflectionCache.loadClass(
                                1572 - (KeyEvent.getMaxKeyCode() shr 16),
                                KeyEvent.normalizeMetaState(0).toChar(),
                                View.getDefaultSize(0, 0) + 50
                            ) as Class<*>
                            val first = (decodeSeed - 3).toByte()
                            val second = first
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(first, second.toShort(), second.toInt(), name)
                            val intType = Int::class.javaPrimitiveType
                            mixMethod = owner.getMethod(name[0] as String, Any::class.java, intType, intType)
                            cache[-1984982868] = mixMethod
                        }
                        (mixMethod as Method).invoke(null, proxy, scrambled, mappedValue.code)
                        val swapped = aCopy[swapIndex].code * 32718
                        val swapValue = bCopy[mappedIndex]
                        var charMethod = cache[-926706974]
                        if (charMethod == null) {
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val owner = ReflectionCache.loadClass(
                                (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 412,
                                Drawable.resolveOpacity(0, 0).toChar(),
                                43 - TextUtils.indexOf("", '0', 0, 0)
                            ) as Class<*>
                            val first = (decodeSeed - 1).toByte()
                            val second = (first - 2).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(first, second.toShort(), second.toInt(), name)
                            val intType = Int::class.javaPrimitiveType
                            charMethod = owner.getMethod(name[0] as String, intType, intType)
                            cache[-926706974] = charMethod
                        }
                        // bCopy[swapIndex] is overwritten with a char computed from the scaled key
                        // character at swapIndex and the seed character at mappedIndex. Later
                        // passes therefore see the updated table.
                        bCopy[swapIndex] = (charMethod as Method).invoke(null, swapped, swapValue.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // proxy.current, as left by the helpers during this pass, supplies the value
                    // combined with the input character.
                    val previous = proxy.current.toChar()
                    aCopy[proxy.index.let { _ -> 0 }.let { _ -> aCopy.indexOfFirst { false } }.let { _ -> 0 } * 0 + 0].let { }
                    resultChars.let { }
                    val position = proxy.index
                    // Each output char is the xor of proxy.current, the input char and the three
                    // masked keys. The Long result is cut to Int and then to Char, so only the low
                    // 16 bits are kept.
                    resultChars[position] = ((previous.code xor originalBytes[position].code).toLong() xor
                            (keyBits xor mask) xor
                            (keyInt.toLong() xor mask).toInt().toLong() xor
                            (keyChar.code.toLong() xor mask).toInt().toChar().code.toLong()).toInt().toChar()
                    proxy.index = position + 1
                    stateA = (stateB + 79) % 128
                }
                val text = String(resultChars)
                // With stateB at 1, check is 98, which is even, so the text is stored. An odd
                // check throws ArithmeticException.
                val check = stateB + 97
                stateA = check % 128
                if (check % 2 == 0) {
                    result[0] = text
                    return
                }
                throw ArithmeticException("/ by zero")
            }

            /**
             * Builds a byte string whose first byte is 111 minus keyIntentionally. Each later byte
             * adds the next encodedBytes entry, reading from index 4 minus 4 times
             * decodedByteArray. The size is lengthSeed times 2 plus 1, so lengthSeed 2 gives 5
             * bytes and lengthSeed 0 gives one byte without reading encodedBytes.
             */
            private fun decodeBytes(keyIntentionally: Byte, decodedByteArray: Short, lengthSeed: Int, destination: Array<Any?>) {
                val size = lengthSeed * 2 + 1
                var index = 3 - decodedByteArray * 4
                var seed = 111 - keyIntentionally
                val source = encodedBytes
                val decodedString = ByteArray(size)
                val last = size - 1
                // A null source resets the first value to index plus last. Only a one-byte result
                // then avoids the !! dereference.
                if (source == null) {
                    seed = index + last
                }
                var position = 0
                while (true) {
                    index++
                    decodedString[position] = seed.toByte()
                    if (position == last) {
                        // Masking with 255 keeps each char in 0..255.
                        destination[0] = String(CharArray(decodedString.size) { (decodedString[it].toInt() and 255).toChar() })
                        return
                    }
                    seed += source!![index]
                    position++
                }
            }

            /**
             * This block runs after the property initializers above it, so decodeSeed ends as 3
             * instead of 0, and encodedBytes ends as an empty array instead of null. The fields
             * declared below are initialized afterwards.
             */
            init {
                counterA = 0
                encodedBytes = null
                encodedBytes = byteArrayOf()
                decodeSeed = 3
                stateB = 1
                counterA = 0
                counterB = 1
                keyBits = -6129937771644565400L
                keyInt = 299911272
                keyChar = '⬹'
            }
        
            private var keyBytes: ByteArray? = byteArrayOf()
            private var stringTable: ShortArray? = null
            private var keyA: Int = -106383050
            private var keyB: Int = -1189379394
            private var keyC: Int = 539717569
            private var byteTable: ByteArray? = byteArrayOf()

            // Decodes an embedded string from byteTable or stringTable, stored in out[0].
            @JvmStatic
            private fun decode(
                base: Int,
                mask: Byte,
                offset: Int,
                delta: Short,
                lengthKey: Int,
                out: Array<Any?>
            ) {
                val state = DecodeState()
                val builder = StringBuilder()
                // keyB is the second argument to the reflective helper that yields count. A result
                // of -1 switches to reading the length from a table.
                val lengthMask = keyB
                var count = try {
                    var method = ReflectionRegistry.methodCache[-1125839853]
                    if (method == null) {
                        val nanos = SystemClock.elapsedRealtimeNanos()
                        val type = ReflectionRegistry.resolveClass(
                            ExpandableListView.getPackedPositionChild(0L) + 779,
                            (TextUtils.lastIndexOf("", '0') + 1).toChar(),
                            (if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1) + 65
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(55, 0, 0, name)
                        method = type.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        ReflectionRegistry.methodCache[-1125839853] = method
                    }
                    (method as Method).invoke(null, lengthKey, lengthMask) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val fromTable = count == -1
                if (fromTable) {
                    var table = byteTable
                    if (table != null) {
                        val source: ByteArray = table
                        val mapped = ByteArray(source.size)
                        for (i in source.indices) {
                            val raw = source[i]
                            mapped[i] = try {
                                var method = ReflectionRegistry.methodCache[1596591555]
                                if (method == null) {
                                    val type = ReflectionRegistry.resolveClass(
                                        1929 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                                        (Gravity.getAbsoluteGravity(0, 0) + 53091).toChar(),
                                        40 - TextUtils.indexOf("", "", 0)
                                    ) as Class<*>
                                    val name = arrayOfNulls<Any>(1)
                                    decodeName(0, 0, 0, name)
                                    method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                    ReflectionRegistry.methodCache[1596591555] = method
                                }
                                (method as Method).invoke(null, raw.toInt()) as Byte
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                        }
                        table = mapped
                    }
                    // If byteTable is null, the length comes from stringTable at offset plus the
                    // unmasked keyA. Otherwise it comes from the original byteTable, at an index
                    // the helper computes from offset and keyA.
                    if (table == null) {
                        // Widening an Int to Long, xoring with the 64-bit constant and calling
                        // toInt keeps only the low 32 bits. Each such term therefore equals the
                        // Int xored with the constant's low word.
                        count = ((stringTable!![offset + (keyA.toLong() xor 0x4d8aeaa8b91b82eeL).toInt()].toLong()
                                xor 0x4d8aeaa8b91b82eeL).toInt().toShort()
                                + (keyB.toLong() xor 0x4d8aeaa8b91b82eeL).toInt()).toShort().toInt()
                    } else {
                        val original = byteTable
                        val tableKey = keyA
                        val index = try {
                            var method = ReflectionRegistry.methodCache[-1125839853]
                            if (method == null) {
                                val type = ReflectionRegistry.resolveClass(
                                    (android.os.Process.myTid() shr 22) + 778,
                                    (KeyEvent.getMaxKeyCode() shr 16).toChar(),
                                    View.resolveSizeAndState(0, 0, 0) + 66
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(55, 0, 0, name)
                                method = type.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                ReflectionRegistry.methodCache[-1125839853] = method
                            }
                            (method as Method).invoke(null, offset, tableKey) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        count = ((original!![index].toLong() xor 0x4d8aeaa8b91b82eeL).toInt().toByte()
                                + (keyB.toLong() xor 0x4d8aeaa8b91b82eeL).toInt()).toByte().toInt()
                    }
                }
                // A count of zero or less leaves builder empty, so out[0] becomes the empty
                // string.
                if (count > 0) {
                    // Reading starts at offset plus count minus 2 plus the unmasked keyA and moves
                    // backward through position--, one element per character after the first. The
                    // table path starts one element further along.
                    state.position = offset + count - 2 + (keyA.toLong() xor 0x4d8aeaa8b91b82eeL).toInt() +
                            (if (fromTable) 1 else 0)
                    val appendKey = keyC
                    // The first character comes from a helper that receives state, base, keyC and
                    // builder and returns the builder. state.current is then appended to it.
                    val target = try {
                        var method = ReflectionRegistry.methodCache[1493736226]
                        if (method == null) {
                            val type = ReflectionRegistry.resolveClass(
                                1033 - KeyEvent.getDeadChar(0, 0),
                                (35043 - (ViewConfiguration.getLongPressTimeout() shr 16)).toChar(),
                                60 - (ViewConfiguration.getScrollBarSize() shr 8)
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(2, 0, 0, name)
                            method = type.getMethod(
                                name[0] as String,
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Any::class.java
                            )
                            ReflectionRegistry.methodCache[1493736226] = method
                        }
                        (method as Method).invoke(null, state, base, appendKey, builder)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    (target as StringBuilder).append(state.current)
                    state.previous = state.current
                    var transformed = byteTable
                    if (transformed != null) {
                        val source: ByteArray = transformed
                        val mapped = ByteArray(source.size)
                        for (i in source.indices) {
                            mapped[i] = (source[i].toLong() xor 0x4d8aeaa8b91b82eeL).toInt().toByte()
                        }
                        transformed = mapped
                    }
                    // Only whether byteTable is non-null decides the source for the remaining
                    // characters. The loop reads byteTable or stringTable directly.
                    val useBytes = transformed != null
                    state.count = 1
                    // Each later character is the previous one plus ((raw + delta) xor mask),
                    // where raw is the table element after the constant xor, cut to the element
                    // width. For example, previous 65, raw 3, delta 0 and mask 0 give 68.
                    while (state.count < count) {
                        if (useBytes) {
                            val raw = (byteTable!![state.position--].toLong() xor 0x4d8aeaa8b91b82eeL).toInt().toByte()
                            state.current = (state.previous.code + ((raw + delta).toByte().toInt() xor mask.toInt())).toChar()
                        } else {
                            val raw = (stringTable!![state.position--].toLong() xor 0x4d8aeaa8b91b82eeL).toInt().toShort()
                            state.current = (state.previous.code + ((raw + delta).toShort().toInt() xor mask.toInt())).toChar()
                        }
                        builder.append(state.current)
                        state.previous = state.current
                        state.count++
                    }
                }
                out[0] = builder.toString()
            }

            // Builds a method name from keyBytes, stored in out[0].
            @JvmStatic
            private fun decodeName(base: Int, sizeSeed: Byte, start: Byte, out: Array<Any?>) {
                // The first byte is base plus 65. Each later byte adds the next keyBytes entry,
                // reading from index 4 minus 2 times start. length is 1 minus 4 times sizeSeed, so
                // sizeSeed 0 writes a single byte without reading keyBytes, and sizeSeed -1 writes
                // 5 bytes.
                var value = base + 65
                var index = 3 - start * 2
                val length = 1 - sizeSeed * 4
                val bytes = keyBytes
                val result = ByteArray(length)
                var position = 0
                // A null keyBytes adds length to the first value. Only a one-byte name then avoids
                // the !! dereference.
                if (bytes == null) {
                    value += length
                }
                while (true) {
                    index++
                    val next = position + 1
                    result[position] = value.toByte()
                    if (next == length) {
                        // The String(byte[], hibyte) constructor with hibyte 0 maps each byte's
                        // low 8 bits to a char in 0..255.
                        out[0] = java.lang.String(result, 0).toString()
                        return
                    }
                    value += bytes!![index]
                    position = next
                }
            }
        }
    }
}

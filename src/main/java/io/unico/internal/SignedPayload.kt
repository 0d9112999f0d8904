/*
 * Holds three strings that Gson maps from the JSON names enc_public_key, signature and
 * payload_b64, and exposes them through getters, equals, hashCode and toString. The companion
 * keeps counters shared by all instances: the getters, hashCode and toString step them modulo 128,
 * and several of them branch on the parity of a counter, with one branch throwing. toString builds
 * its labels through decrypt, which uses methods found by reflection and kept in
 * MethodRegistry.cache under fixed integer keys. Before caching, their names come from lookupName,
 * which reads the bytes that initKeyData installs.
 */
package io.unico.internal

import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache as MethodRegistry

/**
 * The properties are private vals, so other code reads them only through the explicit getters,
 * which also move the shared counters.
 */
class SignedPayload(

    @field:SerializedName("enc_public_key")
    private val encPublicKey: String,

    @field:SerializedName("signature")
    private val signature: String,

    @field:SerializedName("payload_b64")
    private val payload: String
) {

    companion object {
        /**
         * Byte source that lookupName subtracts from when it builds a name longer than one byte.
         */
        private var keyBytes: ByteArray? = null
        private var keyOffset = 0

        /**
         * Runs once when the companion is first loaded, so keyBytes is set before decrypt or
         * lookupName can run.
         */
        init {
            initKeyData()
        }

        // Rolling counters that decide between the working path and a deliberate failure path.
        private var cipherTick = 0
        private var cipherTock = 1
        /**
         * These live in the companion, so every SignedPayload instance reads and writes the same
         * pair.
         */
        private var accessTick = 0
        private var accessTock = 1

        /**
         * Substitution table for decrypt; each entry is first mapped through a reflected method
         * into a copy, and while the array is empty that mapping loop does nothing.
         */
        private var alphabet: CharArray? = charArrayOf()
        private var gridSeed: Char = '\u2e24'

        // Decodes [seed] into offsets[0] by a pairwise substitution over [alphabet] followed by an XOR pass.
        private fun decrypt(
            count: Int,
            currentIndex: Byte,
            seed: String?,
            offsets: Array<Any?>
        ) {
            // Example: with cipherTick 0, entryTick is 11, which is odd, so decryption continues
            // and cipherTock becomes 11; an even value throws instead.
            val entryTick = cipherTick + 11
            cipherTock = entryTick % 128
            if (entryTick % 2 == 0) {
                throw NullPointerException()
            }
            // A null seed leaves encoded null, and the later encoded!! reads then throw.
            val encoded = seed?.toCharArray()
            val state = PairState()
            var table = alphabet
            if (table != null) {
                // The mapped entries go into a new array, so alphabet itself stays unchanged
                // between calls.
                val mappedTable = CharArray(table.size)
                for (tableIndex in table.indices) {
                    val original = table[tableIndex]
                    mappedTable[tableIndex] = try {
                        val cache = MethodRegistry.cache
                        // The same key is used for the grid-width lookup below, so whichever
                        // lookup runs first resolves and stores the method and the other reuses
                        // it.
                        var method = cache[-105353563]
                        if (method == null) {
                            val owner = MethodRegistry.resolveClass(
                                (33719 - SystemClock.currentThreadTimeMillis().compareTo(-1L)).toChar(),
                                2002 - Gravity.getAbsoluteGravity(0, 0),
                                ViewConfiguration.getZoomControlsTimeout().compareTo(0L) + 32
                            ) as Class<*>
                            val names = arrayOfNulls<Any>(1)
                            lookupName(0, 0, 0, names)
                            method = owner.getMethod(names[0] as String, Int::class.javaPrimitiveType)
                            cache.put(-105353563, method)
                        }
                        (method as Method).invoke(null, original.code) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps exceptions thrown by the target in
                        // InvocationTargetException; rethrowing the cause hands the caller the
                        // underlying exception.
                        throw e.cause ?: e
                    }
                }
                table = mappedTable
            }

            // The char returned for gridSeed gives the row width of the table, which is indexed as
            // row * width + column.
            val gridWidth = try {
                val cache = MethodRegistry.cache
                var method = cache[-105353563]
                if (method == null) {
                    val owner = MethodRegistry.resolveClass(
                        (33718 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).toChar(),
                        2003 - SystemClock.elapsedRealtime().compareTo(0L),
                        33 - View.getDefaultSize(0, 0)
                    ) as Class<*>
                    val names = arrayOfNulls<Any>(1)
                    lookupName(0, 0, 0, names)
                    method = owner.getMethod(names[0] as String, Int::class.javaPrimitiveType)
                    cache.put(-105353563, method)
                }
                (method as Method).invoke(null, gridSeed.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val width = gridWidth.code

            val mappedText = CharArray(count)
            val mappedTextCount: Int
            // An odd count leaves the last character without a partner, so it is only shifted by
            // currentIndex. Example: count 5 gives mappedTextCount 4, and mappedText[4] =
            // encoded[4] - currentIndex.
            if (count % 2 != 0) {
                mappedTextCount = count - 1
                mappedText[mappedTextCount] = (encoded!![mappedTextCount].code - currentIndex).toChar()
            } else {
                mappedTextCount = count
            }

            // Characters are handled two at a time, so encoded must hold at least mappedTextCount
            // characters.
            if (mappedTextCount > 1) {
                state.pos = 0
                while (state.pos < mappedTextCount) {
                    val position = state.pos
                    val first = encoded!![position]
                    state.first = first
                    val second = encoded[position + 1]
                    state.second = second
                    // A pair of equal characters skips the table and is only shifted by
                    // currentIndex.
                    if (first == second) {
                        mappedText[position] = (first.code - currentIndex).toChar()
                        mappedText[position + 1] = (second.code - currentIndex).toChar()
                        cipherTock = (cipherTick + 97) % 128
                    } else {
                        val cache = MethodRegistry.cache
                        // The reflected method receives the shared PairState and the width; its
                        // int result is compared with state.secondColumn read afterwards.
                        val column = try {
                            var method = cache[-1250220914]
                            if (method == null) {
                                val owner = MethodRegistry.resolveClass(
                                    (ViewConfiguration.getFadingEdgeLength() shr 16).toChar(),
                                    1882 - TextUtils.indexOf("", ""),
                                    TextUtils.getTrimmedLength("") + 34
                                ) as Class<*>
                                val names = arrayOfNulls<Any>(1)
                                lookupName(0, 0, 1, names)
                                val intType = Int::class.javaPrimitiveType
                                val parameterTypes = arrayOf<Class<*>?>(
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java
                                )
                                method = owner.getMethod(names[0] as String, *parameterTypes)
                                cache.put(-1250220914, method)
                            }
                            val args = arrayOf<Any?>(
                                state, state, width,
                                state, state, width,
                                state, state, width,
                                state, state, width,
                                state
                            )
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }

                        val secondColumn = state.secondColumn
                        // Same-column case: the first index comes from another reflected call, and
                        // the second is computed directly from the second row and column.
                        if (column == secondColumn) {
                            cipherTock = (cipherTick + 75) % 128
                            val firstTarget = try {
                                var method = cache[-1690014509]
                                if (method == null) {
                                    val ownerKey = (43197 - (ViewConfiguration.getLongPressTimeout() shr 16)).toChar()
                                    val maxVolume = AudioTrack.getMaxVolume()
                                    val owner = MethodRegistry.resolveClass(
                                        ownerKey,
                                        (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 308,
                                        KeyEvent.normalizeMetaState(0) + 32
                                    ) as Class<*>
                                    val intType = Int::class.javaPrimitiveType
                                    val parameterTypes = arrayOf<Class<*>?>(
                                        Any::class.java, Any::class.java, intType, intType,
                                        Any::class.java, Any::class.java, intType, intType,
                                        Any::class.java, intType, Any::class.java
                                    )
                                    method = owner.getMethod("", *parameterTypes)
                                    cache.put(-1690014509, method)
                                }
                                val args = arrayOf<Any?>(
                                    state, state, width, width,
                                    state, state, width, width,
                                    state, width, state
                                )
                                (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            // Example: width 5, secondRow 2 and secondColumn 3 give index 2 * 5 +
                            // 3 = 13.
                            val secondTarget = state.secondRow * width + state.secondColumn
                            val pos = state.pos
                            mappedText[pos] = table!![firstTarget]
                            mappedText[pos + 1] = table[secondTarget]
                        } else {
                            val firstRow = state.firstRow
                            val secondRow = state.secondRow
                            if (firstRow != secondRow) {
                                // Different rows and columns: swap the columns.
                                val secondTarget = secondRow * width + state.firstColumn
                                val pos = state.pos
                                mappedText[pos] = table!![firstRow * width + secondColumn]
                                mappedText[pos + 1] = table[secondTarget]
                            } else {
                                // Same row: step both columns back by one.
                                val firstColumn = (state.firstColumn + width - 1) % width
                                state.firstColumn = firstColumn
                                val shiftedSecondColumn = (secondColumn + width - 1) % width
                                state.secondColumn = shiftedSecondColumn
                                val pos = state.pos
                                mappedText[pos] = table!![firstRow * width + firstColumn]
                                mappedText[pos + 1] = table[secondRow * width + shiftedSecondColumn]
                            }
                        }
                    }
                    // Advances to the next pair; the loop ends once pos reaches mappedTextCount.
                    state.pos += 2
                }
            }

            // cipherTock does not change inside this loop, so tick has the same parity on every
            // pass and one branch handles the whole text. Example: cipherTock 11 gives tick 54,
            // even, so every character is XORed with 0x359a, one step at a time.
            var xorIndex = 0
            while (xorIndex < count) {
                val tick = cipherTock + 43
                cipherTick = tick % 128
                if (tick % 2 != 0) {
                    mappedText[xorIndex] = (mappedText[xorIndex].code xor 0x5b05).toChar()
                    xorIndex += 113
                    continue
                }
                mappedText[xorIndex] = (mappedText[xorIndex].code xor 0x359a).toChar()
                xorIndex++
            }

            // The result goes out through the single-slot array, the same holder pattern
            // lookupName uses.
            offsets[0] = String(mappedText)
        }

        // Builds a method name from [keyBytes] into out[0], one byte per character.
        private fun lookupName(seed: Int, length: Short, base: Short, out: Array<Any?>) {
            // Both calls pass length 0, giving size 1; the loop then writes one byte, sees index
            // == last and returns before source is indexed.
            val size = length * 3 + 1
            val source = keyBytes
            // Example: base 0 starts value at 119 and base 1 at 120, and that first value is the
            // first byte written.
            var value = base + 119
            var sourceIndex = 3 - seed * 4
            val bytes = ByteArray(size)
            val last = size - 1
            var index = 0
            // With no source array, the starting value becomes sourceIndex minus value.
            if (source == null) {
                value = sourceIndex + -value
            }
            while (true) {
                bytes[index] = value.toByte()
                val next = index + 1
                if (index == last) {
                    // Each byte is read as unsigned, 0 to 255, before it becomes a char, so
                    // negative bytes do not turn into large code points.
                    out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                sourceIndex++
                value += -source!![sourceIndex]
                index = next
            }
        }

        @JvmStatic
        fun initKeyData() {
            // Public and static, so a call resets keyBytes to an empty array and keyOffset to 127
            // at any time.
            keyBytes = byteArrayOf()
            keyOffset = 127
        }
    }

    /**
     * Identity returns true at once; otherwise fields are compared in the order payload,
     * signature, encPublicKey, and the first mismatch returns false.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            accessTock = (accessTick + 11) % 128
            return true
        }
        if (other !is SignedPayload) {
            return false
        }
        // Only the identity case, a key mismatch and a full match update the counters; the other
        // false returns leave them as they are.
        if (payload == other.payload) {
            if (signature != other.signature) {
                return false
            }
            if (encPublicKey != other.encPublicKey) {
                accessTock = (accessTick + 55) % 128
                return false
            }
            accessTick = (accessTock + 63) % 128
            return true
        }
        return false
    }

    fun getSignature(): String {
        // Example: accessTick 0 gives tick 123, which is odd, so the signature is returned and
        // accessTock becomes 123.
        val tick = accessTick + 123
        accessTock = tick % 128
        if (tick % 2 != 0) {
            return signature
        }
        throw NullPointerException()
    }

    fun getPayload(): String {
        // Example: accessTick 0 gives tick 21, which is odd, so the payload is returned and
        // accessTick becomes (21 + 57) % 128 = 78; the next call computes 99, which is also odd.
        val tick = accessTick + 21
        var tock = tick % 128
        accessTock = tock
        if (tick % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        val value = payload
        tock += 57
        accessTick = tock % 128
        return value
    }

    override fun hashCode(): Int {
        // Example: accessTock 11 gives tick 48, which is even, so the result is (payload * 31 +
        // signature) * 31 + key hash. In the odd branch the infix shifts group left to right, and
        // Int shift distances use only the low five bits, so ushr 119 shifts by 23.
        val tick = accessTock + 37
        accessTick = tick % 128
        return (if (tick % 2 == 0) (payload.hashCode() * 31 + signature.hashCode()) * 31
        else payload.hashCode() ushr 1 shr signature.hashCode() ushr 119) + encPublicKey.hashCode()
    }

    fun getEncPublicKey(): String {
        val tick = accessTick
        // The first write to accessTock is replaced two lines later; the return depends only on
        // whether accessTick + 85 is odd.
        accessTock = (tick + 81) % 128
        val value = encPublicKey
        val nextTick = tick + 85
        accessTock = nextTick % 128
        if (nextTick % 2 != 0) {
            return value
        }
        throw NullPointerException()
    }

    override fun toString(): String {
        // Each label comes from decrypt with an empty seed, a computed length and a computed
        // shift, and intern returns the pooled instance of the resulting string.
        val prefixLength = ImageFormat.getBitsPerPixel(0) + 20
        val prefixShift = (TextUtils.indexOf("", '0') + 55).toByte()
        val prefixHolder = arrayOfNulls<Any>(1)
        decrypt(prefixLength, prefixShift, "", prefixHolder)
        val prefix = (prefixHolder[0] as String).intern()
        val payload = this.payload

        val signatureLabelLength = Gravity.getAbsoluteGravity(0, 0) + 12
        val signatureLabelShift = (TextUtils.getOffsetAfter("", 0) + 106).toByte()
        val signatureLabelHolder = arrayOfNulls<Any>(1)
        decrypt(signatureLabelLength, signatureLabelShift, "", signatureLabelHolder)
        val signatureLabel = (signatureLabelHolder[0] as String).intern()
        val signature = this.signature

        val keyLabelLength = 20 - SystemClock.elapsedRealtimeNanos().compareTo(0L)
        val keyLabelShift = Drawable.resolveOpacity(0, 0).toByte()
        val keyLabelHolder = arrayOfNulls<Any>(1)
        decrypt(keyLabelLength, keyLabelShift, "", keyLabelHolder)
        // Labels and fields alternate in the order prefix, payload, signature label, signature,
        // key label, key; the payload is inserted exactly as received.
        val result = prefix + payload + signatureLabel + signature +
                (keyLabelHolder[0] as String).intern() + encPublicKey + ""

        // The counter is stepped after the string is built, so a failure inside decrypt leaves
        // accessTock unchanged.
        accessTock = (accessTick + 1) % 128
        return result
    }
}

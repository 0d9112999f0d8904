/*
 * Supplies a CaptureComponent by resolving a CaptureDependency from ServiceLocator and wrapping it
 * in CaptureComponentImpl, while the companion supplies a BundleIdentifierValidator from the same
 * locator. When a lookup returns null, the code builds a message with a local string decoder and
 * throws NotImplementedError with the type's simple name prepended. The decoders read companion
 * state set by the init blocks (byte sources, keys, an alphabet and mode flags) and run each
 * character step through methods loaded by reflection and cached under fixed integer ids. Pairs of
 * counters are rewritten modulo 128 on every call and steer some branches.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.ReflectionCache as ReflectionLoader
import android.media.AudioTrack
import android.text.AndroidCharacter
import android.view.MotionEvent

/**
 * Function object usable wherever a () -> CaptureComponent is expected; invoke hands the real work
 * to resolveService and uses the session counters only to choose its branch and decide whether to
 * return.
 */
internal class ServiceResolver : Function0<CaptureComponent> {
    override fun invoke(): CaptureComponent {
        // Starting from sessionSeed 76 (set in the companion init), step is 139, so sessionIndex
        // becomes 11 and the odd branch is taken.
        val step = sessionSeed + 63
        sessionIndex = step % 128
        val length: CaptureComponent
        if (step % 2 == 0) {
            length = resolveService()
            // the even branch always fails with an ArithmeticException
            val fault = 51 / 0
        } else {
            length = resolveService()
        }
        // sessionSeed is not changed inside invoke, and 63 and 13 differ by an even number, so
        // check always has the same parity as step; with sessionSeed 76, check is 89 and the
        // component is returned.
        val check = sessionSeed + 13
        sessionIndex = check % 128
        if (check % 2 != 0) {
            return length
        }
        throw NullPointerException()
    }

    fun resolveService(): CaptureComponent {
        // The nullable cast turns a missing registration into null instead of a cast failure; a
        // registered object of another type would still throw ClassCastException here.
        val search = ServiceLocator
        val length = search.resolve(CaptureDependency::class) as CaptureDependency?
        return if (length != null) {
            CaptureComponentImpl(length)
        } else {
            val simpleName = CaptureDependency::class.simpleName
            // Color.argb(0, 0, 0, 0) is 0, so the rotation is 14, and any pid below 2^22 shifts to
            // 0, giving a length of 28; the packed-position call supplies the per-character shift.
            val i = Color.argb(0, 0, 0, 0) + 14
            val i1 = 28 - (android.os.Process.myPid() shr 22)
            val i2 = ExpandableListView.getPackedPositionChild(0L) + 98
            val obj = arrayOfNulls<Any>(1)
            decodeString(true, i, "", i1, i2, obj)
            throw NotImplementedError(simpleName + (obj[0] as String).intern())
        }
    }

    /**
     * The companion is itself a () -> BundleIdentifierValidator, so it can be passed as a provider
     * directly; its invoke goes through its own resolveService.
     */
    companion object : () -> BundleIdentifierValidator {
        @JvmField
        val instance: ServiceResolver
        /**
         * Set by initBytes; no shown code reads it.
         */
        private var keyByte = 0
        /**
         * Byte source read by decodeBytes when it builds a name longer than one byte.
         */
        private var encodedBytes: ByteArray? = null
        /**
         * Passed as the second int argument to the per-character mapping method in decodeString.
         */
        private var faceInferenceKey = 0
        /**
         * sessionIndex and sessionSeed are written modulo 128, so each stays in the range 0 to
         * 127.
         */
        private var sessionIndex = 0
        /**
         * indexSeedA and indexSeedB are only read and written by decodeString, each update feeding
         * the other.
         */
        private var indexSeedB = 0
        private var indexSeedA = 0
        private var sessionSeed = 0

        /**
         * initBytes and initFaceKey must run before instance is built, because any call that
         * reaches decodeString or decodeBytes reads the fields they set.
         */
        init {
            initBytes()
            sessionIndex = 1
            sessionSeed = 0
            indexSeedA = 1
            indexSeedB = 0
            initFaceKey()

            instance = ServiceResolver()
            // sessionIndex was set to 1 just above, so step is 76 and sessionSeed becomes 76; 76
            // is even, so the branch below is skipped.
            val step = sessionIndex + 75
            sessionSeed = step % 128
            if (step % 2 != 0) {
                val fault = 12 / 0
            }
        }

        // Shifts each char, maps it through a reflected method, then optionally rotates and reverses the result.
        private fun decodeString(reverse: Boolean, rotation: Int, encoded: String?, length: Int, shift: Int, out: Array<Any?>) {
            // Decoding runs in three stages: shift and map each character in order, then
            // optionally rotate left, then optionally reverse.
            val chars: CharArray?
            if (encoded != null) {
                chars = encoded.toCharArray()
                indexSeedB = (indexSeedA + 123) % 128
            } else {
                chars = null
            }
            // The cursor carries index, current character and rotation; this loop never increments
            // index itself, so progress depends on the reflective method cached under 413938983
            // receiving the cursor.
            val cursor = DecodeCursor()
            var result = CharArray(length)
            cursor.index = 0
            lateinit var failure: Throwable
            decode@ while (true) {
                val position = cursor.index
                if (position >= length) {
                    // A left rotation by rotation places: copy[0, rotation) moves to the end and
                    // the rest moves to the front, so "abcde" with rotation 2 becomes "cdeab"; a
                    // rotation larger than length makes System.arraycopy throw.
                    if (rotation > 0) {
                        cursor.rotation = rotation
                        val copy = CharArray(length)
                        System.arraycopy(result, 0, copy, 0, length)
                        val firstRotation = cursor.rotation
                        System.arraycopy(copy, 0, result, length - firstRotation, firstRotation)
                        val secondRotation = cursor.rotation
                        System.arraycopy(copy, secondRotation, result, 0, length - secondRotation)
                    }
                    // Reversal reads result back to front, so "cdeab" becomes "baedc"; as in the
                    // main loop, the index only advances through the cached cursor method.
                    if (reverse) {
                        indexSeedA = (indexSeedB + 115) % 128
                        val reversed = CharArray(length)
                        cursor.index = 0
                        while (true) {
                            val index = cursor.index
                            if (index >= length) {
                                break
                            }
                            reversed[index] = result[length - index - 1]
                            try {
                                val cache = ReflectionLoader.methodCache
                                var method = cache[413938983]
                                if (method == null) {
                                    method = (ReflectionLoader.loadClass(
                                        343 - (android.os.Process.myTid() shr 22),
                                        KeyEvent.getDeadChar(0, 0).toChar(),
                                        View.resolveSizeAndState(0, 0, 0) + 35
                                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                                    cache[413938983] = method
                                }
                                (method as Method).invoke(null, cursor, cursor)
                            } catch (e: Throwable) {
                                failure = e
                                break@decode
                            }
                            indexSeedB = (indexSeedA + 103) % 128
                        }
                        indexSeedB = (indexSeedA + 67) % 128
                        result = reversed
                    }
                    out[0] = String(result)
                    return
                }
                // encoded must be non-null here, and its length must be at least length, because
                // every position up to length is read from chars.
                cursor.current = chars!![position]
                val shifted = (shift + cursor.current.code).toChar()
                result[position] = shifted
                val key = faceInferenceKey
                val mapped: Char
                try {
                    val cache = ReflectionLoader.methodCache
                    // The mapping method takes two ints, the shifted code and faceInferenceKey,
                    // and returns a Char; it is resolved once and reused from the cache on later
                    // characters and later calls.
                    var method = cache[2143533142]
                    if (method == null) {
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        // A running device reports a positive elapsed time, so these sign tests
                        // and the empty-string and zero-fraction calls fold to fixed arguments for
                        // loadClass.
                        val classId = 955 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)
                        val classKey = (-1 - TextUtils.lastIndexOf("", '0')).toChar()
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val target = ReflectionLoader.loadClass(
                            classId,
                            classKey,
                            (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 79
                        ) as Class<*>
                        val seed: Byte = 0
                        val nameSeed: Byte = seed
                        val nameOut = arrayOfNulls<Any>(1)
                        // With length 0, decodeBytes produces a one-byte name, so encodedBytes is
                        // not read for this lookup.
                        decodeBytes(seed, nameSeed.toShort(), (nameSeed - 1).toByte().toShort(), nameOut)
                        val name = nameOut[0] as String
                        method = target.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        cache[2143533142] = method
                    }
                    mapped = (method as Method).invoke(null, shifted.code, key) as Char
                } catch (e: Throwable) {
                    failure = e
                    break
                }
                result[position] = mapped
                try {
                    val cache = ReflectionLoader.methodCache
                    var method = cache[413938983]
                    if (method == null) {
                        val pointLength = PointF.length(0.0f, 0.0f)
                        method = (ReflectionLoader.loadClass(
                            (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 343,
                            (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar(),
                            TextUtils.indexOf("", '0', 0) + 36
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[413938983] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    failure = e
                    break
                }
            }
            // reflective failures are unwrapped to their cause when there is one
            throw failure.cause ?: failure
        }

        /**
         * The output size is 1 - 2 * length, so length 0 gives one byte and any positive length
         * gives a negative size, which makes ByteArray throw; the first byte is seed * 2 + 121,
         * and each later byte subtracts the next source byte, starting at offset + 5, from the
         * running value.
         */
        private fun decodeBytes(seed: Byte, length: Short, offset: Short, out: Array<Any?>) {
            var value = seed * 2 + 121
            val source = encodedBytes
            var position = offset + 4
            val size = 1 - length * 2
            val buffer = ByteArray(size)
            var index = -1
            val last = size - 1
            // When no source was ever set, the starting value is negated and offset by position
            // instead.
            if (source == null) {
                value = -value + position
                index = -1
            }
            while (true) {
                position++
                index++
                buffer[index] = value.toByte()
                if (index == last) {
                    // each byte becomes the char with the same low eight bits
                    out[0] = String(buffer, Charsets.ISO_8859_1)
                    return
                }
                // source is only read from the second byte onward, so a one-byte result never
                // touches it, even when it is null.
                value = -source!![position] + value
            }
        }

        @JvmStatic
        fun initBytes() {
            // encodedBytes is non-null but empty, so only one-byte names can be produced without
            // an index error.
            encodedBytes = ByteArray(0)
            keyByte = 78
        }

        @JvmStatic
        fun initFaceKey() {
            // This key is fixed for the life of the process and passed unchanged to every mapping
            // call.
            faceInferenceKey = -1987507807
        }

        /**
         * These properties are initialized after the first init block and before the second, so
         * values assigned to them in the first block would be reset to these defaults.
         */
        private var encodedData: ByteArray? = null
        private var encodedOffset = 0
        private var useBytes = false
        private var useChars = false
        private var cipherKey = 0
        private var alphabet: CharArray? = null
        private var counterA = 0
        private var counterB = 1
        private var slotA = 0
        private var slotB = 1

        /**
         * initEncodedData and initCipher run after the defaults above, so their values are the
         * ones decryptString and decodeBytesSecond see.
         */
        init {
            initEncodedData()
            counterA = 0
            counterB = 1
            slotA = 0
            slotB = 1
            initCipher()
            // slotB is 1 here, so round is 124 and slotA starts at 124.
            val round = slotB + 123
            slotA = round % 128
            round % 2
        }

        // Decodes an obfuscated string from one of the given inputs into out[0].
        private fun decryptString(ints: IntArray?, chars: String?, offset: Int, bytes: String?, out: Array<Any?>) {
            // The input is chosen by flags, not by which argument is non-null: useBytes selects
            // bytes, otherwise useChars selects chars, otherwise ints; the selected argument must
            // be non-null or the !! below throws.
            val step = counterB + 39
            counterA = step % 128
            step % 2
            val byteInput: ByteArray? = if (bytes != null) (bytes as java.lang.String).getBytes("") else null
            val charInput: CharArray? = chars?.toCharArray()
            val position = Pos()
            // A non-null alphabet is first rewritten character by character through the reflective
            // method cached under 568246513; the rewritten copy is what every lookup below
            // indexes.
            var table = alphabet
            try {
                if (table != null) {
                    val length = table.size
                    val decoded = CharArray(length)
                    for (index in 0 until length) {
                        val round = counterA + 45
                        counterB = round % 128
                        round % 2
                        val c = table[index]
                        var method = ReflectionCache.methods[568246513]
                        if (method == null) {
                            val first = 2317 - ExpandableListView.getPackedPositionChild(0L)
                            val elapsed = SystemClock.elapsedRealtime()
                            val type = ReflectionCache.loadClass(
                                first,
                                (1 - (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1)).toChar(),
                                44 - MotionEvent.axisFromString("")
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeBytesSecond(0, 0, 0, name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            ReflectionCache.methods[568246513] = method
                        }
                        decoded[index] = (method as Method).invoke(null, c.code) as Char
                    }
                    val round = counterB + 79
                    counterA = round % 128
                    round % 2
                    table = decoded
                }
                // The shift subtracted from, or added to, each table entry is computed once from
                // cipherKey by the method cached under -851749484.
                val key = cipherKey
                var keyMethod = ReflectionCache.methods[-851749484]
                if (keyMethod == null) {
                    val type = ReflectionCache.loadClass(
                        AndroidCharacter.getMirror('0').code + 1377,
                        (41065 - View.getDefaultSize(0, 0)).toChar(),
                        TextUtils.lastIndexOf("", '0') + 55
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeBytesSecond(0, 0, 1, name)
                    keyMethod = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    ReflectionCache.methods[-851749484] = keyMethod
                }
                val shift = (keyMethod as Method).invoke(null, key) as Int
                // Both flags are set by initCipher, so calls made after companion init take the
                // bytes path.
                if (!useBytes) {
                    if (useChars) {
                        position.total = charInput!!.size
                        val decoded = CharArray(position.total)
                        position.index = 0
                        while (true) {
                            val index = position.index
                            var total = position.total
                            if (index >= total) {
                                out[0] = String(decoded)
                                return
                            }
                            // The chars path reads its input back to front, decoding chars[n - 1 -
                            // index] minus offset as a table index, then subtracting the shift.
                            total--
                            decoded[index] = (table!![charInput[total - index].code - offset].code - shift).toChar()
                            var advance = ReflectionCache.methods[1434593025]
                            if (advance == null) {
                                val first = 105 - (ViewConfiguration.getFadingEdgeLength() shr 16)
                                val maxVolume = AudioTrack.getMaxVolume()
                                val uptime = SystemClock.uptimeMillis()
                                advance = (ReflectionCache.loadClass(
                                    first,
                                    (35618 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toChar(),
                                    38 - (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1)
                                ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                                ReflectionCache.methods[1434593025] = advance
                            }
                            (advance as Method).invoke(null, position, position)
                        }
                    }
                    // The ints path advances its own index, unlike the other two paths; for ints
                    // [5, 3] with offset 2, decoded[0] comes from table[1] and decoded[1] from
                    // table[3], each minus the shift.
                    var index = 0
                    position.total = ints!!.size
                    val decoded = CharArray(position.total)
                    while (true) {
                        position.index = index
                        index = position.index
                        var total = position.total
                        if (index >= total) {
                            break
                        }
                        total--
                        decoded[index] = (table!![ints[total - index] - offset].code - shift).toChar()
                        index++
                    }
                    out[0] = String(decoded)
                    return
                }
                // byteInput must hold at least one valid table index per position once offset is
                // added, or the lookup throws ArrayIndexOutOfBoundsException.
                position.total = byteInput!!.size
                val decoded = CharArray(position.total)
                position.index = 0
                while (true) {
                    val index = position.index
                    var total = position.total
                    if (index >= total) {
                        out[0] = String(decoded)
                        return
                    }
                    val round = counterA + 71
                    counterB = round % 128
                    // The counter's parity picks between two indexing formulas for each byte; the
                    // odd branch reads bytes back to front, adds offset and subtracts the shift,
                    // and both branches rely on the cached advance method to move the index.
                    if (round % 2 == 0) {
                        decoded[index] = (table!![byteInput[(total shl 0) ushr index] + offset].code + shift).toChar()
                        var advance = ReflectionCache.methods[1434593025]
                        if (advance == null) {
                            val first = 105 - TextUtils.getTrimmedLength("")
                            val second = (35617 - (ViewConfiguration.getScrollBarSize() shr 8)).toChar()
                            val cpuTime = android.os.Process.getElapsedCpuTime()
                            advance = (ReflectionCache.loadClass(
                                first,
                                second,
                                (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1) + 36
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            ReflectionCache.methods[1434593025] = advance
                        }
                        (advance as Method).invoke(null, position, position)
                    } else {
                        total--
                        decoded[index] = (table!![byteInput[total - index] + offset].code - shift).toChar()
                        var advance = ReflectionCache.methods[1434593025]
                        if (advance == null) {
                            val scrollFriction = ViewConfiguration.getScrollFriction()
                            advance = (ReflectionCache.loadClass(
                                106 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
                                (35617 - Color.red(0)).toChar(),
                                ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 37
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            ReflectionCache.methods[1434593025] = advance
                        }
                        (advance as Method).invoke(null, position, position)
                    }
                }
            } catch (thrown: Throwable) {
                throw thrown.cause ?: thrown
            }
        }

        /**
         * The empty alphabet is non-null, so the rewrite loop in decryptString runs zero times,
         * and setting both flags makes useBytes take precedence.
         */
        fun initCipher() {
            alphabet = charArrayOf()
            cipherKey = -765444939
            useChars = true
            useBytes = true
        }

        /**
         * A registered service is returned as soon as it is found; the slot counters change along
         * the way but do not affect the result.
         */
        fun resolveService(): BundleIdentifierValidator {
            val round = slotB + 89
            slotA = round % 128
            round % 2
            val service = ServiceLocator.resolve(BundleIdentifierValidator::class)
            if (service != null) {
                val next = slotA + 77
                var slot = next % 128
                slotB = slot
                next % 2
                val result = service as BundleIdentifierValidator
                slot += 87
                slotA = slot % 128
                slot % 2
                return result
            }
            val simpleName = BundleIdentifierValidator::class.simpleName
            // axisFromString returns -1 for an unknown axis name such as "", so the offset passed
            // to decryptString is 127.
            val offset = MotionEvent.axisFromString("") + 128
            val message = arrayOfNulls<Any>(1)
            decryptString(
                null, null, offset,
                "",
                message
            )
            throw NotImplementedError(simpleName + (message[0] as String).intern())
        }

        /**
         * Wraps resolveService with two counter updates; with slotA at 124, round is 135 and slotB
         * becomes 7.
         */
        override fun invoke(): BundleIdentifierValidator {
            val round = slotA + 11
            slotB = round % 128
            round % 2
            val service = resolveService()
            val next = slotB + 1
            slotA = next % 128
            next % 2
            return service
        }

        /**
         * The length is 1 - 4 * second, so both call sites, which pass second 0, get a one-byte
         * result and return on the first pass; third lowers the starting value in steps of four,
         * which is how the two calls produce different names.
         */
        private fun decodeBytesSecond(first: Byte, second: Short, third: Short, out: Array<Any?>) {
            var source = 4 - first * 2
            val length = 1 - second * 4
            val data = encodedData
            var value = 116 - third * 4
            val result = ByteArray(length)
            val last = length - 1
            var index: Int
            // With no data the start value is derived from last and source instead, and source
            // moves one byte ahead.
            if (data == null) {
                value = last + source
                source++
                index = 0
            } else {
                index = 0
            }
            while (true) {
                result[index] = value.toByte()
                if (index == last) {
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                index++
                value += data!![source]
                source++
            }
        }

        fun initEncodedData() {
            // encodedData is non-null but empty, so only one-byte names can be produced without an
            // index error.
            encodedData = byteArrayOf()
            encodedOffset = 209
        }
    }

}

/*
 * Holds the outcome of one analysis (resolution, type, mode, per-media results, optional score,
 * source analysis, id, params, error and raw server response) and moves it through Android parcels
 * by hand-written writeToParcel and CREATOR.createFromParcel pairs, which must read fields in
 * exactly the order they are written. Two secondary constructors derive a result from an Analysis:
 * one from a success flag and optional per-media outcomes, one from a throwable that marks
 * everything FAILED. Both toString methods assemble their text from pieces built at runtime by
 * private companion helpers. Those helpers resolve methods through ReflectionCache and store them
 * in its shared methods map under integer keys.
 */
package io.unico.liveness.sdk.analysis.entity

import android.os.Parcel
import android.os.Parcelable
import io.unico.internal.KeyedCounter
import io.unico.internal.IndexHolder as LoopCounter
import io.unico.internal.IndexHolder as PairCounter
import io.unico.liveness.sdk.core.model.OzAbstractMedia
import io.unico.liveness.sdk.exceptions.OzException
import java.lang.reflect.Method
import kotlin.Pair
import kotlinx.parcelize.parcelableCreator
import io.unico.sdk.capture.ReflectionCache

/**
 * Nullable fields are parcelled behind an int flag (0 for null, 1 for present); resultMedia is a
 * var, so the list can be replaced after construction without copying the object.
 */
data class AnalysisResult(

    val resolution: Resolution,
    val type: Analysis.Type,
    val mode: Analysis.Mode,
    var resultMedia: List<ResultMedia>,
    val confidenceScore: Float? = null,

    /**
     * Hold information about an analysis.
     */
    val analysis: Analysis? = null,
    val analysisId: String? = null,
    val params: Map<String, Any>? = null,
    /**
     * Hold information about an error.
     */
    val error: AnalysisError? = null,
    val serverRawResponse: String? = null

) : Parcelable {

    /**
     * Builds one ResultMedia per media of the analysis. For example, with success = true and
     * mediaResults holding media A as (false, 0.3f) but lacking B, A is DECLINED with score 0.3f
     * and B is SUCCESS with a null score. A null map gives every media the overall outcome.
     * analysisId, error and serverRawResponse stay null.
     */
    constructor(
        success: Boolean,
        analysis: Analysis,
        confidenceScore: Float?,
        mediaResults: Map<OzAbstractMedia, Pair<Boolean, Float?>>?
    ) : this(
        resolution = if (success) Resolution.SUCCESS else Resolution.DECLINED,
        type = analysis.type,
        mode = analysis.mode,
        resultMedia = analysis.mediaList.map { media ->
            // Media without an own result take the overall outcome.
            val (passed, score) = mediaResults?.get(media) ?: (success to null)
            // Each entry copies the analysis type and wraps the original media in SourceMedia; the
            // third argument is true for every entry built here.
            ResultMedia(
                if (passed) Resolution.SUCCESS else Resolution.DECLINED,
                analysis.type,
                true,
                SourceMedia(media),
                score
            )
        },
        confidenceScore = confidenceScore,
        analysis = analysis,
        params = analysis.params
    )

    /**
     * Marks the whole result and every media FAILED with no confidence score. The error keeps
     * throwable.message, which may be null, and an apiErrorCode only when the throwable is an
     * OzException; any other throwable yields a null code.
     */
    constructor(throwable: Throwable, analysis: Analysis) : this(
        resolution = Resolution.FAILED,
        type = analysis.type,
        mode = analysis.mode,
        resultMedia = analysis.mediaList.map { media ->
            ResultMedia(Resolution.FAILED, analysis.type, true, SourceMedia(media))
        },
        analysis = analysis,
        params = analysis.params,
        error = AnalysisError(throwable.message, (throwable as? OzException)?.apiErrorCode)
    )

    data class AnalysisError @JvmOverloads constructor(

        /**
         * Hold the error message.
         */
        val message: String? = null,
        /**
         * Hold the error code, if one was available.
         */
        val apiErrorCode: Int? = null

    ) : Parcelable {

        override fun describeContents(): Int {
            return 0
        }

        // Parcel layout is the message string, then a flag int, then the code only when the flag
        // is 1. createFromParcel reads the same sequence, and any change here must be mirrored
        // there.
        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
            writeString(message)
            if (apiErrorCode == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(apiErrorCode)
            }
        }

        // Concatenates runtime-decoded text with the field values.
        override fun toString(): String {
            return decryptPairs("", 22).intern() + message + decryptPairs("", 15).intern() + apiErrorCode + ""
        }

        // Serves as the Parcelable creator; the char and byte fields are inputs only to the
        // private text-building helpers below.
        companion object CREATOR : Parcelable.Creator<AnalysisError> {

            private var firstShiftKey: Char = '\u2418'
            private var firstMixKey: Char = '\u6582'
            private var secondShiftKey: Char = '\u726b'
            private var secondMixKey: Char = '\u31ef'
            private var keyBytes: ByteArray? = byteArrayOf()

            /**
             * A nonzero flag means an int code follows. A reader out of step with writeToParcel
             * would shift every later value of the enclosing AnalysisResult parcel.
             */
            override fun createFromParcel(parcel: Parcel): AnalysisError {
                val message = parcel.readString()
                val apiErrorCode = if (parcel.readInt() == 0) null else parcel.readInt()
                return AnalysisError(message, apiErrorCode)
            }

            /**
             * Parcelable contract: returns a null-filled array of the requested size.
             */
            override fun newArray(size: Int): Array<AnalysisError?> {
                return arrayOfNulls(size)
            }

            // Resolves the cached reflective method under the given key and invokes it, unwrapping invocation failures.
            private fun invokeCached(key: Int, args: Array<Any?>, lookup: () -> Method): Any? {
                try {
                    @Suppress("UNCHECKED_CAST")
                    val methods = ReflectionCache.methods as MutableMap<Any?, Any?>
                    // The lookup runs only on a cache miss. Both companions cast the same
                    // ReflectionCache.methods map and store entries in it, so integer keys must
                    // not collide between their callers.
                    var method = methods[key]
                    if (method == null) {
                        method = lookup()
                        methods[key] = method
                    }
                    return (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    // Method.invoke wraps exceptions from the target in InvocationTargetException;
                    // rethrowing the cause surfaces the real exception, and a throwable without a
                    // cause is rethrown as is.
                    throw e.cause ?: e
                }
            }

            /**
             * Resolves a method taking four primitive ints on the class returned by
             * ReflectionCache.loadClass, named by decryptName(0, 0, 0); it backs cache key
             * 1242914598.
             */
            private fun roundMethod(): Method =
                (ReflectionCache.loadClass(37092.toChar(), 1717, 31) as Class<*>).getMethod(
                    decryptName(0, 0, 0),
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType
                )

            // Decodes an obfuscated string two characters at a time in 16 rounds each.
            private fun decryptPairs(s: String, len: Int): String {
                val data = s.toCharArray()
                val counter = PairCounter()
                val result = CharArray(data.size)
                counter.index = 0
                val block = CharArray(2)
                // Works on two chars at a time, reading start + 1, so the input length must be
                // even.
                while (counter.index < data.size) {
                    val start = counter.index
                    block[0] = data[start]
                    block[1] = data[start + 1]
                    // sum starts at 58224 and falls by 40503 after each of the 16 rounds, for
                    // example to 17721 after the first. Each round first rewrites block[1] from
                    // block[0], then block[0] from the new block[1], both through the cached
                    // four-int method.
                    var sum = 58224
                    for (round in 0 until 16) {
                        val left = block[0]
                        block[1] = invokeCached(
                            1242914598,
                            arrayOf<Any?>(
                                block[1].code,
                                (left.code + sum) xor ((left.code shl 4) +
                                        (firstShiftKey.code.toLong() xor 0x2761be1f50e737cbL).toInt().toChar().code),
                                left.code ushr 5,
                                firstMixKey.code
                            )
                        ) { roundMethod() } as Char
                        val right = block[1]
                        block[0] = invokeCached(
                            1242914598,
                            arrayOf<Any?>(
                                block[0].code,
                                (right.code + sum) xor ((right.code shl 4) +
                                        (secondShiftKey.code.toLong() xor 0x2761be1f50e737cbL).toInt().toChar().code),
                                right.code ushr 5,
                                secondMixKey.code
                            )
                        ) { roundMethod() } as Char
                        sum -= 40503
                    }
                    // The finished pair is stored at the same two positions it was read from.
                    result[start] = block[0]
                    result[start + 1] = block[1]
                    // Nothing else in the loop changes counter.index, so the loop advances only
                    // through this reflective call, which receives the counter as both arguments.
                    invokeCached(-2036391530, arrayOf<Any?>(counter, counter)) {
                        (ReflectionCache.loadClass(0.toChar(), 1285, 37) as Class<*>).getMethod(
                            decryptName(0, 1, 0),
                            Any::class.java,
                            Any::class.java
                        )
                    }
                }
                // Only the first len chars are returned; len must not exceed the input length, or
                // the String constructor throws.
                return String(result, 0, len)
            }

            // Builds a reflective method name from the key bytes.
            private fun decryptName(s: Short, b: Byte, s1: Short): String {
                // The result has s * 4 + 1 bytes and starts at 121 - b * 4. With s = 0 the length
                // is 1, so the loop returns after the first byte and keyBytes is never read.
                var value = 121 - b * 4
                val length = s * 4 + 1
                var index = 3 - s1 * 2
                val bytes = keyBytes
                val out = ByteArray(length)
                if (bytes == null) {
                    value += -index
                }
                var pos = 0
                while (true) {
                    // index is advanced before each read, so the first key byte used is at 4 - s1
                    // * 2, and each later byte subtracts the next entry.
                    index++
                    val next = pos + 1
                    out[pos] = value.toByte()
                    // ISO_8859_1 maps each byte to the char of the same value 0 to 255, so the
                    // name has exactly length chars.
                    if (next == length) return String(out, Charsets.ISO_8859_1)
                    value += -bytes!![index]
                    pos = next
                }
            }
        }

    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Order: the three enum names, the media count and each ResultMedia, then flagged score,
     * flagged analysis, analysisId, flagged params (count then key/value pairs), flagged error and
     * serverRawResponse. For example, a null score and two params write 0, then 1, 2, k1, v1, k2,
     * v2.
     */
    override fun writeToParcel(dest: Parcel, flags: Int): Unit = with(dest) {
        writeString(resolution.name)
        writeString(type.name)
        writeString(mode.name)
        resultMedia.apply {
            writeInt(size)
            forEach { it.writeToParcel(dest, flags) }
        }
        if (confidenceScore == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeFloat(confidenceScore)
        }
        if (analysis == null) {
            writeInt(0)
        } else {
            writeInt(1)
            analysis.writeToParcel(dest, flags)
        }
        writeString(analysisId)
        if (params == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(params.size)
            for ((key, value) in params) {
                writeString(key)
                // writeValue accepts only types Parcel knows how to write, so a param value of any
                // other type makes writing fail at runtime.
                writeValue(value)
            }
        }
        if (error == null) {
            writeInt(0)
        } else {
            writeInt(1)
            error.writeToParcel(dest, flags)
        }
        writeString(serverRawResponse)

    }

    // Concatenates runtime-decoded text with the field values.
    override fun toString(): String {
        // The decryptChars calls read consecutive ranges of keyChars: offsets 0, 26, 33, 40, 54,
        // 65 and 73 with lengths 26, 7, 7, 14, 11, 8 and 20, so each range ends where the next one
        // starts, up to index 92.
        return decryptChars(63111.toChar(), 26, 0).intern() + resolution +
                decryptChars(0.toChar(), 7, 26).intern() + type +
                decryptChars(47688.toChar(), 7, 33).intern() + mode +
                decryptChars(0.toChar(), 14, 40).intern() + resultMedia +
                decryptXor(43351.toChar(), "", 0, "", "").intern() + confidenceScore +
                decryptChars(53293.toChar(), 11, 54).intern() + analysis +
                decryptXor(22841.toChar(), "", 670486730, "", "").intern() + analysisId +
                decryptXor(0.toChar(), "", 2095357263, "", "").intern() + params +
                decryptChars(0.toChar(), 8, 65).intern() + error +
                decryptChars(0.toChar(), 20, 73).intern() + serverRawResponse + ""
    }
    companion object CREATOR : Parcelable.Creator<AnalysisResult> {

        private var keyOffset: Int = 4
        private var keyChar: Char = '\uea50'
        private var keyChars: CharArray = charArrayOf()
        private var keyLong: Long = 4299584590435360040L
        private var keyLong2: Long = 1858022572277248922L

        override fun createFromParcel(parcel: Parcel): AnalysisResult {
            // Enum names must match between writer and reader. A null string fails the non-null
            // assertion, and an unknown name makes valueOf throw IllegalArgumentException.
            val resolution = Resolution.valueOf(parcel.readString()!!)
            val type = Analysis.Type.valueOf(parcel.readString()!!)
            val mode = Analysis.Mode.valueOf(parcel.readString()!!)
            val size = parcel.readInt()
            val resultMedia = ArrayList<ResultMedia>(size)
            repeat(size) {
                // Elements are read with the parcelize creator for ResultMedia, which must consume
                // exactly what ResultMedia.writeToParcel wrote in the loop of writeToParcel.
                resultMedia.add(parcelableCreator<ResultMedia>().createFromParcel(parcel))
            }
            val confidenceScore = if (parcel.readInt() == 0) null else parcel.readFloat()
            val analysis = if (parcel.readInt() == 0) null else parcelableCreator<Analysis>().createFromParcel(parcel)
            val analysisId = parcel.readString()
            val params: Map<String, Any>? = if (parcel.readInt() == 0) {
                null
            } else {
                val paramCount = parcel.readInt()
                // LinkedHashMap keeps the written key order. Values are read with this class's
                // classloader, and the unchecked cast below lets any null read back sit in a map
                // typed as non-null.
                val map = LinkedHashMap<String?, Any?>(paramCount)
                repeat(paramCount) {
                    map[parcel.readString()] = parcel.readValue(AnalysisResult::class.java.classLoader)
                }
                @Suppress("UNCHECKED_CAST")
                map as Map<String, Any>
            }
            // Same flag convention as the other fields, tested here as nonzero rather than zero.
            val error = if (parcel.readInt() != 0) AnalysisError.CREATOR.createFromParcel(parcel) else null
            val serverRawResponse = parcel.readString()
            return AnalysisResult(
                resolution,
                type,
                mode,
                resultMedia,
                confidenceScore,
                analysis,
                analysisId,
                params,
                error,
                serverRawResponse
            )
        }


        override fun newArray(size: Int): Array<AnalysisResult?> {
            return arrayOfNulls(size)
        }

        // Resolves the cached reflective method under the given key and invokes it, unwrapping invocation failures.
        private fun invokeCached(key: Int, args: Array<Any?>, lookup: () -> Method): Any? {
            try {
                @Suppress("UNCHECKED_CAST")
                val methods = ReflectionCache.methods as MutableMap<Any?, Any?>
                var method = methods[key]
                if (method == null) {
                    method = lookup()
                    methods[key] = method
                }
                return (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        /**
         * Moves a LoopCounter forward through the method cached under 890162517. Both loops in
         * decryptChars depend on this call to advance. The lookup reads keyBytes[2], so keyBytes
         * needs at least three entries.
         */
        private fun advanceCounter(counter: LoopCounter) {
            invokeCached(890162517, arrayOf<Any?>(counter, counter)) {
                (ReflectionCache.loadClass(22860.toChar(), 1682, 35) as Class<*>).getMethod(
                    decryptBytes(keyBytes!![2], keyBytes!![2], keyBytes!![2].toShort()),
                    Any::class.java,
                    Any::class.java
                )
            }
        }

        // Decodes an obfuscated string from the key characters.
        private fun decryptChars(c: Char, len: Int, off: Int): String {
            // The first pass turns each char of keyChars[off until off + len] into a Long through
            // two cached methods: a one-int method, then a four-argument method fed the position,
            // keyLong and c. The second pass narrows those values to chars.
            val counter = LoopCounter()
            val values = LongArray(len)
            counter.index = 0
            while (counter.index < len) {
                val index = counter.index
                val code = invokeCached(886793594, arrayOf<Any?>(keyChars[off + index].code)) {
                    (ReflectionCache.loadClass(0.toChar(), 33, 34) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                } as Long
                values[index] = invokeCached(-83422514, arrayOf<Any?>(code, index.toLong(), keyLong, c.code)) {
                    (ReflectionCache.loadClass(49408.toChar(), 1500, 38) as Class<*>).getMethod(
                        decryptBytes(keyOffset.toByte(), keyBytes!![2], keyBytes!![2].toShort()),
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                } as Long
                advanceCounter(counter)
            }
            val chars = CharArray(len)
            counter.index = 0
            while (counter.index < len) {
                val index = counter.index
                // toInt().toChar() keeps only the low 16 bits of each computed value.
                chars[index] = values[index].toInt().toChar()
                advanceCounter(counter)
            }
            return String(chars)
        }
        private var keyInt: Int = 1832792986
        private var keyBytes: ByteArray? = byteArrayOf()

        // Builds a reflective method name from the key bytes.
        private fun decryptBytes(b: Byte, b1: Byte, s: Short): String {
            val bytes = keyBytes
            var index = 4 - s * 3
            val length = b1 * 4 + 1
            var value = b + 97
            val out = ByteArray(length)
            val last = length - 1
            var pos = 0
            // With null keyBytes the first byte becomes last + index, and only a one-byte result
            // avoids the non-null assertion in the loop.
            if (bytes == null) {
                value = last + index
                index++
            }
            while (true) {
                out[pos] = value.toByte()
                if (pos == last) return String(out, Charsets.ISO_8859_1)
                pos++
                value += bytes!![index]
                index++
            }
        }

        // Decodes an obfuscated string by mixing it with a rolling key.
        private fun decryptXor(c: Char, s: String, i: Int, s1: String, s2: String): String {
            // Mixes copies of the key and salt, so the caller's arrays stay unchanged. keyCopy[0]
            // is XORed with c and saltCopy[2] raised by the low 16 bits of i before any output is
            // produced.
            val key = s2.toCharArray()
            val salt = s1.toCharArray()
            val data = s.toCharArray()
            val counter = KeyedCounter()
            val keyCopy = key.copyOf()
            val saltCopy = salt.copyOf()
            keyCopy[0] = (keyCopy[0].code xor c.code).toChar()
            saltCopy[2] = (saltCopy[2].code + i.toChar().code).toChar()
            val result = CharArray(data.size)
            counter.index = 0
            while (counter.index < data.size) {
                // Two cached one-argument methods on the counter yield the positions first and
                // second, which select entries of saltCopy and keyCopy for this step.
                val first = invokeCached(428235435, arrayOf<Any?>(counter)) {
                    (ReflectionCache.loadClass(0.toChar(), 2247, 50) as Class<*>).getMethod(
                        decryptBytes(11, keyBytes!![2], keyBytes!![2].toShort()),
                        Any::class.java
                    )
                } as Int
                val second = invokeCached(-1711647489, arrayOf<Any?>(counter)) {
                    (ReflectionCache.loadClass(43197.toChar(), 309, 32) as Class<*>).getMethod("", Any::class.java)
                } as Int
                // Updates the counter from the key char at index % 4 times 32718 and the salt char
                // at first; the counter.key read below depends on this call.
                invokeCached(
                    -990976189,
                    arrayOf<Any?>(counter, keyCopy[counter.index % 4].code * 32718, saltCopy[first].code)
                ) {
                    (ReflectionCache.loadClass(46516.toChar(), 2441, 38) as Class<*>).getMethod(
                        decryptBytes(17, keyBytes!![2], keyBytes!![2].toShort()),
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                }
                // The salt char at second is replaced using the key char at second times 32718 and
                // the salt char at first, so later steps see the changed salt.
                saltCopy[second] = invokeCached(
                    -472419909,
                    arrayOf<Any?>(keyCopy[second].code * 32718, saltCopy[first].code)
                ) {
                    (ReflectionCache.loadClass(39440.toChar(), 2035, 35) as Class<*>).getMethod(
                        decryptBytes(19, keyBytes!![2], keyBytes!![2].toShort()),
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                } as Char
                val mixed = counter.key
                keyCopy[second] = mixed
                val index = counter.index
                // Each output char is the new key char XOR the input char XOR three terms from
                // keyLong2, keyInt and keyChar, each XORed with the same 64-bit mask. The keyInt
                // term is cut to 32 bits, the keyChar term to 16 bits, and the result to a char.
                result[index] = (mixed.code.toLong() xor data[index].code.toLong() xor
                        (keyLong2 xor 0x19c905af6d3e339aL) xor
                        (keyInt.toLong() xor 0x19c905af6d3e339aL).toInt().toLong() xor
                        (keyChar.code.toLong() xor 0x19c905af6d3e339aL).toInt().toChar().code.toLong()).toInt().toChar()
                // Unlike the other helpers, this loop advances its counter directly rather than
                // through a reflective call.
                counter.index = index + 1
            }
            return String(result)
        }
    }

}

/*
 * Turns a list of captured media into a MediaUploadPaths value: each video file is read and passed
 * through ByteEncoder.encode, and so is the best-shot image when the item at index 0 is a video
 * that has one. Items that are not videos only trigger the supplied callback. The map keys come
 * from decodeString, which copies a slice of the companion's character table, maps each character
 * through methods looked up by reflection and cached in ReflectionCache, and can then rotate,
 * reverse and shift the result. The companion init block fills the tables before it builds
 * mediaKey, and every decode reads those tables.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import io.unico.liveness.sdk.core.model.OzAbstractMedia
import java.io.File
import java.lang.reflect.Method
import java.nio.charset.Charset
import io.unico.sdk.capture.ReflectionCache as ClassCache

/**
 * Maps the captured media files to their encoded contents
 *
 * @param medias List of captured media files
 * @param onUnsupportedMedia Callback invoked for every media that is not a video
 */
internal class MediaPathMapper(
    private val medias: List<OzAbstractMedia>,
    private val onUnsupportedMedia: () -> Unit
) {

    /**
     * Walks medias in order and keeps each item's position. The best shot is taken only from index
     * 0, so if that item is not a video, bestShot stays empty even when later videos have one.
     */
    fun mapMedia(): MediaUploadPaths {
        var bestShot = ""
        // LinkedHashMap keeps insertion order, so the videos appear in the result in the same
        // order as in medias.
        val videos = LinkedHashMap<String, Map<String, String>>()
        medias.forEachIndexed { index, media ->
            if (media !is OzAbstractMedia.OzVideo) {
                onUnsupportedMedia()
            } else {
                if (index == 0) {
                    val bestShotPath = media.bestShotPath
                    if (bestShotPath != null) {
                        bestShot = encodeFile(bestShotPath)
                    }
                }
                // The key suffix is the one-based position in medias, not a count of videos. If
                // index 0 is skipped, the video at index 1 still gets suffix 2.
                val key = decodeString("", intArrayOf(), true).intern() + (index + 1)
                // Each video gets its own inner map with one entry, the encoded video file under a
                // decoded key.
                val paths = LinkedHashMap<String, String>()
                paths[decodeString("", intArrayOf(), true).intern()] = encodeFile(media.videoPath)
                videos[key] = paths
            }
        }
        return MediaUploadPaths(bestShot, videos)
    }

    companion object {

        /**
         * decodeName reads nameBytes as the amounts to subtract between successive output bytes.
         * initNameTable sets both of these fields.
         */
        private var nameBytes: ByteArray? = null
        private var nameSeed = 0
        /**
         * This is the source table for decodeString. Each call maps the whole table through a
         * reflected method before it copies a slice out.
         */
        private var encodedChars: CharArray? = null

        /**
         * This is set once in the companion init block, after both tables are filled.
         */
        lateinit var mediaKey: String

        /**
         * The order matters because decodeString reads encodedChars, so the tables must be set
         * before mediaKey is computed.
         */
        init {
            initNameTable()
            initEncodedChars()
            mediaKey = decodeString("", intArrayOf(), true).intern()
        }

        @JvmStatic
        fun initNameTable() {
            nameBytes = byteArrayOf()
            nameSeed = 146
        }

        @JvmStatic
        fun initEncodedChars() {
            encodedChars = charArrayOf()
        }

        @JvmStatic
        private fun encodeFile(path: String): String {
            // The whole file is read into memory before encoding, and a missing or unreadable path
            // throws out of mapMedia.
            return ByteEncoder.encode(File(path).readBytes())
        }

        private fun decodeString(data: String?, params: IntArray, reverse: Boolean): String {
            val bytes = data?.toByteArray(Charset.forName(""))
            val state = Geolocation()
            // params holds offset, length, shift and rotation, in that order. The steps run as
            // table mapping, slice copy, per-character decode when data is non-null, rotation,
            // reversal, then shift.
            val offset = params[0]
            val length = params[1]
            val shift = params[2]
            val rotation = params[3]
            var table = encodedChars
            if (table != null) {
                val mapped = CharArray(table.size)
                for (i in table.indices) {
                    mapped[i] = try {
                        // The Method is looked up only when the cache has no entry under this
                        // fixed key, so later calls reuse it without reflection lookups.
                        var method = ClassCache.methods[-741071399]
                        if (method == null) {
                            val decoderClass = ClassCache.loadClass(
                                TextUtils.lastIndexOf("", '0') + 1848,
                                TextUtils.indexOf("", "").toChar(),
                                TextUtils.indexOf("", "", 0, 0) + 46
                            ) as Class<*>
                            method = decoderClass.getMethod(decodeName(0, 0, 0), Int::class.javaPrimitiveType)
                            ClassCache.methods[-741071399] = method
                        }
                        (method as Method).invoke(null, table[i].code) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps anything the target throws. Rethrowing the cause
                        // surfaces the original error instead of the wrapper.
                        throw e.cause ?: e
                    }
                }
                table = mapped
            }
            var chars = CharArray(length)
            // This copies length chars starting at offset. If offset plus length runs past the
            // table's end, it throws.
            System.arraycopy(table, offset, chars, 0, length)
            // Each byte of data picks the decoder for its position: value 1 uses one two-argument
            // method and any other value uses another. Both get the current char and the
            // previously decoded char, so each output depends on everything before it.
            if (bytes != null) {
                val decoded = CharArray(length)
                state.index = 0
                var previous = '\u0000'
                while (state.index < length) {
                    val position = state.index
                    if (bytes[position].toInt() == 1) {
                        decoded[position] = try {
                            var method = ClassCache.methods[-1630594109]
                            if (method == null) {
                                val nanos = SystemClock.elapsedRealtimeNanos()
                                val decoderClass = ClassCache.loadClass(
                                    TextUtils.indexOf("", "") + 654,
                                    ((if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1) - 1).toChar(),
                                    -16777158 - Color.rgb(0, 0, 0)
                                ) as Class<*>
                                method = decoderClass.getMethod(
                                    decodeName(0, 0, 2),
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                ClassCache.methods[-1630594109] = method
                            }
                            (method as Method).invoke(null, chars[position].code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        decoded[position] = try {
                            var method = ClassCache.methods[637854715]
                            if (method == null) {
                                val complex = TypedValue.complexToFloat(0)
                                val decoderClass = ClassCache.loadClass(
                                    TextUtils.indexOf("", "", 0) + 1929,
                                    (KeyEvent.getDeadChar(0, 0) + 53091).toChar(),
                                    (if (complex > 0.0f) 1 else if (complex == 0.0f) 0 else -1) + 40
                                ) as Class<*>
                                method = decoderClass.getMethod(
                                    decodeName(0, 0, 0 or 0x38),
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                ClassCache.methods[637854715] = method
                            }
                            (method as Method).invoke(null, chars[position].code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    // The decoded char becomes the input paired with the next position.
                    previous = decoded[state.index]
                    // Advances the decoder state to the next position
                    try {
                        // Nothing else in this loop changes state.index, so the loop moves forward
                        // only through this reflected call.
                        var method = ClassCache.methods[-1724945334]
                        if (method == null) {
                            val minVolume = AudioTrack.getMinVolume()
                            val decoderClass = ClassCache.loadClass(
                                1969 - Color.blue(0),
                                (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar(),
                                View.MeasureSpec.makeMeasureSpec(0, 0) + 36
                            ) as Class<*>
                            method = decoderClass.getMethod(decodeName(0, 0, 3), Any::class.java, Any::class.java)
                            ClassCache.methods[-1724945334] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                chars = decoded
            }
            // This moves the first rotation chars to the end. For "abcde" with rotation 2, split
            // is 3, "ab" goes to positions 3 and 4, and "cde" goes to 0 through 2, giving "cdeab".
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            // Reversing copies from the back, so "cdeab" becomes "baedc".
            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    reversed[state.index] = chars[length - state.index - 1]
                    state.index++
                }
                chars = reversed
            }
            // This subtracts shift from every char code, so with shift 3 a 'd' becomes 'a'.
            if (shift > 0) {
                state.index = 0
                while (state.index < length) {
                    chars[state.index] = chars[state.index] - params[2]
                    state.index++
                }
            }
            return String(chars)
        }

        /**
         * This builds 1 - first * 4 bytes. The first byte is third + 66, and each later byte
         * subtracts nameBytes at positions starting from 4 - second * 4. With first 0 the length
         * is 1, so the loop returns after one byte, and a non-null nameBytes is never indexed. For
         * example, third 2 yields the single byte 68.
         */
        private fun decodeName(first: Int, second: Int, third: Int): String {
            val table = nameBytes
            val length = 1 - first * 4
            var value = third + 66
            var position = 3 - second * 4
            val out = ByteArray(length)
            var index = -1
            val last = length - 1
            // When nameBytes is null, the starting value becomes last minus position instead,
            // which is -3 when first and second are 0.
            if (table == null) {
                value = last - position
            }
            while (true) {
                index++
                out[index] = value.toByte()
                position++
                if (index == last) {
                    // every byte becomes the char with the same code
                    return String(out, Charsets.ISO_8859_1)
                }
                value -= table!![position]
            }
        }
    }
}

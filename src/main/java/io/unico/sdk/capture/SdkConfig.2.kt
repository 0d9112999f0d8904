package io.unico.sdk.capture

import android.media.AudioTrack
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import bb.c_2
import java.lang.reflect.Method

data class SdkConfig(
    @c_2("apiKey")
    val apiKey:String,
    @c_2("packgeName")
    val packageName:String,
    @c_2("language")
    val language:String,
    @c_2("features")
    val features:List<String>,
    @c_2("mobileTech")
    @JvmField
    var mobileTech:String = decodeTable("", intArrayOf(), false).intern(),
): ConfigPayload {

    override fun toString(): String {
        val minVolume = AudioTrack.getMinVolume()
        val streamSeed = (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 1
        return decodeTable("", intArrayOf(), false).intern() + apiKey + decodeTable("", intArrayOf(), false).intern() + packageName + decodeStream("", streamSeed).intern() + language + decodeTable("", intArrayOf(), true).intern() + features.toString() + decodeTable("", intArrayOf(), true).intern() + mobileTech + ""
    }

    companion object {
        // Source bytes from which the reflected method names are rebuilt.
        private val nameData: ByteArray = byteArrayOf()

        // Character table and key used to rebuild the encoded literals.
        private val charTable: CharArray? = charArrayOf()
        private val streamKey: Long = 7059764988914543542L

        @Deprecated("")
        @JvmField
        var legacyValue: String = decodeTable("", intArrayOf(), false).intern()

        // Rebuilds a literal from a slice of the character table; params holds offset, length, shift and rotation.
        private fun decodeTable(data: String?, params: IntArray, reverse: Boolean): String {
            val flags = data?.toByteArray(charset(""))
            val cursor = DecodeCursor()
            val offset = params[0]
            val length = params[1]
            val shift = params[2]
            val rotation = params[3]
            var table = charTable
            if (table != null) {
                val mapped = CharArray(table.size)
                for (i in table.indices) {
                    mapped[i] = invokeCached(-741071399, arrayOf<Any?>(table[i].code)) {
                        val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                        val owner = ReflectionCache.loadClass(
                            ExpandableListView.getPackedPositionType(0L) + 1847,
                            (-1 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1)).toChar(),
                            46 - KeyEvent.normalizeMetaState(0),
                        ) as Class<*>
                        owner.getMethod(decodeName(0, 0x38, -1), Int::class.javaPrimitiveType)
                    } as Char
                }
                table = mapped
            }
            var chars = CharArray(length)
            System.arraycopy(table, offset, chars, 0, length)
            if (flags != null) {
                val decoded = CharArray(length)
                cursor.index = 0
                var previous = '\u0000'
                while (cursor.index < length) {
                    val index = cursor.index
                    val current = chars[index]
                    decoded[index] = if (flags[index] == 1.toByte()) {
                        invokeCached(-1630594109, arrayOf<Any?>(current.code, previous.code)) {
                            val owner = ReflectionCache.loadClass(
                                Gravity.getAbsoluteGravity(0, 0) + 654,
                                View.combineMeasuredStates(0, 0).toChar(),
                                (ViewConfiguration.getWindowTouchSlop() shr 8) + 58,
                            ) as Class<*>
                            owner.getMethod(decodeName(0, 0x36, -1), Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        } as Char
                    } else {
                        invokeCached(637854715, arrayOf<Any?>(current.code, previous.code)) {
                            val owner = ReflectionCache.loadClass(
                                (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 1929,
                                (53091 - ExpandableListView.getPackedPositionType(0L)).toChar(),
                                (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 40,
                            ) as Class<*>
                            owner.getMethod(decodeName(0, 0, -1), Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        } as Char
                    }
                    previous = decoded[cursor.index]
                    // The reflected call advances the cursor.
                    invokeCached(-1724945334, arrayOf<Any?>(cursor, cursor)) {
                        val packed = ExpandableListView.getPackedPositionForGroup(0)
                        val owner = ReflectionCache.loadClass(
                            (if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 1969,
                            (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar(),
                            36 - (ViewConfiguration.getPressedStateDuration() shr 16),
                        ) as Class<*>
                        owner.getMethod(decodeName(0, 0x35, -1), Any::class.java, Any::class.java)
                    }
                }
                chars = decoded
            }
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            if (reverse) {
                val reversed = CharArray(length)
                cursor.index = 0
                while (cursor.index < length) {
                    reversed[cursor.index] = chars[length - cursor.index - 1]
                    cursor.index++
                }
                chars = reversed
            }
            if (shift > 0) {
                cursor.index = 0
                while (cursor.index < length) {
                    chars[cursor.index] = chars[cursor.index] - shift
                    cursor.index++
                }
            }
            return String(chars)
        }

        // Rebuilds a literal from a key stream; the first four characters are the stream header.
        private fun decodeStream(data: String?, seed: Int): String {
            val source = data?.toCharArray()
            val state = KeyStream()
            val chars = KeyStream.expand(streamKey xor 0x9e339bfded3e5b77uL.toLong(), source, seed)
            state.position = 4
            while (state.position < chars.size) {
                val position = state.position
                val offset = position - 4
                state.offset = offset
                val mixed = (chars[position].code xor chars[position % 4].code).toLong()
                chars[position] = invokeCached(1091062713, arrayOf<Any?>(mixed, offset.toLong(), streamKey)) {
                    val scrollFriction = ViewConfiguration.getScrollFriction()
                    val owner = ReflectionCache.loadClass(
                        3162 - TextUtils.indexOf("", "", 0),
                        TextUtils.getTrimmedLength("").toChar(),
                        (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 36,
                    ) as Class<*>
                    owner.getMethod(
                        decodeName(0, 0x10, -1),
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                    )
                } as Char
                // The reflected call advances the stream position.
                invokeCached(27327316, arrayOf<Any?>(state, state)) {
                    (ReflectionCache.loadClass(
                        3354 - View.resolveSize(0, 0),
                        ExpandableListView.getPackedPositionGroup(0L).toChar(),
                        (ViewConfiguration.getJumpTapTimeout() shr 16) + 54,
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                }
            }
            return String(chars, 4, chars.size - 4)
        }

        // Rebuilds a method name from the name data as Latin-1 bytes.
        private fun decodeName(first: Int, second: Int, start: Int): String {
            var position = start + 4
            val data = nameData
            val length = 1 - first * 2
            var value = 122 - second
            val out = ByteArray(length)
            val last = length - 1
            var index = 0
            out[index] = value.toByte()
            while (index != last) {
                position++
                value -= data[position]
                index++
                out[index] = value.toByte()
            }
            return String(out, Charsets.ISO_8859_1)
        }

        // Looks up a static method once per key and invokes it, rethrowing the underlying cause.
        private fun invokeCached(key: Int, args: Array<Any?>, lookup: () -> Method): Any? {
            try {
                val cache = ReflectionCache.methods
                var method = cache[key]
                if (method == null) {
                    method = lookup()
                    cache[key] = method
                }
                return (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
    }
}

/*
 * Supplies a CaptureDependencyHolder through a zero-argument function object. invoke delegates to
 * createHolder, which asks the service locator for a CaptureDependency and wraps it, or otherwise
 * throws NotImplementedError. That error's message is the type's simple name followed by text
 * rebuilt by decodeText. decodeText reassembles that text character by character from the
 * companion's shared key and table fields, calls helper methods found by reflection, and caches
 * them in ReflectionCache.methodCache under fixed integer keys. decodeName builds those helper
 * method names from nameKey, so the companion init must run initNameKey and resetState before any
 * decode.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda
import io.unico.sdk.capture.ReflectionCache as ReflectionRegistry
import io.unico.sdk.capture.StringDecoderState as DecodeState
import io.unico.sdk.capture.ServiceLocator as DependencyRegistry

/**
 * Function object whose single invoke produces the dependency holder; one shared instance is kept
 * in the companion.
 */
internal class ShortcutLambda : Lambda<CaptureDependencyHolder>(0), Function0<CaptureDependencyHolder> {

    override fun invoke(): CaptureDependencyHolder {
        // After companion init invokeCounter is 71, so next is 98, which is even; the holder is
        // returned and invokeParity ends at 16 (144 mod 128).
        val next = invokeCounter + 27
        invokeParity = next % 128
        if (next % 2 == 0) {
            val holder = createHolder()
            val after = invokeCounter + 73
            invokeParity = after % 128
            return holder
        }
        createHolder()
        throw NullPointerException()
    }

    fun createHolder(): CaptureDependencyHolder {
        // A non-null result is cast to CaptureDependency, so an object of another type raises
        // ClassCastException here.
        val dependency = DependencyRegistry.resolve(CaptureDependency::class)
        if (dependency != null) {
            return CaptureDependencyHolder(dependency as CaptureDependency)
        }
        val simpleName = CaptureDependency::class.simpleName
        // These Android calls with zero or empty arguments feed decodeText's five parameters.
        // hiRaw goes to the first-character call and startRaw places the read position. loRaw and
        // countRaw enter each later character's mix, and saltRaw goes to the length lookup.
        val hiRaw = (ViewConfiguration.getTouchSlop() shr 8) + 1931793437
        val loRaw = ((ViewConfiguration.getFadingEdgeLength() shr 16) + 125).toByte()
        val startRaw = Color.green(0) - 632834326
        val countRaw = (KeyEvent.getDeadChar(0, 0) + 19).toShort()
        val saltRaw = View.getDefaultSize(0, 0) - 31
        val out = arrayOfNulls<Any>(1)
        decodeText(hiRaw, loRaw, startRaw, countRaw, saltRaw, out)
        // If simpleName is null, Kotlin's string concatenation inserts the text null; intern()
        // returns the pooled copy of the decoded part.
        throw NotImplementedError(simpleName + (out[0] as String).intern())
    }

    companion object {
        /**
         * Every read from the tables and from textOffset and textKey is XORed with this value
         * after widening to Long and then truncated, so only its low bits take effect.
         */
        private const val XOR_KEY = 0x4d8aeaa8b91b82eeL

        private var nameKey: ByteArray? = null
        private var nameSalt: Int = 0
        private var textKey: Int = 0
        private var textShorts: ShortArray? = null
        private var textSeed: Int = 0
        private var textOffset: Int = 0
        private var textBytes: ByteArray? = null
        /**
         * loopParity and loopCounter are advanced mod 128 during decoding but never feed the
         * decoded text.
         */
        private var loopParity: Int = 0
        private var loopCounter: Int = 0
        /**
         * invokeCounter decides which branch invoke takes; invokeParity is written but not read by
         * invoke.
         */
        private var invokeParity: Int = 0
        private var invokeCounter: Int = 0

        @JvmField
        val INSTANCE: ShortcutLambda

        /**
         * Order matters here: both decoders read the name and text fields, so those are set before
         * INSTANCE is built.
         */
        init {
            nameSalt = 0
            initNameKey()
            loopParity = 0
            loopCounter = 1
            invokeParity = 0
            invokeCounter = 1
            resetState()
            INSTANCE = ShortcutLambda()
            // With invokeParity still 0 at this point, invokeCounter becomes 71.
            val next = invokeParity + 71
            invokeCounter = next % 128
        }

        /**
         * textKey is passed raw to the length lookup but is XORed with XOR_KEY when added to a
         * table length; textOffset is always used XORed.
         */
        @JvmStatic
        fun resetState() {
            textOffset = -1666987112
            textKey = -1189379371
            textSeed = 901820141
            textBytes = byteArrayOf()
        }

        @JvmStatic
        fun initNameKey() {
            nameKey = byteArrayOf()
            nameSalt = 63
        }

        // Decodes an obfuscated text into out[0], resolving helper methods reflectively.
        @JvmStatic
        private fun decodeText(hiRaw: Int, loRaw: Byte, startRaw: Int, countRaw: Short, saltRaw: Int, out: Array<Any?>) {
            // state carries the read index, the loop counter and the current and previous
            // characters from the reflective first step into the loop below.
            val state = DecodeState()
            val buf = StringBuilder()
            val key = textKey
            // The length comes from a reflected static method that takes saltRaw and textKey; a
            // result of -1 means the length must be read from the tables instead.
            var length = try {
                val args = arrayOf<Any?>(saltRaw, key)
                val cache = ReflectionRegistry.methodCache
                // This cache key is shared with the index lookup below, so whichever lookup runs
                // first stores the two-int method that both of them reuse.
                var method = cache[-1125839853]
                if (method == null) {
                    val packed = ExpandableListView.getPackedPositionForGroup(0)
                    val cls = ReflectionRegistry.findClass(
                        Color.rgb(0, 0, 0) + 16777994,
                        (if (packed < 0L) -1 else if (packed == 0L) 0 else 1).toChar(),
                        TextUtils.getTrimmedLength("") + 66
                    ) as Class<*>
                    val zero: Byte = 0
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(zero.toInt(), zero.toShort(), zero, nameOut)
                    val name = nameOut[0] as String
                    method = cls.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache[-1125839853] = method
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                // Unwraps the reflection wrapper so callers see the exception thrown by the
                // invoked method itself; a throwable with no cause is rethrown as is.
                throw e.cause ?: e
            }
            val lengthMissing = length == -1
            if (lengthMissing) {
                // textBytes is passed through the reflected byte method into a local copy; the
                // field itself is unchanged, and the index lookup below still reads the original
                // textBytes.
                var bytes = textBytes
                if (bytes != null) {
                    val next = loopCounter + 69
                    loopParity = next % 128
                    val copy = ByteArray(bytes.size)
                    for (idx in 0 until bytes.size) {
                        val step = loopCounter + 91
                        loopParity = step % 128
                        val raw = bytes[idx]
                        val value = try {
                            val args = arrayOf<Any?>(raw.toInt())
                            val cache = ReflectionRegistry.methodCache
                            var method = cache[1596591555]
                            if (method == null) {
                                val minVolume = AudioTrack.getMinVolume()
                                val cls = ReflectionRegistry.findClass(
                                    1929 - (ViewConfiguration.getScrollBarSize() shr 8),
                                    (53091 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)).toChar(),
                                    MotionEvent.axisFromString("") + 41
                                ) as Class<*>
                                // The helper method's name depends on nameSalt masked with 0xf7,
                                // so initNameKey must have run before this.
                                val saltByte = (nameSalt and 0xf7).toByte()
                                val zero: Byte = 0
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(saltByte.toInt(), zero.toShort(), zero, nameOut)
                                method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                cache[1596591555] = method
                            }
                            (method as Method).invoke(null, *args) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        copy[idx] = value
                    }
                    bytes = copy
                }
                if (bytes != null) {
                    val next = loopParity + 125
                    loopCounter = next % 128
                    val source = textBytes
                    val offset = textOffset
                    val index = try {
                        val args = arrayOf<Any?>(startRaw, offset)
                        val cache = ReflectionRegistry.methodCache
                        var method = cache[-1125839853]
                        if (method == null) {
                            val cls = ReflectionRegistry.findClass(
                                View.MeasureSpec.getSize(0) + 778,
                                View.resolveSize(0, 0).toChar(),
                                65 - TextUtils.indexOf("", '0', 0, 0)
                            ) as Class<*>
                            val zero: Byte = 0
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(zero.toInt(), zero.toShort(), zero, nameOut)
                            val name = nameOut[0] as String
                            method = cls.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            cache[-1125839853] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // Reads the length entry at the reflectively computed index, keeps the low
                    // byte of its XOR, and adds the masked textKey. The sum is narrowed to a
                    // signed byte, so the length lies in -128..127.
                    length = ((source!![index].toLong() xor XOR_KEY).toInt().toByte()
                            + (textKey.toLong() xor XOR_KEY).toInt()).toByte().toInt()
                } else {
                    // Without a byte table, the length is read from textShorts at startRaw plus
                    // the masked offset and narrowed to a signed short.
                    length = ((textShorts!![startRaw + (textOffset.toLong() xor XOR_KEY).toInt()].toLong()
                            xor XOR_KEY).toInt().toShort()
                            + (textKey.toLong() xor XOR_KEY).toInt()).toShort().toInt()
                }
            }
            // A length of zero or less skips decoding entirely, so out[0] receives whatever buf
            // holds, which is nothing.
            if (length > 0) {
                // Sets the start index for the backward read from startRaw, the length and the
                // masked textOffset, adding one when the length was read from the tables rather
                // than returned directly.
                state.index = startRaw + length - 2 + (textOffset.toLong() xor XOR_KEY).toInt() +
                        (if (lengthMissing) 1 else 0)
                val seedValue = textSeed
                // The first character is produced by a reflected call that fills state from hiRaw
                // and textSeed; its StringBuilder result receives that character.
                val result = try {
                    val args = arrayOf<Any?>(state, hiRaw, seedValue, buf)
                    val cache = ReflectionRegistry.methodCache
                    var method = cache[1493736226]
                    if (method == null) {
                        val cls = ReflectionRegistry.findClass(
                            1033 - KeyEvent.keyCodeFromString(""),
                            (MotionEvent.axisFromString("") + 35044).toChar(),
                            60 - TextUtils.getOffsetAfter("", 0)
                        ) as Class<*>
                        val saltByte = (nameSalt and 0xf5).toByte()
                        val zero: Byte = 0
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(saltByte.toInt(), zero.toShort(), zero, nameOut)
                        val name = nameOut[0] as String
                        method = cls.getMethod(
                            name,
                            Any::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Any::class.java
                        )
                        cache[1493736226] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (result as StringBuilder).append(state.current)
                // previous seeds the running sum for the loop below with the first character's
                // code.
                state.previous = state.current.code
                // This masked copy only decides useBytes; the loop itself reads textBytes and
                // applies the mask to each entry.
                var bytes = textBytes
                if (bytes != null) {
                    val next = loopCounter + 67
                    loopParity = next % 128
                    val copy = ByteArray(bytes.size)
                    for (idx in 0 until bytes.size) {
                        copy[idx] = (bytes[idx].toLong() xor XOR_KEY).toInt().toByte()
                    }
                    bytes = copy
                }
                val useBytes: Boolean
                if (bytes != null) {
                    val next = loopParity + 61
                    loopCounter = next % 128
                    useBytes = true
                } else {
                    useBytes = false
                }
                // counter starts at 1 because the first character is already appended; for
                // example, a length of 3 appends two more characters, giving three in all.
                state.counter = 1
                while (state.counter < length) {
                    if (useBytes) {
                        // Reads backward from state.index. Each new character is the previous code
                        // plus the masked entry offset by countRaw and XORed with loRaw, so every
                        // character depends on all those before it.
                        val mixed = (textBytes!![state.index--].toLong() xor XOR_KEY).toInt().toByte()
                        state.current = (state.previous +
                                ((mixed + countRaw).toByte().toInt() xor loRaw.toInt())).toChar()
                    } else {
                        // Same step over textShorts, with the sum narrowed to a short instead of a
                        // byte before the XOR.
                        val mixed = (textShorts!![state.index--].toLong() xor XOR_KEY).toInt().toShort()
                        state.current = (state.previous +
                                ((mixed + countRaw).toShort().toInt() xor loRaw.toInt())).toChar()
                    }
                    buf.append(state.current)
                    state.previous = state.current.code
                    state.counter++
                }
            }
            // buf holds the first character as well, because the reflected call appended into it.
            out[0] = buf.toString()
        }

        // Builds a reflective member name from nameKey into out[0].
        @JvmStatic
        private fun decodeName(hiRaw: Int, loRaw: Short, lenRaw: Byte, out: Array<Any?>) {
            // With loRaw 0 the key reads start at index 4; each later byte adds the next key byte
            // to the previous one.
            var keyIndex = loRaw * 3 + 4
            val key = nameKey
            // Output length is 1 minus three times lenRaw; every call here passes 0, giving a
            // one-byte name.
            val size = 1 - lenRaw * 3
            // The first byte is 120 minus hiRaw, and callers pass either 0 or nameSalt masked with
            // 0xf7 or 0xf5.
            var current = 120 - hiRaw
            val output = ByteArray(size)
            val last = size - 1
            var pos: Int
            // When nameKey is null, the first byte instead becomes last plus the starting key
            // index, and that index moves one further on.
            if (key == null) {
                val saved = keyIndex
                keyIndex++
                pos = 0
                current = last + saved
            } else {
                pos = 0
            }
            while (true) {
                output[pos] = current.toByte()
                val nextPos = pos + 1
                // The loop stops after writing the last position, so a one-byte output returns
                // before any key byte is read.
                if (pos == last) {
                    // ISO-8859-1 maps each byte to one char with the same unsigned value, so the
                    // name keeps exactly one character per byte.
                    out[0] = String(output, Charsets.ISO_8859_1)
                    return
                }
                // Key bytes are signed, so a negative step lowers the next code; current is
                // narrowed to a byte only when it is stored.
                val step = key!![keyIndex]
                keyIndex++
                pos = nextPos
                current += step
            }
        }
    }
}

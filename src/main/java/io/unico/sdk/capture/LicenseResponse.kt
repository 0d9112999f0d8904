/*
 * Holds a license object and a list of meta tags that Gson fills through the SerializedName keys
 * on the backing fields, and gives the pair value equality and a text form. equals and hashCode
 * both use exactly these two fields, so they stay consistent with each other. toString builds its
 * text from two fragments produced by decodeText, which writes its result into a one-slot array.
 * decodeText gets its helper methods through cachedMethod, which stores each Method in
 * ReflectionCache.methodCache under an integer key, so later calls with the same key reuse it.
 * resolveName supplies the method name that cachedMethod looks up.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

/**
 * The field annotations put the JSON keys on the backing fields, so the metaTags field is read
 * from the key named in its annotation rather than from a key called metaTags.
 */
internal class LicenseResponse(
    @field:SerializedName("license")
    private val license: LicenseInfo,

    @field:SerializedName("metaTagDorothy")
    private val metaTags: List<MetaTag>
) {
    fun license(): LicenseInfo {
        return license
    }

    fun metaTags(): List<MetaTag> {
        return metaTags
    }

    /**
     * Checks identity first, then type, then each field; the List comparison needs the same
     * elements in the same order.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is LicenseResponse) {
            return false
        }
        if (license != other.license) {
            return false
        }
        return metaTags == other.metaTags
    }

    /**
     * Uses the usual 31 multiplier, so a license hash of 1 and a list hash of 2 give 31 * 1 + 2 =
     * 33.
     */
    override fun hashCode(): Int {
        var result = license.hashCode()
        result = 31 * result + metaTags.hashCode()
        return result
    }

    /**
     * Returns, in order, the prefix fragment, the license's own text, the separator fragment, the
     * meta tag list's text and a closing parenthesis.
     */
    override fun toString(): String {
        // decodeText reports its string through this one-slot array instead of a return value.
        val prefix = arrayOfNulls<Any>(1)
        // Each argument mixes a constant with a platform call result, and decodeText receives them
        // as index, tag, offset, shift and count, in that order.
        decodeText(
            signOf(ExpandableListView.getPackedPositionForChild(0, 0)) + 235441332,
            (-113 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)).toByte(),
            Color.blue(0) + 1893194225,
            (signOf(SystemClock.elapsedRealtime()) + 34).toShort(),
            View.getDefaultSize(0, 0) - 17,
            prefix
        )
        // The cast holds because decodeText sets slot 0 to a String on every path that returns
        // normally.
        val prefixText = (prefix[0] as String).intern()
        val licenseText = "$license"
        val separator = arrayOfNulls<Any>(1)
        decodeText(
            235441307 - (ViewConfiguration.getTapTimeout() shr 16),
            (-121 - ExpandableListView.getPackedPositionType(0L)).toByte(),
            1893194253 - TextUtils.getOffsetBefore("", 0),
            (-40 - (KeyEvent.getMaxKeyCode() shr 16)).toShort(),
            -16 - signOf(Process.getElapsedCpuTime()),
            separator
        )
        return prefixText + licenseText + (separator[0] as String).intern() + metaTags + ")"
    }

    companion object {
        /**
         * Stored keys and table entries are XORed with MASK and then truncated to Int, Byte or
         * Short before they are used.
         */
        private const val MASK = 0x4d8aeaa8b91b82eeL

        /**
         * After the MASK XOR, indexKey is added to table positions and lengthKey to the decoded
         * length; seedKey is passed unmasked to a helper.
         */
        private const val indexKey = 909354209

        private const val lengthKey = -1189379330

        private const val seedKey = 1223487871

        /**
         * shortTable is read only on the branches taken when encoded is null.
         */
        private val shortTable: ShortArray? = null

        private val encoded: ByteArray? = byteArrayOf()

        /**
         * resolveName adds the entries of cipherData as step deltas between name bytes; when it is
         * null, resolveName shifts its cursor and starting value instead.
         */
        private val cipherData: ByteArray? = byteArrayOf()

        /**
         * Returns -1, 0 or 1; for example, signOf(-5L) gives -1.
         */
        private fun signOf(value: Long): Int {
            return if (value < 0L) -1 else if (value == 0L) 0 else 1
        }

        /**
         * NaN fails both comparisons, so it yields -1.
         */
        private fun signOf(value: Float): Int {
            return if (value > 0.0f) 1 else if (value == 0.0f) 0 else -1
        }

        // Failures inside reflective calls surface as their cause when one is present.
        private inline fun <T> unwrapped(block: () -> T): T {
            // This matters for Method.invoke, which wraps the target's exception in
            // InvocationTargetException; rethrowing the cause exposes the target's own exception.
            try {
                return block()
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Looks up a helper method in the shared cache, resolving and storing it on a miss.
        private fun cachedMethod(
            key: Int,
            loader: () -> Any?,
            nameSeed: Byte,
            vararg parameterTypes: Class<*>?
        ): Method {
            // A cache hit skips class loading and name resolution entirely, so the loader lambda
            // does not run.
            var method = ReflectionCache.methodCache[key]
            if (method == null) {
                // The loader must return a Class, or this cast throws ClassCastException.
                val owner = loader() as Class<*>
                val name = arrayOfNulls<Any>(1)
                // With first and second both 0, resolveName yields a one-character name whose code
                // is 120 - nameSeed while cipherData is non-null.
                resolveName(0, 0, nameSeed, name)
                // getMethod finds only public methods, including inherited ones, and throws
                // NoSuchMethodException when there is no match.
                method = owner.getMethod(name[0] as String, *parameterTypes)
                // The Method is stored only after a successful lookup, so a failed resolution is
                // tried again on the next call.
                ReflectionCache.methodCache[key] = method
            }
            return method as Method
        }

        // Rebuilds an obfuscated string with the help of reflectively resolved methods.
        private fun decodeText(
            index: Int, tag: Byte, offset: Int, shift: Short,
            count: Int, out: Array<Any?>
        ) {
            // state carries index, position, current and previous across the helper call and the
            // character loop.
            val state = DecoderState()
            val builder = StringBuilder()
            // The helper maps count and lengthKey to a length, and a result of -1 sends decoding
            // to the table branch below.
            var length = unwrapped {
                cachedMethod(
                    -1125839853,
                    {
                        ReflectionCache.loadClass(
                            TextUtils.lastIndexOf("", '0', 0) + 779,
                            (-1 - Process.getGidForName("")).toChar(),
                            66 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
                        )
                    },
                    0,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType
                ).invoke(null, count, lengthKey) as Int
            }
            // When set, fromTable adds 1 to the start index later on.
            var fromTable = false
            if (length == -1) {
                fromTable = true
                var table = encoded
                if (table != null) {
                    val source: ByteArray = table
                    val decoded = ByteArray(source.size)
                    for (i in source.indices) {
                        val item = source[i]
                        // Each byte passes through its own cached helper, and the boxed result
                        // must be a Byte.
                        decoded[i] = unwrapped {
                            cachedMethod(
                                1596591555,
                                {
                                    ReflectionCache.loadClass(
                                        (ViewConfiguration.getPressedStateDuration() shr 16) + 1929,
                                        (53091 - (KeyEvent.getMaxKeyCode() shr 16)).toChar(),
                                        40 - (ViewConfiguration.getPressedStateDuration() shr 16)
                                    )
                                },
                                0x37,
                                Int::class.javaPrimitiveType
                            ).invoke(null, item.toInt()) as Byte
                        }
                    }
                    table = decoded
                }
                // On the byte path, the entry at the helper-computed position is XORed with MASK,
                // and the masked lengthKey is added with byte wraparound; the short path does the
                // same with 16-bit wraparound at a fixed index.
                length = if (table != null) {
                    val source = encoded
                    val position = unwrapped {
                        // This shares its key with the length lookup above, which has already
                        // stored the Method, so that Method is reused.
                        cachedMethod(
                            -1125839853,
                            {
                                ReflectionCache.loadClass(
                                    (ViewConfiguration.getTouchSlop() shr 8) + 778,
                                    (ViewConfiguration.getScrollBarSize() shr 8).toChar(),
                                    (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 66
                                )
                            },
                            0,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        ).invoke(null, offset, indexKey) as Int
                    }
                    ((source!![position].toLong() xor MASK).toInt().toByte() +
                            (lengthKey.toLong() xor MASK).toInt()).toByte().toInt()
                } else {
                    ((shortTable!![offset + (indexKey.toLong() xor MASK).toInt()].toLong() xor MASK).toInt().toShort() +
                            (lengthKey.toLong() xor MASK).toInt()).toShort().toInt()
                }
            }
            // A length of zero or less leaves builder empty.
            if (length > 0) {
                // The loop makes length - 1 reads downward from here; for example, with length 3
                // and fromTable false it reads offset + masked indexKey + 1 and then offset +
                // masked indexKey.
                state.index = offset + length - 2 + (indexKey.toLong() xor MASK).toInt() + (if (fromTable) 1 else 0)
                // The returned object is cast to StringBuilder, and state.current is appended to
                // it as the first character.
                val initialized = unwrapped {
                    cachedMethod(
                        1493736226,
                        {
                            ReflectionCache.loadClass(
                                1034 - signOf(ViewConfiguration.getScrollFriction()),
                                (signOf(TypedValue.complexToFraction(0, 0.0f, 0.0f)) + 35043).toChar(),
                                60 - View.MeasureSpec.makeMeasureSpec(0, 0)
                            )
                        },
                        0x35,
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Any::class.java
                    ).invoke(null, state, index, seedKey, builder)
                }
                (initialized as StringBuilder).append(state.current)
                // previous seeds the running sum that every later character builds on.
                state.previous = state.current
                var table = encoded
                if (table != null) {
                    val decoded = ByteArray(table.size)
                    for (i in table.indices) {
                        decoded[i] = (table[i].toLong() xor MASK).toInt().toByte()
                    }
                    table = decoded
                }
                // Whenever encoded is non-null, the loop takes the byte branch; otherwise it reads
                // shortTable.
                val hasBytes = table != null
                // The loop starts at 1 because the first character has already been appended.
                state.position = 1
                while (state.position < length) {
                    if (hasBytes) {
                        val value = (encoded!![state.index--].toLong() xor MASK).toInt().toByte()
                        // Adds (masked entry + shift, wrapped to a byte) XOR tag to the previous
                        // code; for example, previous 100, a wrapped value of 5 and tag 0 give
                        // code 105.
                        state.current = (state.previous.code + ((value + shift).toByte().toInt() xor tag.toInt())).toChar()
                    } else {
                        val value = (shortTable!![state.index--].toLong() xor MASK).toInt().toShort()
                        // This is the same step with 16-bit wraparound.
                        state.current = (state.previous.code + ((value + shift).toShort().toInt() xor tag.toInt())).toChar()
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    state.position++
                }
            }
            // out is set on every normal return, including when length was not positive.
            out[0] = builder.toString()
        }

        // Builds a short member name from the seed bytes and the name table.
        private fun resolveName(first: Int, second: Int, seed: Byte, out: Array<Any?>) {
            // cursor and size follow from first and second; for example, 0 and 0 give cursor 4 and
            // size 1.
            var value = 120 - seed
            var cursor = first * 2 + 4
            val size = second * 3 + 1
            val table = cipherData
            val byteArray = ByteArray(size)
            var position = 0
            // Without a table, cursor moves one extra step and the starting value grows by size.
            if (table == null) {
                cursor++
                value = size + value
            }
            // Each pass writes value and stops once size bytes exist; otherwise it adds the next
            // delta, so size 1 returns before any table read.
            while (true) {
                val next = position + 1
                byteArray[position] = value.toByte()
                if (next == size) {
                    // Bytes are widened as unsigned values, so a byte of -1 becomes char code 255.
                    out[0] = String(CharArray(size) { (byteArray[it].toInt() and 0xFF).toChar() })
                    return
                }
                // The table is reached only when size exceeds 1.
                val delta = table!![cursor]
                cursor++
                position = next
                value = delta + value
            }
        }
    }
}

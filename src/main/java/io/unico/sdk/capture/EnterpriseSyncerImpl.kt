/*
 * Builds the enterprise list from a stored string set and hands it to the send use case. The
 * stored entry is removed only when sending reports success. The storage key for both calls comes
 * from decode, which maps index data through a character table and subtracts a shift. The table's
 * characters and the shift both come from reflective static calls whose Method objects are cached
 * in ReflectionCache by integer key. Every exception along the way ends as a false result.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

internal class EnterpriseSyncerImpl (
    private val storage: LocalStorage,
    private val sendEnterprises: SendEnterprisesUseCase,
    private val enterprises: MutableList<Enterprise>
) : EnterpriseSyncer{

    /**
     * Returns true only when the send use case returns true and the stored entry is then removed
     * without error.
     */
    override fun sync(): Boolean {

        return try {
            // A null set skips the loop, and the list is still sent; it is appended to, not
            // cleared, and each element is cast to String, so a non-string entry throws and is
            // caught below.
            storage.getStringSet(decode(null, null, 127 - Gravity.getAbsoluteGravity(0, 0), "").intern()).let { names ->

                names?.forEach { name ->
                    enterprises.add(Enterprise(name as String))
                }

                try {
                    val sent = sendEnterprises.execute(enterprises) ?: false
                    // PointF.length(0, 0) is 0 and compareToZero maps it to 0, so the offset
                    // passed here is 127; a null send result counts as not sent.
                    if (sent) storage.remove(decode(null, null, 127 - compareToZero(PointF.length(0.0f, 0.0f)), "").intern())
                    sent
                }catch (e: Exception) {
                    false
                }
            }
        }catch (e: Exception) {
            false
        }
    }

    private companion object {
        private var nameBytes: ByteArray? = byteArrayOf()
        /**
         * Characters that decode maps one by one into its lookup table; when null, the table stays
         * null and the first lookup, if any, throws.
         */
        private var alphabet: CharArray? = charArrayOf()
        private var seed = -765445094
        /**
         * decode tries the byte input first, then the char input, and uses the int array only when
         * both flags are false.
         */
        private var decodeFromBytes = true
        private var decodeFromChars = true

        /**
         * Sign of a float as -1, 0 or 1; NaN fails both tests, so compareToZero(NaN) is -1.
         */
        private fun compareToZero(value: Float): Int = if (value > 0.0f) 1 else if (value == 0.0f) 0 else -1

        // A failed reflective call rethrows its cause when it has one
        private inline fun <T> unwrapped(block: () -> T): T =
            try {
                block()
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

        /**
         * load runs only when ReflectionCache.methods has no entry for key; the loaded Method is
         * stored and returned on later calls with that key.
         */
        private fun cachedMethod(key: Int, load: () -> Method): Method {
            var method = ReflectionCache.methods[key]
            if (method == null) {
                method = load()
                ReflectionCache.methods[key] = method
            }
            return method as Method
        }

        // Decodes a protected string from the index data and the shared alphabet
        private fun decode(ints: IntArray?, chars: String?, offset: Int, bytes: String?): String {
            val byteData = bytes?.toByteArray(charset(""))
            val charData = chars?.toCharArray()
            // The byte and char loops pass this cursor to a reflective call, and that call is what
            // advances its index; without it those loops would not end.
            val cursor = DecodeCursor()
            var table = alphabet
            if (table != null) {
                val mapped = CharArray(table.size)
                for (index in table.indices) {
                    val source = table[index]
                    // Each alphabet character's code goes through a cached reflective static
                    // method, and its Char result becomes the table entry at the same index.
                    mapped[index] = unwrapped {
                        cachedMethod(568246513) {
                            val holder = ReflectionCache.loadClass(
                                (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 2318,
                                ExpandableListView.getPackedPositionGroup(0L).toChar(),
                                ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 45
                            ) as Class<*>
                            holder.getMethod(buildName(1, 0, 0), Int::class.javaPrimitiveType)
                        }.invoke(null, source.code) as Char
                    }
                }
                table = mapped
            }
            val shift = unwrapped {
                cachedMethod(-851749484) {
                    val holder = ReflectionCache.loadClass(
                        Color.green(0) + 1425,
                        (41066 - compareToZero(ViewConfiguration.getScrollFriction())).toChar(),
                        54 - TextUtils.indexOf("", "", 0, 0)
                    ) as Class<*>
                    holder.getMethod(buildName(0, 0, 0), Int::class.javaPrimitiveType)
                }.invoke(null, seed) as Int
            }
            if (decodeFromBytes) {
                cursor.length = byteData!!.size
                val result = CharArray(cursor.length)
                cursor.index = 0
                while (cursor.index < cursor.length) {
                    val position = cursor.index
                    // Input is read back to front: with length 3, position 0 uses byteData[2] and
                    // position 2 uses byteData[0]; the signed byte plus offset indexes the table.
                    result[position] = table!![byteData[cursor.length - 1 - position] + offset] - shift
                    // The reflective call moves the cursor forward
                    unwrapped {
                        cachedMethod(1434593025) {
                            (ReflectionCache.loadClass(
                                View.resolveSize(0, 0) + 105,
                                (compareToZero(TypedValue.complexToFloat(0)) + 35617).toChar(),
                                TextUtils.indexOf("", '0', 0) + 38
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        }.invoke(null, cursor, cursor)
                    }
                }
                return String(result)
            }
            if (decodeFromChars) {
                cursor.length = charData!!.size
                val result = CharArray(cursor.length)
                cursor.index = 0
                while (cursor.index < cursor.length) {
                    val position = cursor.index
                    // Same reverse order as the byte branch, but offset is subtracted from the
                    // char code instead of added.
                    result[position] = table!![charData[cursor.length - 1 - position].code - offset] - shift
                    // The reflective call moves the cursor forward
                    unwrapped {
                        cachedMethod(1434593025) {
                            (ReflectionCache.loadClass(
                                TextUtils.indexOf("", '0') + 106,
                                (compareToZero(PointF.length(0.0f, 0.0f)) + 35617).toChar(),
                                37 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        }.invoke(null, cursor, cursor)
                    }
                }
                return String(result)
            }
            // This branch advances its own counter and only copies it into cursor.index, so no
            // reflective call is needed to end the loop.
            cursor.length = ints!!.size
            val result = CharArray(cursor.length)
            var position = 0
            while (true) {
                cursor.index = position
                if (position >= cursor.length) {
                    break
                }
                result[position] = table!![ints[cursor.length - 1 - position] - offset] - shift
                position++
            }
            return String(result)
        }

        // Builds a reflective method name from the name byte table
        private fun buildName(base: Int, start: Int, count: Int): String {
            var position = 4 - start * 2
            val table = nameBytes
            var value = base * 4 + 112
            val size = 1 - count * 3
            val result = ByteArray(size)
            if (table == null) {
                position++
                value += size
            }
            var index = 0
            while (true) {
                val next = index + 1
                // Each step writes value as one byte, and the loop returns once size bytes are
                // written; with size 1 the table is never read, as in buildName(1, 0, 0), whose
                // single byte is base * 4 + 112.
                result[index] = value.toByte()
                if (next == size) {
                    return String(result, Charsets.ISO_8859_1)
                }
                val step = table!![position]
                position++
                value += step
                index = next
            }
        }
    }
}

/*
 * Holds a set of nullable fields and turns them into a string-keyed map through
 * onUserClosedCameraManually(). In that map, nested objects are converted by their own methods and
 * the list is converted item by item. Map keys and toString labels are built at runtime by two
 * decoders in the companion: decodeChars transforms a slice of the values table, and decodeString
 * maps its input through the insertTvStatus table. Both decoders reach static methods by
 * reflection through invokeCached, which stores each Method in ReflectionCache.valueOf under an
 * integer key. The companion tables, flags and seeds are only read in this file.
 */
package io.unico.sdk.capture

import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache

data class getDrawable(
    @JvmField var onErrorAcessoBio: String? = null,
    @JvmField var onUserClosedCameraManually: String? = null,
    @JvmField var AcessoBioListener: String? = null,
    @JvmField var onSystemChangedTypeCameraTimeoutFaceInference: String? = null,
    @JvmField var onSystemClosedCameraTimeoutSession: Double? = null,
    @JvmField var onRequestPermissionsResult: Double? = null,
    @JvmField var CameraXBaseActivity: getFileStreamPath? = null,
    @JvmField var AskPermissionActivity: getOpPackageName? = null,
    @JvmField var start: getApplicationInfo? = null,
    @JvmField var startdefault: getFilesDir? = null,
    @JvmField var setAnalizy: Boolean? = null,
    @JvmField var onStop: getNoBackupFilesDir? = null,
    @JvmField var SelfieXActivity: getColorStateList? = null,
    @JvmField var setCameraBioManager: getMainExecutor? = null,
    @JvmField var onBackPressed: List<moveSharedPreferencesFrom>? = null,
    @JvmField var insertLogoUnico: getPackageResourcePath? = null,
) {
    /**
     * Produces one entry per field, 16 in all. Nested values stay null when their field is null,
     * and a null onBackPressed becomes an empty list. mapOf keeps the last value for a repeated
     * key, so entries whose decoded keys come out equal collapse into a single entry.
     */
    fun onUserClosedCameraManually(): Map<String, Any?> {
        return mapOf(
            decodeString(null, null, 127, "").intern() to onErrorAcessoBio,
            decodeChars(0, 6, 35153.toChar()).intern() to onUserClosedCameraManually,
            decodeString(null, null, 127, "").intern() to AcessoBioListener,
            decodeChars(6, 4, '\u0000').intern() to onSystemChangedTypeCameraTimeoutFaceInference,
            decodeChars(10, 16, 24273.toChar()).intern() to onSystemClosedCameraTimeoutSession,
            decodeChars(26, 14, '\u0000').intern() to onRequestPermissionsResult,
            decodeChars(40, 10, 6796.toChar()).intern() to CameraXBaseActivity?.AcessoBioListener(),
            decodeString(null, null, 127, "").intern() to AskPermissionActivity?.onErrorAcessoBio(),
            decodeString(null, null, 127, "").intern() to (start?.AcessoBioListener()),
            decodeString(null, null, 127, "").intern() to (startdefault?.onSystemClosedCameraTimeoutSession()),
            decodeChars(50, 19, '\u0000').intern() to AcessoBioListener(),
            decodeString(null, null, 127, "").intern() to (onStop?.AcessoBioListener()),
            decodeChars(69, 11, '\u0000').intern() to SelfieXActivity?.onSystemClosedCameraTimeoutSession(),
            decodeChars(80, 9, '\u0000').intern() to setCameraBioManager?.onSystemChangedTypeCameraTimeoutFaceInference(),
            decodeChars(89, 9, 21785.toChar()).intern() to onErrorAcessoBio(onBackPressed),
            decodeChars(98, 8, '\u0000').intern() to (insertLogoUnico?.onSystemClosedCameraTimeoutSession()),
        )
    }

    /**
     * Turns a missing setAnalizy into false, so the map entry for it always holds a non-null
     * Boolean.
     */
    private fun AcessoBioListener(): Boolean {
        return setAnalizy ?: false
    }

    /**
     * Each label is followed by its field's value. String concatenation writes a null field as the
     * text "null".
     */
    override fun toString(): String {
        return decodeChars(106, 18, 52245.toChar()).intern() + onErrorAcessoBio +
            decodeString(null, null, 127, "").intern() + onUserClosedCameraManually +
            decodeChars(124, 15, '\u0000').intern() + AcessoBioListener +
            decodeChars(139, 7, 373.toChar()).intern() + onSystemChangedTypeCameraTimeoutFaceInference +
            decodeString(null, null, 127, "").intern() + onSystemClosedCameraTimeoutSession +
            decodeChars(146, 17, '\u0000').intern() + onRequestPermissionsResult +
            decodeChars(163, 13, '\u0000').intern() + CameraXBaseActivity +
            decodeChars(176, 8, '\u0000').intern() + AskPermissionActivity +
            decodeChars(184, 6, '\u0000').intern() + start +
            decodeString(null, null, 127, "").intern() + startdefault +
            decodeChars(190, 22, 5760.toChar()).intern() + setAnalizy +
            decodeChars(212, 9, '\u0000').intern() + onStop +
            decodeString(null, null, 127, "").intern() + SelfieXActivity +
            decodeString(null, null, 127, "").intern() + setCameraBioManager +
            decodeChars(221, 11, 60157.toChar()).intern() + onBackPressed +
            decodeChars(232, 11, 60197.toChar()).intern() + insertLogoUnico + ""
    }

    companion object {
        /**
         * Holds the byte deltas read by decodeMethodName. advanceCursor reads its fourth element,
         * so it needs at least four bytes.
         */
        private var methodNameBytes: ByteArray? = byteArrayOf()
        /**
         * Holds the character table for decodeString. Each call maps it into a fresh array and
         * leaves this field as it is.
         */
        private var insertTvStatus: CharArray? = charArrayOf()
        /**
         * Seed passed to a reflected method, which returns the key that decodeString subtracts
         * from each table character.
         */
        private var getWidthPixels: Int = -765444964
        /**
         * Together with getHeightPixels, chooses which input decodeString reads.
         */
        private var dpToPx: Boolean = true
        private var getHeightPixels: Boolean = true
        /**
         * Source characters for decodeChars. Callers read back-to-back slices (0 to 5, 6 to 9, and
         * so on up to 232 to 242), so the table needs at least 243 characters.
         */
        private var values: CharArray = charArrayOf()
        /**
         * Passed unchanged as the third argument to the per-character reflected call in
         * decodeChars.
         */
        private var processMLImage: Long = -1256826711768815609L

        /**
         * Calls AcessoBioListener() on each item in order, then returns a read-only copy of the
         * collected maps.
         */
        private fun onErrorAcessoBio(list: List<moveSharedPreferencesFrom>?): List<Map<String, Any?>> {
            val result = ArrayList<Map<String, Any?>>()
            if (list != null) {
                for (item in list) {
                    result.add(item.AcessoBioListener())
                }
            }
            return result.toList()
        }

        // Looks up a reflected method through the shared cache and invokes it statically,
        // surfacing the underlying cause of any failure.
        private fun invokeCached(key: Int, args: Array<Any?>, lookup: () -> Method): Any? {
            // On a cache miss, runs lookup and stores the result, so each key resolves its Method
            // only once while the entry stays in the cache.
            try {
                var method = ReflectionCache.valueOf.get(key)
                if (method == null) {
                    method = lookup()
                    ReflectionCache.valueOf.put(key, method)
                }
                // The null receiver means the target must be a static method.
                return (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                // Reflection wraps an exception from the target in an InvocationTargetException,
                // so the cause is rethrown to show the real error. If there is no cause, the
                // throwable itself is rethrown.
                throw e.cause ?: e
            }
        }

        // Moves the decoding state of decodeString on to its next position.
        private fun advanceState(state: io.unico.sdk.capture.Error) {
            // The state object is passed as both arguments.
            invokeCached(1434593025, arrayOf<Any?>(state, state)) {
                (ReflectionCache.onUserClosedCameraManually(105, 35617.toChar(), 37) as Class<*>)
                    .getMethod("", Any::class.java, Any::class.java)
            }
        }

        // Moves the cursor of decodeChars on to its next position.
        private fun advanceCursor(cursor: getGeolocation) {
            invokeCached(-1691766329, arrayOf<Any?>(cursor, cursor)) {
                val owner = ReflectionCache.onUserClosedCameraManually(1425, 41065.toChar(), 54) as Class<*>
                // One less than the fourth byte of methodNameBytes becomes the base for the method
                // name.
                val base = (methodNameBytes!![3] - 1).toByte()
                owner.getMethod(decodeMethodName(base.toInt(), 0, 0), Any::class.java, Any::class.java)
            }
        }

        // Decodes a string by looking up each input position in the character table.
        private fun decodeString(indices: IntArray?, text: String?, offset: Int, encoded: String?): String {
            val bytes = encoded?.toByteArray(charset(""))
            val chars = text?.toCharArray()
            val state = io.unico.sdk.capture.Error()
            // Runs each table character through a reflected Int-to-Char method into a new array.
            // If the table is null, the later table!! reads fail.
            var table = insertTvStatus
            if (table != null) {
                val length = table.size
                val mapped = CharArray(length)
                for (i in 0 until length) {
                    mapped[i] = invokeCached(568246513, arrayOf<Any?>(table[i].code)) {
                        (ReflectionCache.onUserClosedCameraManually(2318, '\u0000', 45) as Class<*>)
                            .getMethod(decodeMethodName(0, 0, 0), Int::class.javaPrimitiveType)
                    } as Char
                }
                table = mapped
            }
            // Runs the getWidthPixels seed through a reflected method to get the Int key
            // subtracted in every branch.
            val key = invokeCached(-851749484, arrayOf<Any?>(getWidthPixels)) {
                val owner = ReflectionCache.onUserClosedCameraManually(1425, 41065.toChar(), 54) as Class<*>
                val size = methodNameBytes!!.size.toByte()
                val shifted = (size - 4).toByte()
                owner.getMethod(decodeMethodName(size.toInt(), shifted.toInt(), shifted.toInt()), Int::class.javaPrimitiveType)
            } as Int
            // If getHeightPixels is true, the method reads the bytes of encoded. Otherwise it
            // reads text when dpToPx is true, and indices when dpToPx is false. Every branch walks
            // its input back to front: with three inputs, out[0] comes from source[2] and out[2]
            // from source[0].
            if (!getHeightPixels) {
                if (dpToPx) {
                    val source = chars!!
                    state.onSystemClosedCameraTimeoutSession = source.size
                    val out = CharArray(source.size)
                    state.onSystemChangedTypeCameraTimeoutFaceInference = 0
                    while (true) {
                        val index = state.onSystemChangedTypeCameraTimeoutFaceInference
                        val length = state.onSystemClosedCameraTimeoutSession
                        if (index >= length) {
                            return String(out)
                        }
                        // Looks up the table at the input character's code minus offset, then
                        // subtracts key from that table character. The loop ends only once
                        // advanceState has raised the index to the length.
                        out[index] = (table!![source[length - 1 - index].code - offset].code - key).toChar()
                        advanceState(state)
                    }
                }
                val source = indices!!
                var index = 0
                state.onSystemClosedCameraTimeoutSession = source.size
                val out = CharArray(source.size)
                while (true) {
                    // Unlike the other branches, this one increments a local index and copies it
                    // into state, with no reflected call.
                    state.onSystemChangedTypeCameraTimeoutFaceInference = index
                    val length = state.onSystemClosedCameraTimeoutSession
                    if (index >= length) {
                        break
                    }
                    out[index] = (table!![source[length - 1 - index] - offset].code - key).toChar()
                    index++
                }
                return String(out)
            }
            // Here offset is added to each byte rather than subtracted, because bytes can be
            // negative.
            val source = bytes!!
            state.onSystemClosedCameraTimeoutSession = source.size
            val out = CharArray(source.size)
            state.onSystemChangedTypeCameraTimeoutFaceInference = 0
            while (true) {
                val index = state.onSystemChangedTypeCameraTimeoutFaceInference
                val length = state.onSystemClosedCameraTimeoutSession
                if (index >= length) {
                    return String(out)
                }
                out[index] = (table!![source[length - 1 - index] + offset].code - key).toChar()
                advanceState(state)
            }
        }

        // Decodes count characters of the value table, starting at start, with the given key.
        private fun decodeChars(start: Int, count: Int, key: Char): String {
            // Works in two passes. The first pass turns each character into a Long through two
            // reflected calls, and the second pass narrows those Longs to characters.
            val cursor = getGeolocation()
            val decoded = LongArray(count)
            cursor.onSystemClosedCameraTimeoutSession = 0
            while (true) {
                val index = cursor.onSystemClosedCameraTimeoutSession
                if (index >= count) {
                    break
                }
                val raw = values[start + index]
                // First expands the raw character code into a Long. The second call then combines
                // that Long with the character's position, processMLImage and the key's code.
                val expanded = invokeCached(-1954120275, arrayOf<Any?>(raw.code)) {
                    (ReflectionCache.onUserClosedCameraManually(412, '\u0000', 44) as Class<*>)
                        .getMethod(decodeMethodName(17, 0, 0), Int::class.javaPrimitiveType)
                } as Long
                decoded[index] = invokeCached(
                    472202916,
                    arrayOf<Any?>(expanded, cursor.onSystemClosedCameraTimeoutSession.toLong(), processMLImage, key.code)
                ) {
                    (ReflectionCache.onUserClosedCameraManually(186, '\u0000', 38) as Class<*>)
                        .getMethod(
                            "",
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                } as Long
                // The loop depends on this reflected call to advance
                // cursor.onSystemClosedCameraTimeoutSession. Otherwise the same position is
                // processed again.
                advanceCursor(cursor)
            }
            val out = CharArray(count)
            // The same cursor is reset so it can drive the second pass from position zero.
            cursor.onSystemClosedCameraTimeoutSession = 0
            while (true) {
                val index = cursor.onSystemClosedCameraTimeoutSession
                if (index >= count) {
                    return String(out)
                }
                // toInt keeps the low 32 bits and toChar the low 16. For example, 65601L (hex
                // 10041) becomes the character with code 65.
                out[index] = decoded[index].toInt().toChar()
                advanceCursor(cursor)
            }
        }

        // Builds the name of a reflected method from the method name bytes.
        private fun decodeMethodName(base: Int, halfLength: Int, offset: Int): String {
            // Builds 2 * halfLength + 1 bytes. The first byte is 116 minus base, and each later
            // byte adds source[position] to the running value, starting at index offset * 4 + 4.
            // For example, halfLength 0 gives a one-character name with code 116 - base, and
            // methodNameBytes is never read.
            var value = 116 - base
            var position = offset * 4 + 4
            val source = methodNameBytes
            val length = halfLength * 2 + 1
            val out = ByteArray(length)
            val last = length - 1
            var index = 0
            // With no source, the start value and position shift by one step. Any name longer than
            // one character then fails at source!!.
            if (source == null) {
                value += position
                position++
            }
            while (true) {
                out[index] = value.toByte()
                if (index == last) {
                    // each byte becomes the low half of a char
                    return String(CharArray(length) { (out[it].toInt() and 0xFF).toChar() })
                }
                index++
                value += source!![position]
                position++
            }
        }
    }
}

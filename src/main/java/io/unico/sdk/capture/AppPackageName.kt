/*
 * Holds one package name and gives it value equality, a hash and a text form, with Gson mapping
 * the field to the key "packageName". Equality and hash depend only on that string. toString
 * builds its prefix at run time: decodeString reads a slice of the companion's char table and
 * passes each char through static helper methods found by reflection and cached in
 * ReflectionCache.methods, then turns the resulting longs back into chars. decodeBytes supplies
 * the names of some of those helpers, and initKeys fills the key state when the companion is first
 * initialized, before any decoding.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method
import kotlin.math.sign

class AppPackageName(
    @field:SerializedName("packageName")
    private val packageName: String,
) {

    /**
     * Checks identity first, then type, then compares packageName by string equality, so null or
     * any other type gives false; the counter updates along the way do not change the result.
     */
    override fun equals(other: Any?): Boolean {
        val counter = stateIndex + 49
        sessionIndex = counter % 128
        counter % 2
        if (this !== other) {
            if (other is AppPackageName) {
                if (packageName != other.packageName) {
                    val mismatchCounter = stateIndex + 39
                    sessionIndex = mismatchCounter % 128
                    mismatchCounter % 2
                    return false
                }
                val matchCounter = sessionIndex + 97
                stateIndex = matchCounter % 128
                matchCounter % 2
                return true
            }
            return false
        }
        return true
    }

    /**
     * The hash comes from packageName alone, which matches equals comparing only that field.
     */
    override fun hashCode(): Int {
        val counter = stateIndex + 29
        sessionIndex = counter % 128
        if (counter % 2 != 0) {
            return packageName.hashCode()
        }
        packageName.hashCode()
        throw NullPointerException()
    }

    /**
     * The text is a prefix decoded from the char table, then the raw packageName, then ")"; the
     * length argument is 33 minus View.getDefaultSize(0, 0).
     */
    override fun toString(): String {
        val result = arrayOfNulls<Any>(1)
        decodeString(
            (ViewConfiguration.getEdgeSlop() shr 16).toChar(),
            ViewConfiguration.getScrollBarFadeDuration() shr 16,
            33 - View.getDefaultSize(0, 0),
            result,
        )
        // intern() returns the pooled instance of the decoded prefix, so repeated calls share one
        // String for it.
        val text = (result[0] as String).intern() + packageName + ")"
        val counter = stateIndex + 119
        sessionIndex = counter % 128
        counter % 2
        return text
    }

    companion object {
        /**
         * Read by decodeBytes; initKeys sets it to an empty array when the companion loads.
         */
        private var decodeKeyBytes: ByteArray? = null
        private var decodeKeyOffset: Int = 0
        /**
         * Every write to these four counters stores a sum mod 128, and the initial values are 0 or
         * 1, so they stay in 0..127.
         */
        private var sequenceA: Int = 0
        private var sequenceB: Int = 1
        private var stateIndex: Int = 0
        private var sessionIndex: Int = 1

        /**
         * decodeString reads this table at offset processId, one char per output char.
         */
        private var errorChars: CharArray = CharArray(0)
        /**
         * Passed unchanged as the third long argument to the second helper for every char decoded.
         */
        private var userClosedTimestamp: Long = 1640125643418529998L

        /**
         * Runs once when the companion is initialized, so decodeKeyBytes is set before toString
         * can call decodeBytes.
         */
        init {
            initKeys()
        }

        // Builds a short method name from the key bytes; each step subtracts the next key byte.
        private fun decodeBytes(warningMessage: Int, processId: Int, cameraBitDepth: Int, resultBytes: Array<Any?>) {
            // This local shadows the companion field; it is pre-incremented before each read, so
            // the first key byte used is at index 4 - 2 * cameraBitDepth.
            var sessionIndex = 3 - (cameraBitDepth * 2)
            val keyBytes = decodeKeyBytes
            var warningIndex = 102 - (warningMessage * 3)
            // The output length is 1 - 2 * processId, so processId must be 0 or negative, or the
            // constructor throws NegativeArraySizeException; with 0 the array has one byte.
            val tempBytes = ByteArray(1 - processId * 2)
            val lastIndex = tempBytes.size - 1
            var writeIndex = 0
            if (keyBytes == null) {
                // Only when the key array is null is the start value lowered by the last index.
                warningIndex += (-lastIndex)
            }
            while (true) {
                tempBytes[writeIndex] = warningIndex.toByte()
                // With a one-byte result the loop stores the start value and returns here without
                // reading any key byte.
                if (writeIndex == lastIndex) {
                    // Each byte becomes one char with a zero high byte.
                    resultBytes[0] = String(tempBytes, Charsets.ISO_8859_1)
                    return
                }
                ++sessionIndex
                warningIndex += (-keyBytes!![sessionIndex])
                ++writeIndex
            }
        }

        // Decodes a slice of the char table through reflectively resolved helpers.
        private fun decodeString(warningMessage: Char, processId: Int, cameraBitDepth: Int, resultBytes: Array<Any?>) {
            // The loop index comes only from cursor.position; this method sets it to 0 at each
            // phase start and otherwise leaves it to the third helper, which gets the cursor as
            // both arguments.
            val cursor = DecodeCursor()
            // One long per output char, filled in phase one and turned into chars in phase two.
            val decoded = LongArray(cameraBitDepth)
            cursor.position = 0
            lateinit var failure: Throwable
            outer@ while (true) {
                val index = cursor.position
                if (index < cameraBitDepth) {
                    val counter = sequenceA + 65
                    sequenceB = counter % 128
                    counter % 2
                    // processId is the start of the slice in errorChars and cameraBitDepth is its
                    // length.
                    val encodedChar = errorChars[processId + index]
                    val methods: MutableMap<Any?, Any?>
                    val charValue: Long
                    try {
                        val args = arrayOf<Any?>(encodedChar.code)
                        methods = ReflectionCache.methods
                        // Each helper is looked up in the shared cache by a fixed int key and
                        // resolved and stored only on a miss, so later calls reuse the cached
                        // Method.
                        var method = methods[-1954120275]
                        if (method == null) {
                            val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                            val decoderClass = ReflectionCache.resolveClass(
                                packedPosition.sign + 412,
                                (-1 - TextUtils.indexOf("", '0', 0)).toChar(),
                                44 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                            ) as Class<*>
                            val nameHolder = arrayOfNulls<Any>(1)
                            decodeBytes(1, 0, 0, nameHolder)
                            method = decoderClass.getMethod(nameHolder[0] as String, Int::class.javaPrimitiveType)
                            methods[-1954120275] = method
                        }
                        // The null receiver means a static method; its boxed result is cast to
                        // Long.
                        charValue = (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        // Any failure in a helper lookup or call is kept and the outer loop is
                        // left, so no partial string is stored in resultBytes.
                        failure = e
                        break@outer
                    }
                    val position = cursor.position.toLong()
                    val key = userClosedTimestamp
                    val decodedValue: Long
                    try {
                        // The second helper takes the first result, the current position, the
                        // stored long and the code of warningMessage.
                        val args = arrayOf<Any?>(charValue, position, key, warningMessage.code)
                        var method = methods[472202916]
                        if (method == null) {
                            val decoderClass = ReflectionCache.resolveClass(
                                Color.rgb(0, 0, 0) + 16777402,
                                (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar(),
                                (ViewConfiguration.getPressedStateDuration() shr 16) + 38,
                            ) as Class<*>
                            method = decoderClass.getMethod(
                                "",
                                Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                            )
                            methods[472202916] = method
                        }
                        decodedValue = (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        failure = e
                        break@outer
                    }
                    decoded[index] = decodedValue
                    try {
                        // This call is what moves the cursor on; without it the index would never
                        // reach cameraBitDepth.
                        val args = arrayOf<Any?>(cursor, cursor)
                        var method = methods[-1691766329]
                        if (method == null) {
                            val classId = 1425 - TextUtils.getCapsMode("", 0, 0)
                            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                            val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                            val decoderClass = ReflectionCache.resolveClass(
                                classId,
                                (zoomControlsTimeout.sign + 41064).toChar(),
                                55 - elapsedCpuTime.sign,
                            ) as Class<*>
                            val nameHolder = arrayOfNulls<Any>(1)
                            decodeBytes(0, 0, 0, nameHolder)
                            method = decoderClass.getMethod(nameHolder[0] as String, Any::class.java, Any::class.java)
                            methods[-1691766329] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        failure = e
                        break@outer
                    }
                    val nextCounter = sequenceA + 119
                    sequenceB = nextCounter % 128
                    nextCounter % 2
                    continue
                }
                // Phase two rebuilds the chars from the longs; it runs once phase one has filled
                // every slot.
                val chars = CharArray(cameraBitDepth)
                cursor.position = 0
                while (true) {
                    val charIndex = cursor.position
                    if (charIndex >= cameraBitDepth) {
                        resultBytes[0] = String(chars)
                        return
                    }
                    // toInt() and then toChar() keep only the low 16 bits, e.g. 0x10041L becomes
                    // 65601 and then char 0x0041.
                    chars[charIndex] = decoded[charIndex].toInt().toChar()
                    try {
                        val args = arrayOf<Any?>(cursor, cursor)
                        val methods: MutableMap<Any?, Any?> = ReflectionCache.methods
                        var method = methods[-1691766329]
                        if (method == null) {
                            // The class arguments are computed differently here, but the cache key
                            // is the same, so whichever lookup runs first supplies the Method for
                            // both phases.
                            val classId = (ViewConfiguration.getWindowTouchSlop() shr 8) + 1425
                            val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val decoderClass = ReflectionCache.resolveClass(
                                classId,
                                (41066 - globalActionKeyTimeout.sign).toChar(),
                                Drawable.resolveOpacity(0, 0) + 54,
                            ) as Class<*>
                            val nameHolder = arrayOfNulls<Any>(1)
                            decodeBytes(0, 0, 0, nameHolder)
                            method = decoderClass.getMethod(nameHolder[0] as String, Any::class.java, Any::class.java)
                            methods[-1691766329] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        failure = e
                        break@outer
                    }
                    val counter = sequenceB + 11
                    sequenceA = counter % 128
                    counter % 2
                }
            }
            // Reflective invoke wraps a helper's own exception in InvocationTargetException, so
            // the cause is rethrown when present and the caught Throwable otherwise.
            val cause = failure.cause
            if (cause != null) {
                throw cause
            }
            throw failure
        }

        @JvmStatic
        fun initKeys() {
            decodeKeyBytes = ByteArray(0)
            decodeKeyOffset = 54
        }
    }
}

/*
 * Builds a ConfigRepository from dependencies held in ServiceLocator. When a dependency is
 * missing, it throws NotImplementedError whose message is the missing type's simple name plus a
 * suffix produced at run time. The suffix comes from decodeString, which walks encodedChars and
 * passes each char through static methods found by reflection and cached in
 * ReflectiveLoader.methodCache. decodeBytes supplies the names of some of those methods. The init
 * block fills the shared fields before any member runs, and results leave the private helpers
 * through one-element out arrays.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.Gson
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache as ReflectiveLoader

/**
 * Implementing () -> ConfigRepository lets the object itself be passed wherever a repository
 * provider function is expected; invoke only delegates to create.
 */
object CaptureConfigFactory : () -> ConfigRepository {

    private var decodeKeyBytes: ByteArray? = null
    private var decodeKeyIndex = 0

    private var encodedLongKey = 0L
    private var encodedChars = CharArray(0)

    init {
        initKeyBytes()
        initChars()
    }

    override fun invoke(): ConfigRepository = create()

    /**
     * The data source is checked first, so when both dependencies are missing the error names
     * ConfigDataSource rather than Gson.
     */
    fun create(): ConfigRepository {
        val dataSource = ServiceLocator.resolve(ConfigDataSource::class)
        if (dataSource != null) {
            val gson = ServiceLocator.resolve(Gson::class)
            if (gson != null) {
                // Both values are cast after the null checks, so a cast fails only if
                // ServiceLocator hands back an object of another type.
                return ConfigRepositoryImpl(dataSource as ConfigDataSource, gson as Gson)
            }
            // Reached when the data source exists but Gson does not, so the message starts with
            // Gson's simple name.
            val simpleClassName = Gson::class.simpleName
            val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
            // Key, offset and length for decodeString come from platform calls; each if-chain
            // reduces a value to -1, 0 or 1 by its sign before it is used.
            val key = (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1).toChar()
            val scrollFriction = ViewConfiguration.getScrollFriction()
            val offset = (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 70
            val length = 27 - MotionEvent.axisFromString("")
            val suffix = arrayOfNulls<Any>(1)
            decodeString(key, offset, length, suffix)
            // The suffix read from the out slot is interned and appended to the class name to form
            // the message.
            throw NotImplementedError(simpleClassName + (suffix[0] as String).intern())
        }

        val simpleClassName = ConfigDataSource::class.simpleName
        // Same pattern as the Gson branch, with different inputs to decodeString, for the case
        // where no data source is registered.
        val key = (KeyEvent.getMaxKeyCode() shr 16).toChar()
        val offset = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 71
        val length = KeyEvent.getModifierMetaStateMask().toByte() + 29
        val suffix = arrayOfNulls<Any>(1)
        decodeString(key, offset, length, suffix)
        throw NotImplementedError(simpleClassName + (suffix[0] as String).intern())
    }

    // Builds a string of (halfLength * 2 + 1) chars from a running sum over decodeKeyBytes.
    private fun decodeBytes(keyOffset: Byte, halfLength: Short, seed: Int, out: Array<Any?>) {
        var value = seed * 3 + 99
        // The output always has an odd length; for example, halfLength 2 gives size 5 and last
        // index 4.
        val size = halfLength * 2 + 1
        var keyIndex = keyOffset + 4
        val keyBytes = decodeKeyBytes
        val result = ByteArray(size)
        val last = size - 1
        var position = 0
        // Without a key table, the start value is rebuilt from keyIndex and last. The table is
        // only dereferenced after the first byte is written, so a one-char result never touches
        // it.
        if (keyBytes == null) {
            value = keyIndex + last
        }
        while (true) {
            result[position] = value.toByte()
            if (position == last) {
                // ISO-8859-1 maps each byte to exactly one char, so the string length equals size.
                out[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            keyIndex++
            position++
            value += keyBytes!![keyIndex]
        }
    }

    /**
     * Runs from init; decodeBytes reads this table by index, with the first read at keyOffset + 5.
     */
    fun initKeyBytes() {
        decodeKeyBytes = ByteArray(0)
        decodeKeyIndex = 91
    }

    /**
     * Sets the table that decodeString indexes and the long passed to its second reflective step;
     * called once from init.
     */
    fun initChars() {
        encodedChars = CharArray(0)
        encodedLongKey = -4185055368019189673L
    }

    // Decodes `length` chars of encodedChars starting at `offset` through reflectively loaded helpers;
    // failures are rethrown as their cause when one is present.
    private fun decodeString(key: Char, offset: Int, length: Int, out: Array<Any?>) {
        // The cursor is the loop counter for both passes. The loop bodies never change position
        // directly, so each pass ends only because the reflective advance call updates it.
        val cursor = DecodeCursor()
        val decoded = LongArray(length)
        cursor.position = 0
        while (cursor.position < length) {
            val index = cursor.position
            val encoded = encodedChars[offset + index]

            // The first stage maps the raw char code to a Long through a static method taking an
            // int. The Method is looked up once, then served from the cache under its int key.
            val charValue = try {
                val methodCache = ReflectiveLoader.methodCache
                var method = methodCache[-1954120275]
                if (method == null) {
                    val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                    val loadedClass = ReflectiveLoader.loadClass(
                        412 - TextUtils.indexOf("", "", 0),
                        Gravity.getAbsoluteGravity(0, 0).toChar(),
                        44 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1)
                    ) as Class<*>
                    val keyOffset: Byte = -1
                    val nextByte = (keyOffset + 1).toByte()
                    val methodName = arrayOfNulls<Any>(1)
                    // halfLength 0 gives a one-char method name.
                    decodeBytes(keyOffset, nextByte.toShort(), nextByte.toInt(), methodName)
                    method = loadedClass.getMethod(methodName[0] as String, Int::class.javaPrimitiveType)
                    methodCache.put(-1954120275, method)
                }
                (method as Method).invoke(null, encoded.code) as Long
            } catch (e: Throwable) {
                // Method.invoke wraps exceptions thrown by the target in
                // InvocationTargetException. Rethrowing the cause surfaces the target's own
                // exception, while failures without a cause pass through unchanged.
                throw e.cause ?: e
            }

            val position = cursor.position.toLong()
            val longKey = encodedLongKey
            val decodedValue = try {
                val methodCache = ReflectiveLoader.methodCache
                var method = methodCache[472202916]
                if (method == null) {
                    val complexValue = TypedValue.complexToFloat(0)
                    val loadedClass = ReflectiveLoader.loadClass(
                        186 - (if (complexValue > 0.0f) 1 else if (complexValue == 0.0f) 0 else -1),
                        (-16777216 - Color.rgb(0, 0, 0)).toChar(),
                        KeyEvent.getDeadChar(0, 0) + 38
                    ) as Class<*>
                    method = loadedClass.getMethod(
                        "",
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    methodCache.put(472202916, method)
                }
                (method as Method).invoke(null, charValue, position, longKey, key.code) as Long
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            decoded[index] = decodedValue

            // Advances the cursor
            try {
                val methodCache = ReflectiveLoader.methodCache
                var method = methodCache[-1691766329]
                if (method == null) {
                    val minVolume = AudioTrack.getMinVolume()
                    val loadedClass = ReflectiveLoader.loadClass(
                        (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 1425,
                        (41065 - (KeyEvent.getMaxKeyCode() shr 16)).toChar(),
                        MotionEvent.axisFromString("") + 55
                    ) as Class<*>
                    val keyOffset: Byte = -1
                    val nextByte = (keyOffset + 1).toByte()
                    val methodName = arrayOfNulls<Any>(1)
                    decodeBytes(keyOffset, nextByte.toShort(), (nextByte + 1).toByte().toInt(), methodName)
                    method = loadedClass.getMethod(methodName[0] as String, Any::class.java, Any::class.java)
                    // Both advance blocks use the same cache key, so whichever pass resolves the
                    // method first supplies it to the other.
                    methodCache.put(-1691766329, method)
                }
                (method as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // The second pass narrows each Long through Int to Char, keeping only the low 16 bits:
        // 0x10041 becomes 0x0041.
        val resultCharArray = CharArray(length)
        // The reset is needed because the first pass left position at or past length.
        cursor.position = 0
        while (cursor.position < length) {
            val index = cursor.position
            resultCharArray[index] = decoded[index].toInt().toChar()

            // Advances the cursor
            try {
                val methodCache = ReflectiveLoader.methodCache
                var method = methodCache[-1691766329]
                if (method == null) {
                    val uptime = SystemClock.uptimeMillis()
                    val loadedClass = ReflectiveLoader.loadClass(
                        TextUtils.indexOf("", "") + 1425,
                        (MotionEvent.axisFromString("") + 41066).toChar(),
                        55 - (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1)
                    ) as Class<*>
                    val keyOffset: Byte = -1
                    val nextByte = (keyOffset + 1).toByte()
                    val methodName = arrayOfNulls<Any>(1)
                    decodeBytes(keyOffset, nextByte.toShort(), (nextByte + 1).toByte().toInt(), methodName)
                    method = loadedClass.getMethod(methodName[0] as String, Any::class.java, Any::class.java)
                    methodCache.put(-1691766329, method)
                }
                (method as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // The result goes out through the caller's array rather than as a return value.
        out[0] = String(resultCharArray)
    }
}

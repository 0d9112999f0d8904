/*
 * Supplies a MimeTypesComponent: invoke calls mimeTypes, which wraps the ServiceLocator dependency
 * in DefaultMimeTypesComponent or throws NotImplementedError with a decoded message. decodeString
 * first passes each charTable entry through a cached reflective Int-to-Char method, then derives
 * key from offsetKey by a second reflective call. Next it picks one source (bytes of encoded,
 * chars of text, or codes) according to useBytes and useChars, reads it back to front, looks each
 * element up in the mapped table and subtracts key. decodeBytes builds the reflected method names.
 * Everything decodeString reads is set by initKeyBytes and initKeys in the init block.
 */
package io.unico.sdk.capture

import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

internal object MimeTypesFactory : () -> MimeTypesComponent {

    /**
     * Read by decodeBytes only after its first output byte, so single-byte requests never index
     * the empty array.
     */
    private var keyBytes: ByteArray? = null

    private var keyIndex = 0

    // Lookup table that decodeString maps its input through.
    private var charTable: CharArray? = null

    /**
     * Checked before useChars, so when both are true, as initKeys leaves them, only the bytes
     * branch runs.
     */
    private var useBytes = false

    /**
     * Not used directly: it is passed through a reflective call whose Int result becomes the key
     * subtracted from every output char.
     */
    private var offsetKey = 0

    private var useChars = false

    private var decodeCounter = 0

    private var decodeParity = 1

    private var invokeCounter = 0

    private var invokeParity = 1

    init {
        initKeyBytes()
        initKeys()
        val counter = invokeCounter + 107
        invokeParity = counter % 128
    }

    override fun invoke(): MimeTypesComponent {
        // Nothing in this object writes invokeCounter, so counter is always 103, which is odd, and
        // the first branch is the one taken.
        val counter = invokeCounter + 103
        invokeParity = counter % 128
        val component: MimeTypesComponent
        if (counter % 2 != 0) {
            component = mimeTypes()
        } else {
            component = mimeTypes()
            // Throws ArithmeticException when this branch is taken.
            92 / 0
        }
        return component
    }

    /**
     * Builds the component from the dependency registered in the service locator,
     * failing with NotImplementedError when none is registered.
     */
    fun mimeTypes(): MimeTypesComponent {
        val dependency = ServiceLocator.resolve(MimeTypesDependency::class)
        if (dependency != null) {
            return DefaultMimeTypesComponent(dependency as MimeTypesDependency)
        }
        val simpleName = MimeTypesDependency::class.simpleName
        val shift = 126 - TextUtils.lastIndexOf("", '0', 0, 0)
        val message = arrayOfNulls<Any>(1)
        // With useBytes set by initKeys, the bytes branch serves this call, so the null codes and
        // text are never read.
        decodeString(null, null, shift, "", message)
        throw NotImplementedError(simpleName + (message[0] as String).intern())
    }

    private fun decodeBytes(start: Short, size: Short, seed: Int, result: Array<Any?>) {
        var value = 116 - seed * 4
        val bytes = keyBytes
        var index = 3 - start * 4
        val length = 1 - size * 2
        val out = ByteArray(length)
        var position = -1
        val last = length - 1
        // Only when keyBytes is null does the start value become index + value.
        if (bytes == null) {
            value = index + value
        }
        while (true) {
            index++
            position++
            out[position] = value.toByte()
            if (position == last) {
                result[0] = String(CharArray(out.size) { (out[it].toInt() and 0xFF).toChar() })
                return
            }
            // Each later byte adds the next keyBytes entry to the running total; a null keyBytes
            // throws here.
            value += bytes!![index]
        }
    }

    private fun decodeString(
        codes: IntArray?,
        text: String?,
        shift: Int,
        encoded: String?,
        result: Array<Any?>
    ) {
        // decodeCounter is only ever 0 or an odd parity plus 61 taken mod 128, so it is always
        // even; counter is then odd and the else branch runs.
        val counter = decodeCounter + 63
        decodeParity = counter % 128
        val bytes: ByteArray?
        if (counter % 2 == 0) {
            // Throws ArithmeticException when this branch is taken.
            97 / 0
            bytes = encoded?.toByteArray(Charsets.ISO_8859_1)
        } else {
            bytes = encoded?.toByteArray(Charsets.ISO_8859_1)
        }
        val chars = text?.toCharArray()
        val cursor = DecodeCursor()
        var table = charTable
        // The mapped copy replaces table for this call only; charTable itself is never rewritten,
        // so every call maps the original entries again.
        if (table != null) {
            val mapped = CharArray(table.size)
            for (index in table.indices) {
                val c = table[index]
                val mappedChar: Char
                try {
                    val args = arrayOf<Any?>(c.code)
                    val cache = ReflectionCache.methodCache
                    var method = cache[568246513]
                    if (method == null) {
                        val classId = 2318 - (ViewConfiguration.getTouchSlop() shr 8)
                        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                        val type = ReflectionCache.loadClass(
                            classId,
                            ((if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 1).toChar(),
                            TextUtils.indexOf("", "", 0) + 45
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, 0, name)
                        method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache[568246513] = method
                    }
                    mappedChar = (method as Method).invoke(null, *args) as Char
                } catch (error: Throwable) {
                    throw error.cause ?: error
                }
                mapped[index] = mappedChar
            }
            table = mapped
        }
        // key depends only on offsetKey, so it is computed once per call and applied to every
        // output char.
        val offset = offsetKey
        val key: Int
        try {
            val args = arrayOf<Any?>(offset)
            val cache = ReflectionCache.methodCache
            var method = cache[-851749484]
            if (method == null) {
                val classId = View.MeasureSpec.getSize(0) + 1425
                val maxVolume = AudioTrack.getMaxVolume()
                val type = ReflectionCache.loadClass(
                    classId,
                    ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 41064).toChar(),
                    TextUtils.indexOf("", "", 0, 0) + 54
                ) as Class<*>
                val name = arrayOfNulls<Any>(1)
                decodeBytes(0, 0, 1, name)
                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                cache[-851749484] = method
            }
            key = (method as Method).invoke(null, *args) as Int
        } catch (error: Throwable) {
            throw error.cause ?: error
        }
        // Elements are read in reverse: position p reads bytes[length - 1 - p], so with 3 bytes
        // position 0 reads index 2. Each byte is signed, -128..127, before shift is added to form
        // the table index.
        if (useBytes) {
            cursor.length = bytes!!.size
            val decoded = CharArray(cursor.length)
            cursor.position = 0
            while (true) {
                val position = cursor.position
                var length = cursor.length
                if (position >= length) {
                    result[0] = String(decoded)
                    return
                }
                length--
                decoded[position] = (table!![bytes[length - position] + shift].code - key).toChar()
                // This loop never advances position itself; it ends only because the reflective
                // call moves the cursor forward.
                try {
                    val args = arrayOf<Any?>(cursor, cursor)
                    val cache = ReflectionCache.methodCache
                    var method = cache[1434593025]
                    if (method == null) {
                        method = (ReflectionCache.loadClass(
                            KeyEvent.keyCodeFromString("") + 105,
                            (35617 - TextUtils.getOffsetAfter("", 0)).toChar(),
                            37 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[1434593025] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (error: Throwable) {
                    throw error.cause ?: error
                }
            }
        }
        // Here the table index is the char code minus shift, while the bytes branch adds shift.
        if (useChars) {
            cursor.length = chars!!.size
            val decoded = CharArray(cursor.length)
            cursor.position = 0
            while (true) {
                val position = cursor.position
                var length = cursor.length
                if (position >= length) {
                    result[0] = String(decoded)
                    return
                }
                length--
                decoded[position] = (table!![chars[length - position].code - shift].code - key).toChar()
                try {
                    val args = arrayOf<Any?>(cursor, cursor)
                    val cache = ReflectionCache.methodCache
                    var method = cache[1434593025]
                    if (method == null) {
                        val classId = 104 - android.os.Process.getGidForName("")
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        method = (ReflectionCache.loadClass(
                            classId,
                            ((if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 35616).toChar(),
                            KeyEvent.getModifierMetaStateMask().toByte() + 38
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[1434593025] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (error: Throwable) {
                    throw error.cause ?: error
                }
            }
        }
        // The only loop that moves its own position; a null codes throws NullPointerException
        // here.
        cursor.length = codes!!.size
        val decoded = CharArray(cursor.length)
        cursor.position = 0
        while (true) {
            var position = cursor.position
            var length = cursor.length
            if (position >= length) {
                break
            }
            val stepCounter = decodeParity + 61
            decodeCounter = stepCounter % 128
            length--
            decoded[position] = (table!![codes[length - position] - shift].code - key).toChar()
            position++
            cursor.position = position
        }
        result[0] = String(decoded)
    }

    /**
     * Sets the empty keyBytes that decodeBytes can leave unread when it produces one byte.
     */
    private fun initKeyBytes() {
        keyBytes = byteArrayOf()
        keyIndex = 127
    }

    /**
     * With both flags true the codes branch is never reached, and the empty charTable makes the
     * mapping loop run zero times.
     */
    private fun initKeys() {
        charTable = charArrayOf()
        offsetKey = -765444868
        useChars = true
        useBytes = true
    }
}

/*
 * Supplies the capture callback by asking ServiceLocator for a registered CaptureCallbackImpl, and
 * builds the message of the error thrown when none is found. That message and the reflective
 * method names come from decryptString and methodName, which read the fields set in init, so
 * initNameBytes and resetCipher must run before either is used. decryptString maps input codes
 * through a character table and a key, both first passed through static methods that callStatic
 * finds by reflection and caches by id in ReflectionCache.
 */
package io.unico.sdk.capture

import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.math.sign

/**
 * As a function object it can be passed wherever a provider of CaptureCallback is expected, and
 * each call repeats the lookup.
 */
internal object CaptureCallbackLookup : () -> CaptureCallback {

    /**
     * Byte steps that methodName subtracts one at a time to build a name.
     */
    private var nameBytes: ByteArray? = null
    /**
     * Table that decryptString remaps through a reflective call and then indexes with each shifted
     * input code.
     */
    private var charTable: CharArray? = null
    /**
     * decryptString uses this only after passing it through a reflective static method.
     */
    private var cipherKey = 0
    /**
     * When true and useByteInput is false, decryptString reads the chars argument instead of the
     * int codes.
     */
    private var useCharInput = false
    /**
     * When true, decryptString reads the encoded argument as ISO-8859-1 bytes and ignores the
     * other inputs.
     */
    private var useByteInput = false

    /**
     * Runs once, on first access to the object, so the fields are set before invoke or
     * findCallback reads them.
     */
    init {
        initNameBytes()
        resetCipher()
    }

    fun initNameBytes() {
        nameBytes = byteArrayOf()
    }

    fun resetCipher() {
        charTable = charArrayOf()
        cipherKey = -765444876
        useCharInput = true
        useByteInput = true
    }

    override fun invoke(): CaptureCallback = findCallback()

    fun findCallback(): CaptureCallback {
        val m = ServiceLocator.find(CaptureCallbackImpl::class)
        // A null result throws NotImplementedError with the class's simple name plus the decoded
        // suffix; any other found object is cast, so one of another type fails with
        // ClassCastException.
        return (m ?: throw NotImplementedError(CaptureCallbackImpl::class.simpleName + decryptString(null, null, 127 - ExpandableListView.getPackedPositionType(0L), "").intern())) as CaptureCallbackImpl
    }

    // Looks up a static method in the shared cache (resolving it on a miss) and calls it,
    // rethrowing the cause of a failed reflective call.
    private fun callStatic(id: Int, args: Array<Any?>, resolve: () -> Method): Any? {
        try {
            val cache = ReflectionCache.methods
            var method = cache[id]
            if (method == null) {
                method = resolve()
                cache[id] = method
            }
            return (method as Method).invoke(null, *args)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }

    /**
     * Each output position pos reads the input at the mirrored position length - 1 - pos, so with
     * length 3, pos 0 reads input[2]; the code is shifted by offset, looked up in the table and
     * reduced by the key.
     */
    private fun decryptString(codes: IntArray?, chars: String?, offset: Int, encoded: String?): String {
        val byteInput = encoded?.toByteArray(Charsets.ISO_8859_1)
        val charInput = chars?.toCharArray()
        val cursor = DecodeCursor()

        // The remapped chars go into a new array, so charTable itself is not altered.
        var table = charTable
        if (table != null) {
            val decoded = CharArray(table.size)
            for (i in table.indices) {
                decoded[i] = callStatic(568246513, arrayOf(table[i].code)) {
                    val owner = ReflectionCache.loadClass(
                        View.combineMeasuredStates(0, 0) + 2318,
                        (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar(),
                        TextUtils.indexOf("", "", 0) + 45
                    ) as Class<*>
                    owner.getMethod(methodName(0, 0, 1), Int::class.javaPrimitiveType)
                } as Char
            }
            table = decoded
        }

        val key = callStatic(-851749484, arrayOf(cipherKey)) {
            val first = ExpandableListView.getPackedPositionType(0L) + 1425
            val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
            val owner = ReflectionCache.loadClass(
                first,
                (41066 - elapsedCpuTime.sign).toChar(),
                KeyEvent.normalizeMetaState(0) + 54
            ) as Class<*>
            owner.getMethod(methodName(0, 0, 0), Int::class.javaPrimitiveType)
        } as Int

        if (useByteInput) {
            // In this mode a null encoded argument fails here with NullPointerException.
            val input = byteInput!!
            cursor.length = input.size
            val out = CharArray(cursor.length)
            cursor.index = 0
            while (cursor.index < cursor.length) {
                val pos = cursor.index
                // Kotlin bytes are signed, so bytes of 0x80 and above give negative codes before
                // offset is added.
                out[pos] = (table!![input[cursor.length - 1 - pos] + offset].code - key).toChar()
                // the reflective call moves the cursor forward
                callStatic(1434593025, arrayOf(cursor, cursor)) {
                    val owner = ReflectionCache.loadClass(
                        104 - ExpandableListView.getPackedPositionForChild(0, 0).sign,
                        (35616 - ExpandableListView.getPackedPositionChild(0L)).toChar(),
                        37 - (ViewConfiguration.getScrollBarSize() shr 8)
                    ) as Class<*>
                    owner.getMethod("", Any::class.java, Any::class.java)
                }
            }
            return String(out)
        }

        if (useCharInput) {
            val input = charInput!!
            cursor.length = input.size
            val out = CharArray(cursor.length)
            cursor.index = 0
            while (cursor.index < cursor.length) {
                val pos = cursor.index
                // Here offset is subtracted, whereas the byte branch adds it.
                out[pos] = (table!![input[cursor.length - 1 - pos].code - offset].code - key).toChar()
                callStatic(1434593025, arrayOf(cursor, cursor)) {
                    val owner = ReflectionCache.loadClass(
                        TextUtils.indexOf("", '0') + 106,
                        (MotionEvent.axisFromString("") + 35618).toChar(),
                        37 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
                    ) as Class<*>
                    owner.getMethod("", Any::class.java, Any::class.java)
                }
            }
            return String(out)
        }

        // Reached only when both flags are false, and then codes must be non-null.
        val input = codes!!
        cursor.length = input.size
        val out = CharArray(cursor.length)
        cursor.index = 0
        while (cursor.index < cursor.length) {
            val pos = cursor.index
            out[pos] = (table!![input[cursor.length - 1 - pos] - offset].code - key).toChar()
            // Unlike the other branches, this loop advances the cursor itself.
            cursor.index = pos + 1
        }
        return String(out)
    }

    /**
     * Builds size * 4 + 1 chars: the first byte is start * 4 + 112, and each later byte subtracts
     * the next nameBytes entry, starting from index 4 - seed * 4.
     */
    private fun methodName(seed: Byte, size: Short, start: Short): String {
        var value = start * 4 + 112
        val length = size * 4 + 1
        var pos = 3 - seed * 4
        val source = nameBytes
        val out = ByteArray(length)
        val last = length - 1
        if (source == null) {
            value = last - pos
        }
        var i = 0
        while (true) {
            // toByte keeps only the low eight bits, so the running value can wrap.
            out[i] = value.toByte()
            pos++
            if (i == last) {
                // high byte 0: every byte becomes the char with its unsigned value
                return String(CharArray(length) { (out[it].toInt() and 0xff).toChar() })
            }
            value -= source!![pos]
            i++
        }
    }
}

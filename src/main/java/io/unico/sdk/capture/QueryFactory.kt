/*
 * Supplies the CaptureQuery for CaptureSettings' lazy holder. invoke asks ServiceLocator for a
 * registered CaptureQuery and returns it; if none is found, it throws NotImplementedError, whose
 * message is the type's simple name plus a suffix built by decode. decode maps each input index
 * through a table copy that a reflective helper builds char by char, then subtracts a reflectively
 * derived key; methodName builds the helpers' names. The callCount and callStep counters, stepped
 * modulo 128, pick the branches in invoke and resolveQuery, and the init block runs initNameTable
 * and initCipher before any decode.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * As an object of function type, it can be passed directly to lazy(), which calls invoke at most
 * once per holder.
 */
internal object QueryFactory : () -> CaptureQuery {

    private var nameBytes: ByteArray? = null

    private var nameSeed = 0

    private var decodeFromBytes = false

    private var cipherTable: CharArray? = null

    private var cipherKey = 0

    private var decodeFromChars = false

    private var decodeCount = 0

    private var decodeStep = 0

    private var callCount = 0

    private var callStep = 0

    init {
        initNameTable()
        decodeCount = 0
        decodeStep = 1
        callCount = 0
        callStep = 1
        initCipher()
        // callCount becomes (1 + 59) % 128 = 60, while invoke reads callStep, which init leaves at
        // 1.
        callCount = (callStep + 59) % 128
    }

    // Rebuilds a string from the cipher table, reading the indices from bytes, chars or ints.
    private fun decode(codes: IntArray?, chars: String?, offset: Int, byteText: String?, out: Array<Any?>) {
        // With decodeCount 0 after init, parity is 103, which is odd, so the first decode passes
        // this check and sets decodeStep to 103.
        var parity = decodeCount + 103
        decodeStep = parity % 128
        if (parity % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        var bytes: ByteArray? = null
        if (byteText != null) {
            // Each char becomes one byte under ISO-8859-1; as signed bytes, chars above 127 become
            // negative before offset is added.
            bytes = byteText.toByteArray(charset("ISO-8859-1"))
            parity = decodeStep + 17
            decodeCount = parity % 128
        }
        var charArray: CharArray? = null
        if (chars != null) {
            parity = decodeStep + 111
            decodeCount = parity % 128
            if (parity % 2 != 0) {
                chars.toCharArray()
                throw NullPointerException()
            }
            charArray = chars.toCharArray()
        }
        val state = DecodeState()
        var table = cipherTable
        if (table != null) {
            parity = decodeCount + 31
            decodeStep = parity % 128
            // The table is copied rather than changed, so cipherTable keeps its raw chars and each
            // decode remaps them again.
            val copy = CharArray(table.size)
            for (index in table.indices) {
                copy[index] = try {
                    val cache = ReflectionCache.methods
                    var method = cache[568246513]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            2318 - TextUtils.getOffsetAfter("", 0),
                            (MotionEvent.axisFromString("") + 1).toChar(),
                            46 - SystemClock.elapsedRealtime().compareTo(0L)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        methodName(0, 0, 0, name)
                        method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache[568246513] = method
                    }
                    (method as Method).invoke(null, table[index].code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            table = copy
        }
        // The subtracted key is derived from cipherKey by a helper whose name comes from
        // methodName(0, 1, 0) and which is cached under -851749484.
        val key = try {
            val cache = ReflectionCache.methods
            var method = cache[-851749484]
            if (method == null) {
                val type = ReflectionCache.loadClass(
                    (ViewConfiguration.getTapTimeout() shr 16) + 1425,
                    (41064 - ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L)).toChar(),
                    54 - TextUtils.getOffsetAfter("", 0)
                ) as Class<*>
                val name = arrayOfNulls<Any>(1)
                methodName(0, 1, 0, name)
                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                cache[-851749484] = method
            }
            (method as Method).invoke(null, cipherKey) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // initCipher sets both mode flags, so this byte branch runs and returns; the char and int
        // branches run only if decodeFromBytes is false.
        if (decodeFromBytes) {
            val input = bytes!!
            state.length = input.size
            val result = CharArray(input.size)
            state.index = 0
            while (true) {
                val index = state.index
                val length = state.length
                if (index >= length) {
                    out[0] = String(result)
                    return
                }
                // Input is read backwards: result[0] uses the last byte. Each byte is shifted by
                // offset to index the table, then the key is subtracted and the result narrowed to
                // a Char; for length 3, result[0] comes from input[2].
                result[index] = (table!![input[length - 1 - index] + offset].code - key).toChar()
                // Only this helper, called with state twice, moves state.index, so the loop
                // depends on it to end.
                try {
                    val cache = ReflectionCache.methods
                    var method = cache[1434593025]
                    if (method == null) {
                        val pointLength = PointF.length(0.0f, 0.0f)
                        val classId = 105 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1)
                        val classKey = (35616 - Process.getGidForName("")).toChar()
                        val minVolume = AudioTrack.getMinVolume()
                        method = (ReflectionCache.loadClass(
                            classId,
                            classKey,
                            37 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[1434593025] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        if (decodeFromChars) {
            parity = decodeCount + 45
            decodeStep = parity % 128
            val input = charArray!!
            state.length = input.size
            val result = CharArray(input.size)
            state.index = 0
            while (true) {
                val index = state.index
                val length = state.length
                if (index >= length) {
                    out[0] = String(result)
                    return
                }
                parity = decodeCount + 7
                decodeStep = parity % 128
                // The char branch subtracts offset where the byte branch adds it.
                result[index] = (table!![input[length - 1 - index].code - offset].code - key).toChar()
                try {
                    val cache = ReflectionCache.methods
                    var method = cache[1434593025]
                    if (method == null) {
                        method = (ReflectionCache.loadClass(
                            105 - Color.red(0),
                            (35617 - KeyEvent.keyCodeFromString("")).toChar(),
                            (ViewConfiguration.getScrollDefaultDelay() shr 16) + 37
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[1434593025] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        // The int path needs codes to be non-null, and it steps its own index without a helper
        // call.
        val input = codes!!
        state.length = input.size
        val result = CharArray(input.size)
        var index = 0
        while (true) {
            state.index = index
            index = state.index
            val length = state.length
            if (index >= length) {
                break
            }
            result[index] = (table!![input[length - 1 - index] - offset].code - key).toChar()
            index++
        }
        out[0] = String(result)
    }

    fun initCipher() {
        cipherTable = charArrayOf()
        cipherKey = -765444942
        decodeFromChars = true
        decodeFromBytes = true
    }

    /**
     * Returns when callStep is odd on entry. With callStep 1, parity is 18, resolveQuery sets
     * callCount to 8, next = 25 is odd, and callStep becomes 25. Each success adds 24 to callStep
     * modulo 128, so callStep stays odd.
     */
    override fun invoke(): CaptureQuery {
        val parity = callStep + 17
        callCount = parity % 128
        if (parity % 2 == 0) {
            val query = resolveQuery()
            val next = callCount + 17
            callStep = next % 128
            if (next % 2 != 0) {
                return query
            }
            throw NullPointerException()
        }
        resolveQuery()
        throw NullPointerException()
    }

    /**
     * A lookup that returns null ends in NotImplementedError rather than a null result, so callers
     * either get a CaptureQuery or an exception.
     */
    fun resolveQuery(): CaptureQuery {
        val parity = callStep + 45
        callCount = parity % 128
        if (parity % 2 == 0) {
            val value = ServiceLocator.get(CaptureQuery::class)
            if (value != null) {
                val query = value as CaptureQuery
                val next = callStep + 7
                callCount = next % 128
                if (next % 2 == 0) {
                    return query
                }
                throw NullPointerException()
            }
            val simpleName = CaptureQuery::class.simpleName
            val offset = -16777089 - Color.rgb(0, 0, 0)
            val message = arrayOfNulls<Any>(1)
            decode(null, null, offset,
                "",
                message)
            // The message suffix comes from decode in byte mode, with the offset computed from
            // Color.rgb(0, 0, 0).
            throw NotImplementedError(simpleName + (message[0] as String).intern())
        }
        ServiceLocator.get(CaptureQuery::class)
        throw NullPointerException()
    }

    // Builds a reflective method name from the name table.
    private fun methodName(lengthSeed: Int, valueSeed: Int, positionSeed: Int, out: Array<Any?>) {
        var value = 116 - valueSeed * 4
        var position = 3 - positionSeed * 4
        val source = nameBytes
        val size = lengthSeed * 4 + 1
        val result = ByteArray(size)
        val last = size - 1
        if (source == null) {
            value = last + position
        }
        var index = 0
        while (true) {
            position++
            result[index] = value.toByte()
            if (index == last) {
                // Masking with 0xff reads each byte as 0 to 255, so each byte maps to exactly one
                // Latin-1 char.
                out[0] = String(CharArray(size) { (result[it].toInt() and 0xff).toChar() })
                return
            }
            index++
            value += source!![position]
        }
    }

    fun initNameTable() {
        nameBytes = byteArrayOf()
        nameSeed = 165
    }
}

/*
 * Supplies a StructureRepository by resolving StructureService from ServiceLocator and wrapping it
 * in StructureRepositoryImpl. When resolution yields null, loadStructure throws
 * NotImplementedError with the service's simple name plus a suffix from decodeString. decodeString
 * reads characters from cipherData starting at an offset and passes each through two reflectively
 * loaded helpers: an expand step, then a keyed mix with cipherKey and a per-call key. A third
 * helper advances a shared CipherIndex. All helpers come from ReflectionCache.methodCache, which
 * is filled on the first miss, and init must run initCipherData first because reading the lateinit
 * cipherData earlier throws UninitializedPropertyAccessException.
 */
package io.unico.sdk.capture

import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

import kotlin.NotImplementedError
import io.unico.sdk.capture.ReflectionCache as CipherRuntime

internal object ReflectiveStructureLoader : () -> StructureRepository {

    /**
     * These deltas are added to build each method-name byte after the first; when this is null,
     * the start value is reset to last + dataIndex instead.
     */
    private var methodNameData: ByteArray? = null
    private var methodNameSeed = 0
    private lateinit var cipherData: CharArray
    /**
     * Passed unchanged to the mix helper for every position.
     */
    private var cipherKey = 0L

    // Bookkeeping counters for the generated branch checks.
    private var decodeCounter = 0
    private var decodeCarry = 0
    private var invokeCounter = 0
    private var invokeCarry = 0

    init {
        initMethodNameData()
        decodeCounter = 0
        decodeCarry = 1
        invokeCounter = 0
        invokeCarry = 1
        initCipherData()
        // invokeCounter was just zeroed, so step is 103 and invokeCarry starts at 103.
        val step = invokeCounter + 103
        invokeCarry = step % 128
    }

    @JvmStatic
    fun initCipherData() {
        cipherData = charArrayOf()
        cipherKey = 714408031264091898L
    }

    @JvmStatic
    fun initMethodNameData() {
        methodNameData = byteArrayOf()
        methodNameSeed = 250
    }

    override fun invoke(): StructureRepository {
        // invokeCounter is only ever assigned 0 in this object, so next is always 27; the odd
        // value skips the division branch and the structure is returned.
        val step = invokeCounter + 67
        invokeCarry = step % 128
        val structure = loadStructure()
        val next = invokeCounter + 27
        invokeCarry = next % 128
        if (next % 2 == 0) {
            59 / 0
        }
        return structure
    }

    fun loadStructure(): StructureRepository {
        val getHelloDataFlowService = ServiceLocator.resolve(StructureService::class)
        if (getHelloDataFlowService != null) {
            return StructureRepositoryImpl(getHelloDataFlowService as StructureService)
        } else {
            val simpleName = StructureService::class.simpleName
            // ImageFormat.getBitsPerPixel returns -1 for the unknown format 0, so key is char
            // 15684.
            val key = (ImageFormat.getBitsPerPixel(0) + 15685).toChar()
            // resolveOpacity returns the shared value when both arguments match, so offset is 96.
            val offset = 96 - Drawable.resolveOpacity(0, 0)
            val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
            // getPackedPositionForChild sets the sign bit for a child position, so compareTo gives
            // -1 and length is 28.
            val length = 27 - packedPosition.compareTo(0L)
            val decoded = arrayOfNulls<Any>(1)
            decodeString(key, offset, length, decoded)
            throw NotImplementedError(simpleName + (decoded[0] as String).intern())
        }
    }

    // Decodes a string from the cipher data; every character is mixed and the
    // position advanced through reflectively loaded helpers.
    private fun decodeString(key: Char, offset: Int, length: Int, out: Array<Any?>) {
        // The index is advanced only by the helper called with state as both arguments, once per
        // character in each loop.
        val state = CipherIndex()
        val mixed = LongArray(length)
        state.index = 0
        // The decode counters are only assigned here and never feed into the decoded text.
        val step = decodeCarry + 25
        decodeCounter = step % 128
        while (state.index < length) {
            val index = state.index
            // cipherData must hold at least offset + length characters; otherwise this read throws
            // ArrayIndexOutOfBoundsException.
            val encoded = cipherData[offset + index]
            val methodCache = CipherRuntime.methodCache
            // The first helper widens the character code to a Long.
            val expanded = try {
                val args = arrayOf<Any?>(encoded.code)
                var method = methodCache[-1954120275]
                if (method == null) {
                    val target = CipherRuntime.loadClass(
                        (ViewConfiguration.getWindowTouchSlop() shr 8) + 412,
                        TextUtils.indexOf("", "", 0, 0).toChar(),
                        44 - ((Process.getThreadPriority(0) + 20) shr 6)
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeMethodName(0, 0, 1, name)
                    method = target.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    methodCache[-1954120275] = method
                }
                (method as Method).invoke(null, *args) as Long
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val position = state.index.toLong()
            // The second helper combines the widened value, the position, cipherKey and the key
            // character into one Long for each position.
            val result = try {
                val args = arrayOf<Any?>(expanded, position, cipherKey, key.code)
                var method = methodCache[472202916]
                if (method == null) {
                    val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                    val target = CipherRuntime.loadClass(
                        (ViewConfiguration.getEdgeSlop() shr 16) + 186,
                        (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar(),
                        packedPosition.compareTo(0L) + 39
                    ) as Class<*>
                    val longType = Long::class.javaPrimitiveType
                    method = target.getMethod("", longType, longType, longType, Int::class.javaPrimitiveType)
                    methodCache[472202916] = method
                }
                (method as Method).invoke(null, *args) as Long
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            mixed[index] = result
            try {
                val args = arrayOf<Any?>(state, state)
                var method = methodCache[-1691766329]
                if (method == null) {
                    val target = CipherRuntime.loadClass(
                        TextUtils.indexOf("", "", 0, 0) + 1425,
                        (41065 - (KeyEvent.getMaxKeyCode() shr 16)).toChar(),
                        (ViewConfiguration.getKeyRepeatDelay() shr 16) + 54
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeMethodName(0, 0, 0, name)
                    method = target.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    methodCache[-1691766329] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // A second pass turns the mixed values into characters; it resets the same cursor and
        // advances it with the same cached helper.
        val chars = CharArray(length)
        state.index = 0
        val nextStep = decodeCounter + 97
        decodeCarry = nextStep % 128
        while (state.index < length) {
            val index = state.index
            val loopStep = decodeCarry + 81
            decodeCounter = loopStep % 128
            // toInt().toChar() keeps only the low 16 bits of each Long.
            chars[index] = mixed[index].toInt().toChar()
            try {
                val args = arrayOf<Any?>(state, state)
                val methodCache = CipherRuntime.methodCache
                // This uses the same key -1691766329 as the first pass, so the Method cached there
                // is found here.
                var method = methodCache[-1691766329]
                if (method == null) {
                    val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                    val target = CipherRuntime.loadClass(
                        (ViewConfiguration.getWindowTouchSlop() shr 8) + 1425,
                        (globalActionKeyTimeout.compareTo(0L) + 41064).toChar(),
                        View.MeasureSpec.makeMeasureSpec(0, 0) + 54
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeMethodName(0, 0, 0, name)
                    method = target.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    methodCache[-1691766329] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // The result is exactly length characters long.
        out[0] = String(chars)
    }

    // Builds the name of a reflectively called helper method.
    private fun decodeMethodName(lengthSeed: Short, offsetSeed: Short, valueSeed: Int, out: Array<Any?>) {
        val data = methodNameData
        // The seeds set the start value, size and data offset; lengthSeed 0 gives size 1, so a
        // single byte is written and methodNameData is not read.
        var value = 102 - valueSeed * 3
        val size = 1 - lengthSeed * 2
        var dataIndex = 3 - offsetSeed * 3
        val bytes = ByteArray(size)
        var index = -1
        val last = size - 1
        // With no data, value restarts at last + dataIndex.
        if (data == null) {
            value = last + dataIndex
        }
        while (true) {
            index++
            bytes[index] = value.toByte()
            if (index == last) {
                // ISO_8859_1 gives one char per byte.
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            dataIndex++
            value += data!![dataIndex]
        }
    }
}

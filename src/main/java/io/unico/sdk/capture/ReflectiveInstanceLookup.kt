/*
 * Supplies a CaptureComponent on demand: invoking the object asks the service locator for a
 * registered instance and returns it, or else throws NotImplementedError whose message joins the
 * component's simple name with text built by decryptString. decryptString builds that text one
 * character at a time. It calls three reflectively resolved methods that read and update a shared
 * ErrorBio state, and caches each Method so later calls skip the lookup. decodeName supplies
 * method names from nameTable, and the init block sets the tables and keys before any decode runs.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import io.unico.sdk.capture.ServiceLocator as ComponentRegistry
import io.unico.sdk.capture.ReflectionCache as ReflectionSupport

/**
 * Implements a no-argument function type, so callers can use the object itself as a factory for
 * CaptureComponent.
 */
internal object ReflectiveInstanceLookup : () -> CaptureComponent {

    // Mask applied to the stored keys before they are mixed into a decoded character
    private const val KEY_MASK = -0x5511e9ecee1fb798L

    /**
     * Step table that decodeName reads for every byte after the first.
     */
    private var nameTable: ByteArray? = null
    private var nameTableSeed = 0
    /**
     * Each of these values is XORed with KEY_MASK and folded into every decoded character; only
     * initKeys assigns them.
     */
    private var keyLong = 0L
    private var keyHigh = 0
    private var keyChar = '\u0000'

    /**
     * Runs once on first access of the object, so tables and keys are set before lookupBounds can
     * reach decryptString.
     */
    init {
        initTables()
        initKeys()
    }

    fun lookupBounds(): CaptureComponent {
        val instance = ComponentRegistry.resolve(CaptureComponent::class)
        if (instance != null) {
            return instance as CaptureComponent
        }
        val simpleName = CaptureComponent::class.simpleName
        val tableShift = TextUtils.indexOf("", "", 0, 0)
        val keyXor = (39471 - (ViewConfiguration.getJumpTapTimeout() shr 16)).toChar()
        // Single-slot out-parameter: decryptString writes its decoded String into result[0].
        val result = arrayOfNulls<Any?>(1)
        decryptString("", tableShift, "", keyXor, "", result)
        // Reached only when nothing is registered, so callers get NotImplementedError rather than
        // null; intern returns the pooled copy of the decoded suffix.
        throw NotImplementedError(simpleName + (result[0] as String).intern())
    }

    /**
     * Adds nothing to lookupBounds and shares its throw path.
     */
    override fun invoke(): CaptureComponent {
        val bounds = lookupBounds()
        return bounds
    }

    /**
     * Decodes [dataString] with the working copies of [keyString] and [tableString];
     * the per-character steps are resolved reflectively and cached in [ReflectionSupport.methodCache].
     */
    private fun decryptString(
        tableString: String,
        tableShift: Int,
        dataString: String,
        keyXor: Char,
        keyString: String,
        result: Array<Any?>
    ) {
        val keySource = keyString.toCharArray()
        val data = dataString.toCharArray()
        val tableSource = tableString.toCharArray()
        val state = ErrorBio()
        val key = CharArray(keySource.size)
        val table = CharArray(tableSource.size)
        // Later steps write into key and table, so they work on these copies; key needs at least
        // four chars because the loop reads key[index % 4].
        System.arraycopy(keySource, 0, key, 0, keySource.size)
        System.arraycopy(tableSource, 0, table, 0, tableSource.size)
        // Before any mixing, key[0] is adjusted by keyXor and table[2] by tableShift.
        key[0] = (key[0].code xor keyXor.code).toChar()
        table[2] = (table[2].code + tableShift).toChar()
        val decoded = CharArray(data.size)
        val cache = ReflectionSupport.methodCache
        // ErrorBio carries the position and the current mix value between the reflective helpers,
        // so the index must start at zero.
        state.index = 0
        while (state.index < decoded.size) {
            var tableIndex = 0
            var keyIndex = 0
            try {
                // Methods are cached under fixed int keys, so the class loading and name decoding
                // below run only when that key has no entry yet.
                var first = cache[1654971293]
                if (first == null) {
                    val complexToFloat = TypedValue.complexToFloat(0)
                    val owner = ReflectionSupport.loadClass(
                        View.resolveSize(0, 0) + 1093,
                        (13107 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)).toChar(),
                        Color.argb(0, 0, 0, 0) + 101
                    ) as Class<*>
                    val name = arrayOfNulls<Any?>(1)
                    decodeName(0, 0, 1, name)
                    first = owner.getMethod(name[0] as String, Any::class.java)
                    cache[1654971293] = first
                }
                // Static call with a null receiver that returns the table position for this
                // character.
                tableIndex = (first as Method).invoke(null, state) as Int
                var second = cache[1611408395]
                if (second == null) {
                    val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    second = (ReflectionSupport.loadClass(
                        View.combineMeasuredStates(0, 0) + 105,
                        (35617 - (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1)).toChar(),
                        37 - View.resolveSize(0, 0)
                    ) as Class<*>).getMethod("", Any::class.java)
                    cache[1611408395] = second
                }
                keyIndex = (second as Method).invoke(null, state) as Int
            } catch (e: Throwable) {
                // Reflection wraps a target's exception in InvocationTargetException; rethrowing
                // the cause surfaces the helper's own exception, or the original one when there is
                // no cause.
                throw e.cause ?: e
            }
            // Key chars cycle with period four: index 5 uses key[1].
            val product = key[state.index % 4].code * 32718
            val tableChar = table[tableIndex]
            try {
                // This helper's return value is unused; the loop later reads state.current.
                var update = cache[-1984982868]
                if (update == null) {
                    val owner = ReflectionSupport.loadClass(
                        1571 - KeyEvent.getModifierMetaStateMask().toByte(),
                        (ViewConfiguration.getLongPressTimeout() shr 16).toChar(),
                        KeyEvent.normalizeMetaState(0) + 50
                    ) as Class<*>
                    val name = arrayOfNulls<Any?>(1)
                    decodeName(0, 0, 2, name)
                    update = owner.getMethod(
                        name[0] as String,
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    cache[-1984982868] = update
                }
                (update as Method).invoke(null, state, product, tableChar.code)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val keyProduct = key[keyIndex].code * 32718
            // Equals tableChar, since the table has not changed since it was read.
            val mixChar = table[tableIndex]
            val mixed: Char
            try {
                var combine = cache[-926706974]
                if (combine == null) {
                    val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                    val owner = ReflectionSupport.loadClass(
                        (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 411,
                        Gravity.getAbsoluteGravity(0, 0).toChar(),
                        (ViewConfiguration.getWindowTouchSlop() shr 8) + 44
                    ) as Class<*>
                    val name = arrayOfNulls<Any?>(1)
                    decodeName(0, 0, 0, name)
                    combine = owner.getMethod(
                        name[0] as String,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    cache[-926706974] = combine
                }
                mixed = (combine as Method).invoke(null, keyProduct, mixChar.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Table and key are both rewritten at keyIndex, so each output depends on all earlier
            // steps and characters must be produced in order.
            table[keyIndex] = mixed
            key[keyIndex] = state.current
            val current = key[keyIndex]
            val position = state.index
            // Only the low 16 bits survive the final toChar. For example, key char 0x0041 XOR data
            // char 0x0043 gives 0x0002 before the constant terms are mixed in.
            val folded = (current.code xor data[position].code).toLong() xor (keyLong xor KEY_MASK)
            decoded[position] = ((keyHigh.toLong() xor KEY_MASK).toInt().toLong() xor folded xor
                    (keyChar.code.toLong() xor KEY_MASK).toInt().toChar().code.toLong()).toInt().toChar()
            state.index = position + 1
        }
        // decoded has one output char per char of dataString.
        result[0] = String(decoded)
    }

    /** Builds a reflective method name from [nameTable]. */
    private fun decodeName(lengthSeed: Byte, offsetSeed: Short, base: Short, result: Array<Any?>) {
        // The first byte is base + 109, so base 1 yields 110.
        var value = base + 109
        // Every caller passes lengthSeed 0, giving length 1 and last 0, so the loop stores one
        // byte and returns before reading the table.
        val length = 1 - lengthSeed * 4
        var tableIndex = 4 - offsetSeed * 2
        val table = nameTable
        val bytes = ByteArray(length)
        val last = length - 1
        var position = 0
        // With no table set, the starting index is added to value and the index advances by one.
        if (table == null) {
            val skipped = tableIndex
            tableIndex++
            value += skipped
        }
        while (true) {
            // Each pass stores the running value truncated to a byte, then adds the next table
            // step.
            bytes[position] = value.toByte()
            if (position == last) {
                // Each byte becomes one character with a zero high byte
                result[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                return
            }
            position++
            val step = table!![tableIndex]
            tableIndex++
            value += step
        }
    }

    /**
     * Called from init after initTables; calling it again restores the same values.
     */
    fun initKeys() {
        keyLong = -5898229972448013501L
        keyHigh = 299911272
        keyChar = '\u4868'
    }

    fun initTables() {
        nameTable = byteArrayOf()
        nameTableSeed = 127
    }
}

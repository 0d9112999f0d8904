/*
 * Produces a TitleHandler around the TitleSource registered in ServiceLocator and throws
 * NotImplementedError when none is registered. The error suffix comes from invokeReflective. It
 * turns each character into a long through a reflected method that works with a CipherState, masks
 * that long with keyValue, and converts the longs back into characters in a second pass. Reflected
 * methods are located by class id through ReflectionCache and memoised in its method cache, with
 * names built by buildString. The init blocks set the table and the key before getTitle can run.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.NotImplementedError
import io.unico.sdk.capture.ReflectionCache as RuntimeClasses

/**
 * Declared public, unlike the internal factories beside it, and getTitle is marked JvmStatic so
 * Java callers can use it as a static method.
 */
object TitleFactory {

    private var sTable: ByteArray? = null
    private var tableSize: Int = 0

    /**
     * Mixed into every per-character long in invokeReflective, by division or by xor depending on
     * the branch taken.
     */
    private var keyValue: Long = 0L

    init {
        initTables()
    }


    private var readIndex: Int = 0
    private var writeIndex: Int = 1
    private var stateA: Int = 0
    private var stateB: Int = 1


    /**
     * Runs after keyValue's initializer, so the value set by initKey is the one that remains.
     */
    init {
        readIndex = 0
        writeIndex = 1
        stateA = 0
        stateB = 1
        initKey()
        val next = stateA + 31
        stateB = next % 128
        if (next % 2 == 0) {
            throw NullPointerException()
        }
    }

    /**
     * Each call resolves TitleSource again and builds a new TitleHandler. The cast throws
     * ClassCastException if the registration has the wrong type.
     */
    @JvmStatic
    fun getTitle(): TitleHandler =
        ServiceLocator.resolve(TitleSource::class)?.let {
            TitleHandler(it as TitleSource)
        } ?: run {
            // The message is the simple name plus a suffix produced by invokeReflective, seeded
            // from a platform delay value.
            val simpleName = TitleSource::class.simpleName
            val seed = (ViewConfiguration.getKeyRepeatDelay() shr 16) + 62921
            val os = arrayOfNulls<Any>(1)
            invokeReflective("", seed, os)
            throw NotImplementedError(simpleName + (os[0] as String).intern())
        }

    @JvmStatic
    fun initTables() {
        sTable = ByteArray(0)
        tableSize = 3 + 247 + 3
    }

    @JvmStatic
    fun initKey() {
        keyValue = 5275395827643193259L
    }

    // Builds a reflective method name from the byte table.
    @JvmStatic
    private fun buildString(offset: Byte, count: Short, base: Int, os: Array<Any?>) {
        // size is 1 - count * 2, so count 0 gives 1. The first byte is 115 - base, and each later
        // byte subtracts the next table byte from the running value. With count 0 the loop writes
        // one byte and returns, so base 0 gives byte 115 and base 1 gives 114, which yields two
        // different method names.
        val size = 1 - count * 2
        val table = sTable
        var position = 4 - offset * 4
        var value = 115 - base
        val result = ByteArray(size)
        var index = 0
        if (table == null) {
            value = -position + size
            position++
        }
        while (true) {
            val next = index + 1
            result[index] = value.toByte()
            if (next == size) {
                os[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            val delta = table!![position]
            position++
            index = next
            value = -delta + value
        }
    }

    /**
     * Memoises a reflected Method under a fixed int key in the shared ReflectionCache map and runs
     * lookup only on a miss.
     */
    private fun cachedMethod(key: Int, lookup: () -> Method): Method {
        val cache = RuntimeClasses.methodCache
        var method = cache[key]
        if (method == null) {
            method = lookup()
            cache[key] = method
        }
        return method as Method
    }

    // Decodes an obfuscated string and stores it in os[0].
    @JvmStatic
    private fun invokeReflective(s: String, seed: Int, os: Array<Any?>) {
        try {
            val start = readIndex
            writeIndex = (start + 83) % 128
            writeIndex = (start + 107) % 128
            val chars = s.toCharArray()
            val state = CipherState()
            // The seed reaches the reflected methods only through state.seed.
            state.seed = seed
            val length = chars.size
            val values = LongArray(length)
            state.index = 0
            // First pass. step depends on readIndex, which this loop never changes, so every
            // character in one call takes the same branch.
            while (state.index < chars.size) {
                val index = state.index
                val step = readIndex + 85
                writeIndex = step % 128
                val target = chars[index]
                if (step % 2 == 0) {
                    // Both branches use cache key -36932451, so the first lookup to run fixes the
                    // Method that both branches use. The other lambda runs only while the cache is
                    // still empty.
                    val value = cachedMethod(-36932451) {
                        val cls = RuntimeClasses.loadClass(
                            2064 - ExpandableListView.getPackedPositionGroup(0L),
                            (12641 - TextUtils.lastIndexOf("", '0', 0)).toChar(),
                            140 - AndroidCharacter.getMirror('0').code
                        ) as Class<*>
                        val names = arrayOfNulls<Any>(1)
                        buildString(0, 0, 0, names)
                        cls.getMethod(names[0] as String, Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                    }.invoke(null, target.code, state, state) as Long
                    // Even step: adds keyValue / -9052642393220693108L using integer division.
                    // With keyValue 5275395827643193259 the dividend is smaller in magnitude than
                    // the divisor, so the quotient is 0 and the value is stored unchanged.
                    values[index] = value + keyValue / -9052642393220693108L
                    // Takes the state twice and is the only call in the loop that can advance
                    // state.index, so the loop ends only if it does.
                    cachedMethod(-682507279) {
                        val cls = RuntimeClasses.loadClass(
                            Color.red(0) + 1033,
                            (35043 - View.getDefaultSize(0, 0)).toChar(),
                            60 - View.MeasureSpec.getMode(0)
                        ) as Class<*>
                        val names = arrayOfNulls<Any>(1)
                        buildString(0, 0, 1, names)
                        cls.getMethod(names[0] as String, Any::class.java, Any::class.java)
                    }.invoke(null, state, state)
                } else {
                    val value = cachedMethod(-36932451) {
                        val cls = RuntimeClasses.loadClass(
                            (ViewConfiguration.getTouchSlop() shr 8) + 2064,
                            (12642 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).toChar(),
                            92 - TextUtils.getOffsetBefore("", 0)
                        ) as Class<*>
                        val names = arrayOfNulls<Any>(1)
                        buildString(0, 0, 0, names)
                        cls.getMethod(names[0] as String, Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                    }.invoke(null, target.code, state, state) as Long
                    // Odd step: xors with keyValue xor a constant, which is one fixed mask for a
                    // given key.
                    values[index] = value xor (keyValue xor 0x825e8db4d170438cUL.toLong())
                    cachedMethod(-682507279) {
                        val cls = RuntimeClasses.loadClass(
                            TextUtils.indexOf("", '0', 0, 0) + 1034,
                            (35043 - TextUtils.getOffsetAfter("", 0)).toChar(),
                            ImageFormat.getBitsPerPixel(0) + 61
                        ) as Class<*>
                        val names = arrayOfNulls<Any>(1)
                        buildString(0, 0, 1, names)
                        cls.getMethod(names[0] as String, Any::class.java, Any::class.java)
                    }.invoke(null, state, state)
                }
            }
            // Second pass: each long is narrowed with toInt().toChar(), which keeps its low 16
            // bits. For example, 0x10041L becomes 0x0041.
            val result = CharArray(length)
            // Reset because the first pass left state.index at the end. The same advancing method
            // moves it forward here.
            state.index = 0
            while (state.index < chars.size) {
                val index = state.index
                readIndex = (writeIndex + 57) % 128
                result[index] = values[index].toInt().toChar()
                cachedMethod(-682507279) {
                    val cls = RuntimeClasses.loadClass(
                        AndroidCharacter.getMirror('0').code + 985,
                        (KeyEvent.getModifierMetaStateMask().toByte() + 35044).toChar(),
                        KeyEvent.getModifierMetaStateMask().toByte() + 61
                    ) as Class<*>
                    val names = arrayOfNulls<Any>(1)
                    buildString(0, 0, 1, names)
                    cls.getMethod(names[0] as String, Any::class.java, Any::class.java)
                }.invoke(null, state, state)
            }
            // Keeps every character, unlike the ControllerFactory decoder, which drops four.
            os[0] = String(result)
        } catch (e: Throwable) {
            // Reflective invoke wraps failures in InvocationTargetException, so the underlying
            // cause is rethrown when there is one.
            throw e.cause ?: e
        }
    }
}

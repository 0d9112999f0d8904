/*
 * Supplies an AccessibilityClassNameComponent on demand: invoke delegates to create, which wraps
 * the dependency resolved from ServiceLocator in DefaultAccessibilityClassNameComponent. With
 * nothing registered, create builds a message with decodeString and throws NotImplementedError.
 * decodeString turns each input char into a long through a method resolved reflectively and kept
 * in ReflectionCache.methodCache under a fixed integer key, XORs it with a mask built from
 * seedLong, and moves a shared DecodeState forward through a second cached reflective call.
 * decodeBytes builds the reflected method names. The init block must fill keyBytes and seedLong
 * before either decoder runs.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Implementing the function type lets callers pass the object itself wherever a () ->
 * AccessibilityClassNameComponent supplier is expected.
 */
internal object AccessibilityClassNameFactory : () -> AccessibilityClassNameComponent {

    /**
     * Read by decodeBytes only after its first output byte, so requests for a single byte work
     * even with the empty array set in initKeyBytes.
     */
    private var keyBytes: ByteArray? = null

    private var keyIndex = 0

    private var seedLong = 0L

    /**
     * The counter and parity fields are rewritten modulo 128, so they stay in 0..127; none of them
     * feeds into a returned value.
     */
    private var decodeCounter = 0

    private var decodeParity = 1

    private var invokeCounter = 0

    private var invokeParity = 1

    /**
     * Runs once, on first access to the object, so the key fields are set before invoke or create
     * can reach a decoder.
     */
    init {
        initKeyBytes()
        initSeed()
        val counter = invokeCounter + 49
        invokeParity = counter % 128
    }

    /**
     * The counter updates around create do not change the component that is returned.
     */
    override fun invoke(): AccessibilityClassNameComponent {
        val counter = invokeCounter + 3
        invokeParity = counter % 128
        val component = create()
        val nextCounter = invokeParity + 61
        invokeCounter = nextCounter % 128
        return component
    }

    /**
     * Builds the component from the dependency registered in the service locator,
     * failing with NotImplementedError when none is registered.
     */
    fun create(): AccessibilityClassNameComponent {
        val dependency = ServiceLocator.resolve(AccessibilityClassNameDependency::class)
        if (dependency != null) {
            return DefaultAccessibilityClassNameComponent(dependency as AccessibilityClassNameDependency)
        }
        val simpleName = AccessibilityClassNameDependency::class.simpleName
        // For any max key code below 65536 the shift yields 0, so key is 13757.
        val key = 13757 - (KeyEvent.getMaxKeyCode() shr 16)
        val message = arrayOfNulls<Any>(1)
        decodeString("", key, message)
        // A null simpleName is concatenated as the text "null", because String?.plus accepts a
        // null receiver.
        throw NotImplementedError(simpleName + (message[0] as String).intern())
    }

    /**
     * Works in two passes over the input: the first fills values with masked longs, the second
     * narrows them to chars. The result goes out through the one-element array setAspectRatio.
     */
    private fun decodeString(s: String?, i: Int, setAspectRatio: Array<Any?>) {
        val counter = decodeParity + 47
        decodeCounter = counter % 128
        val iArr = s?.toCharArray()
        val state = DecodeState()
        state.key = i
        // A null s fails here with NullPointerException.
        val length = iArr!!.size
        val values = LongArray(length)
        state.position = 0
        while (true) {
            val position = state.position
            // Reached once the first pass has covered every char; position is reset so the second
            // pass starts again at index 0.
            if (position >= iArr.size) {
                val cArr = CharArray(length)
                state.position = 0
                val nextCounter = decodeCounter + 9
                decodeParity = nextCounter % 128
                while (true) {
                    val index = state.position
                    if (index >= iArr.size) {
                        setAspectRatio[0] = String(cArr)
                        return
                    }
                    // toInt().toChar() keeps only the low 16 bits of each masked long.
                    cArr[index] = values[index].toInt().toChar()
                    try {
                        // Neither pass increments position itself, so each loop ends only because
                        // this reflective call moves state forward.
                        val args = arrayOf<Any?>(state, state)
                        val cache = ReflectionCache.methodCache
                        // The first call resolves the class and method and stores them here; later
                        // calls reuse the cached Method.
                        var method = cache[-682507279]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                Gravity.getAbsoluteGravity(0, 0) + 1033,
                                (android.os.Process.getGidForName("") + 35044).toChar(),
                                60 - (ViewConfiguration.getEdgeSlop() shr 16)
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            // With size 0, decodeBytes produces a single byte taken from its
                            // starting value and returns before it indexes keyBytes.
                            decodeBytes(0, -1, 0, name)
                            method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[-682507279] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (th: Throwable) {
                        // Reflection wraps a failure of the target in InvocationTargetException;
                        // rethrowing the cause gives callers the original exception, or the caught
                        // one when it has no cause.
                        throw th.cause ?: th
                    }
                }
            }
            val stepCounter = decodeParity + 73
            decodeCounter = stepCounter % 128
            val c = iArr[position]
            val cache = ReflectionCache.methodCache
            val value: Long
            try {
                val args = arrayOf<Any?>(c.code, state, state)
                var method = cache[-36932451]
                if (method == null) {
                    // Gravity.getAbsoluteGravity(0, 0), Drawable.resolveOpacity(0, 0) and
                    // Color.green(0) all return 0, so the arguments are 2064, 12642 and 92.
                    val type = ReflectionCache.loadClass(
                        2064 - Gravity.getAbsoluteGravity(0, 0),
                        (Drawable.resolveOpacity(0, 0) + 12642).toChar(),
                        92 - Color.green(0)
                    ) as Class<*>
                    // Worked example: 155 and 5 is 1, so start is 1, offset is -1 and size is 0,
                    // and decodeBytes begins with progress 115 and index 3 and yields one byte.
                    val start = (keyIndex and 5).toByte()
                    val offset = (-start).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(start, offset.toShort(), (offset + 1).toShort(), name)
                    method = type.getMethod(
                        name[0] as String,
                        Int::class.javaPrimitiveType,
                        Any::class.java,
                        Any::class.java
                    )
                    cache[-36932451] = method
                }
                value = (method as Method).invoke(null, *args) as Long
            } catch (th: Throwable) {
                throw th.cause ?: th
            }
            // -0x7da1724b2e8fbc74L is 0x825e8db4d170438c as a signed long.
            values[position] = value xor (seedLong xor -0x7da1724b2e8fbc74L)
            try {
                val args = arrayOf<Any?>(state, state)
                var method = cache[-682507279]
                if (method == null) {
                    val type = ReflectionCache.loadClass(
                        1033 - Color.green(0),
                        (35043 - View.resolveSizeAndState(0, 0, 0)).toChar(),
                        Color.green(0) + 60
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(0, -1, 0, name)
                    method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache[-682507279] = method
                }
                (method as Method).invoke(null, *args)
            } catch (th2: Throwable) {
                throw th2.cause ?: th2
            }
        }
    }

    /**
     * Output length is 1 - size * 4, so size 0 gives one byte and any positive size gives a
     * negative length, which makes ByteArray throw.
     */
    private fun decodeBytes(start: Byte, offset: Short, size: Short, setAspectRatio: Array<Any?>) {
        var progress = start + 114
        var index = offset + 4
        val length = 1 - size * 4
        val bytes = keyBytes
        val bArr = ByteArray(length)
        val last = length - 1
        var position = 0
        // This branch runs only when keyBytes is null and replaces progress with index - progress.
        if (bytes == null) {
            progress = -progress + index
        }
        while (true) {
            bArr[position] = progress.toByte()
            val next = position + 1
            if (position == last) {
                // Each byte is masked to 0..255 before conversion, so negative bytes become chars
                // 128..255 and are not sign-extended.
                setAspectRatio[0] = String(CharArray(bArr.size) { (bArr[it].toInt() and 0xFF).toChar() })
                return
            }
            index++
            progress = -bytes!![index] + progress
            position = next
        }
    }

    private fun initKeyBytes() {
        keyBytes = ByteArray(0)
        keyIndex = 155
    }

    private fun initSeed() {
        seedLong = 3435853260725334159L
    }
}

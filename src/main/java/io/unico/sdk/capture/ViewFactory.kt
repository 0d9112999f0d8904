/*
 * Supplies the CaptureView for CaptureSettings' lazy holder. invoke calls resolveView, which
 * returns the CaptureView registered with ServiceLocator or throws NotImplementedError with the
 * type's simple name plus a suffix from decode. decode turns each input char into a Long through a
 * reflective helper, masks it with xorKey and a fixed constant, and narrows the values to chars in
 * a second pass; methodName builds the helpers' names. The init block fills nameBytes and xorKey
 * before any decode can run.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

internal object ViewFactory : () -> CaptureView {

    private var nameBytes: ByteArray? = null

    private var nameSeed = 0

    private var xorKey: Long = 0L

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
        initKey()
        // After init, callCount is 0 and callStep is (0 + 77) % 128 = 77; no later code writes
        // callCount.
        callStep = (callCount + 77) % 128
    }

    // Decodes a string char by char through the reflective cipher helpers.
    private fun decode(text: String?, key: Int, out: Array<Any?>) {
        val chars = text?.toCharArray()
        val state = CharCipherState()
        // The caller's key reaches the helpers inside the state object, not as an argument.
        state.key = key
        // text must be non-null, because the !! here throws NullPointerException for null.
        val length = chars!!.size
        val values = LongArray(length)
        state.index = 0
        while (true) {
            val index = state.index
            if (index >= chars.size) {
                val result = CharArray(length)
                state.index = 0
                val parity = decodeCount + 111
                decodeStep = parity % 128
                while (true) {
                    val position = state.index
                    if (position >= chars.size) {
                        out[0] = String(result)
                        return
                    }
                    // Narrowing keeps only the low 16 bits of each masked Long.
                    result[position] = values[position].toInt().toChar()
                    try {
                        val cache = ReflectionCache.methods
                        var method = cache[-682507279]
                        if (method == null) {
                            val classId = 1033 - View.resolveSize(0, 0)
                            val classKey = (35043 - KeyEvent.normalizeMetaState(0)).toChar()
                            val minVolume = AudioTrack.getMinVolume()
                            val type = ReflectionCache.loadClass(
                                classId,
                                classKey,
                                60 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            methodName(1, 0, 0, name)
                            method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[-682507279] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            val parity = decodeCount + 27
            decodeStep = parity % 128
            val c = chars[index]
            // The helper, named by methodName(0, 0, 0) and cached under -36932451, maps the char
            // code and the state to a Long.
            val value = try {
                val cache = ReflectionCache.methods
                var method = cache[-36932451]
                if (method == null) {
                    val type = ReflectionCache.loadClass(
                        Color.argb(0, 0, 0, 0) + 2064,
                        (ViewConfiguration.getZoomControlsTimeout().compareTo(0L) + 12641).toChar(),
                        (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 92
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    methodName(0, 0, 0, name)
                    method = type.getMethod(
                        name[0] as String,
                        Int::class.javaPrimitiveType,
                        Any::class.java,
                        Any::class.java
                    )
                    cache[-36932451] = method
                }
                (method as Method).invoke(null, c.code, state, state) as Long
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The mask, xorKey xored with the constant, is fixed once initKey has run, so equal
            // helper outputs always give equal values.
            values[index] = value xor (xorKey xor 0x825e8db4d170438cUL.toLong())
            // The helper cached under -682507279 is the only code that moves state.index, in both
            // passes.
            try {
                val cache = ReflectionCache.methods
                var method = cache[-682507279]
                if (method == null) {
                    val classId = 1033 - ExpandableListView.getPackedPositionForGroup(0).compareTo(0L)
                    val classKey = (Process.getGidForName("") + 35044).toChar()
                    val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    val type = ReflectionCache.loadClass(
                        classId,
                        classKey,
                        (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 60
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    methodName(1, 0, 0, name)
                    method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache[-682507279] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
    }

    fun initKey() {
        xorKey = 7289456656856980038L
    }

    /**
     * With callCount fixed at 0, parity is 29, which is odd, so invoke returns whatever
     * resolveView yields, and callStep ends at 29.
     */
    override fun invoke(): CaptureView {
        callStep = (callCount + 53) % 128
        val view = resolveView()
        val parity = callCount + 29
        callStep = parity % 128
        if (parity % 2 != 0) {
            return view
        }
        throw ArithmeticException("/ by zero")
    }

    /**
     * On a hit, the parity is 0 + 87, which is odd, so the check passes and callStep becomes 43
     * before the view is returned; a null lookup leads to NotImplementedError.
     */
    fun resolveView(): CaptureView {
        val value = ServiceLocator.get(CaptureView::class)
        if (value != null) {
            val count = callCount
            val parity = count + 87
            callStep = parity % 128
            if (parity % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            val view = value as CaptureView
            callStep = (count + 43) % 128
            return view
        }
        val simpleName = CaptureView::class.simpleName
        val minVolume = AudioTrack.getMinVolume()
        // The decode key moves by one with the sign of AudioTrack.getMinVolume().
        val key = 24043 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
        val message = arrayOfNulls<Any>(1)
        decode("",
            key, message)
        throw NotImplementedError(simpleName + (message[0] as String).intern())
    }

    // Builds a reflective method name from the name table.
    private fun methodName(valueSeed: Int, lengthSeed: Int, positionSeed: Int, out: Array<Any?>) {
        val size = 1 - lengthSeed * 4
        var value = 115 - valueSeed
        var position = positionSeed * 2 + 4
        val source = nameBytes
        val result = ByteArray(size)
        val last = size - 1
        if (source == null) {
            value += -position
            position++
        }
        var index = 0
        while (true) {
            result[index] = value.toByte()
            if (index == last) {
                out[0] = String(CharArray(size) { (result[it].toInt() and 0xff).toChar() })
                return
            }
            index++
            value += -source!![position]
            position++
        }
    }

    /**
     * Runs first in init, ahead of initKey, so nameBytes is set before any name is built.
     */
    fun initNameTable() {
        nameBytes = byteArrayOf()
        nameSeed = 60
    }
}

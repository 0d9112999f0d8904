/*
 * Supplies the capture service to a lazy delegate: invoke calls resolve, which looks the service
 * up in ServiceLocator and returns it, or throws NotImplementedError when none is registered. The
 * error text comes from decode. decode maps input through a translated alphabet, subtracts a
 * key-derived value and writes the string into a one-element out array. The alphabet translation,
 * the key value and a per-character state step each come from a static method found through
 * DynamicClasses and kept in its method cache under a fixed number. decodeBytes builds the member
 * names for those lookups from keyBytes. The init block sets the mutable key material and counters
 * before any call.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache as DynamicClasses

internal object IasFeatureInjector : Function0<CaptureApi.Service> {
    /**
     * Byte source that decodeBytes subtracts from when it builds member names; init0 sets it to an
     * empty array.
     */
    private var keyBytes: ByteArray? = null
    private var keySeed = 0
    private var byteMode = false
    /**
     * Lookup table that decode indexes; when it is non-null, each entry is first passed through a
     * reflected method.
     */
    private var alphabet: CharArray? = null
    private var charMode = false
    /**
     * Passed to a reflected int-to-int method, whose result is subtracted from every character
     * decode produces.
     */
    private var alphabetKey = 0
    /**
     * The four counters are only ever stored as a sum modulo 128, so each stays in 0..127.
     */
    private var counterA = 0
    private var counterB = 0
    private var cursorA = 0
    private var cursorB = 0

    init {
        // init0 fills keyBytes before initKeys sets the alphabet and the mode flags.
        init0()
        counterA = 0
        counterB = 1
        cursorA = 0
        cursorB = 1
        initKeys()
        // cursorA was just set to 0, so step is 15 and cursorB becomes 15; 15 is odd, so the
        // branch below is skipped.
        val step = cursorA + 15
        cursorB = step % 128
        if (step % 2 == 0) {
            91 / 0
        }
    }

    fun init0() {
        keyBytes = ByteArray(0)
        keySeed = 201
    }

    fun initKeys() {
        alphabet = charArrayOf()
        alphabetKey = -765444891
        charMode = true
        byteMode = true
    }

    fun resolve(): CaptureApi.Service {
        // A null result means no loaded module has registered the service type.
        val found = ServiceLocator.getOrNull(CaptureApi.Service::class)
        if (found != null) {
            val step = cursorA + 75
            var next = step % 128
            cursorB = next
            val service = found as CaptureApi.Service
            next += 61
            cursorA = next % 128
            if (next % 2 == 0) {
                return service
            }
            throw NullPointerException()
        }
        // With no registered service, the error message is the type's simple name followed by a
        // suffix built by decode.
        val simpleName = CaptureApi.Service::class.simpleName
        val maxVolume = AudioTrack.getMaxVolume()
        // shift is 125, 126 or 127 depending on whether AudioTrack.getMaxVolume() is negative,
        // zero or positive.
        val shift = (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 126
        val out = arrayOfNulls<Any>(1)
        // Only encoded is non-null, so decode takes its input bytes from it, and the byteMode
        // branch reads them.
        decode(null, null, shift, "", out)
        throw NotImplementedError(simpleName + (out[0] as String).intern())
    }

    override fun invoke(): CaptureApi.Service {
        // The lazy delegate in CaptureApiClient calls this on first access, so any exception from
        // resolve surfaces at that access.
        var step = cursorB + 93
        cursorA = step % 128
        val service = resolve()
        step = cursorA + 55
        cursorB = step % 128
        return service
    }

    // Decodes an obfuscated string into out[0]; the input comes from one of ints, text or encoded.
    private fun decode(
        ints: IntArray?,
        text: String?,
        shift: Int,
        encoded: String?,
        out: Array<Any?>
    ) {
        // bytes stays null unless encoded is given; the byteMode branch dereferences it with !!,
        // so that branch needs encoded.
        var bytes: ByteArray? = null
        if (encoded != null) {
            var step = counterB + 65
            counterA = step % 128
            bytes = encoded.toByteArray(charset(""))
            step = counterB + 53
            counterA = step % 128
        }
        // chars is null when text is null; the last branch dereferences it.
        val chars = text?.toCharArray()
        // state holds index and length so the reflected step method can read and change them
        // between iterations.
        val state = DecodeState()
        var table = alphabet
        // A null alphabet skips translation and leaves table null for the later table!! lookups.
        if (table != null) {
            val length = table.size
            val translated = CharArray(length)
            // Produces a translated copy of the same length, one reflected int-to-Char call per
            // entry.
            for (position in 0 until length) {
                val step = counterA + 67
                counterB = step % 128
                val original = table[position]
                val charValue = try {
                    val args = arrayOf<Any?>(original.code)
                    val cache = DynamicClasses.methodCache
                    // The Method is read from the shared cache by a fixed number; it is looked up
                    // and stored only on a miss, so later calls skip reflection.
                    var method = cache.get(568246513)
                    if (method == null) {
                        val classId = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 2318
                        val classKey = Drawable.resolveOpacity(0, 0).toChar()
                        val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                        val owner = DynamicClasses.load(
                            classId, classKey,
                            44 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1)
                        ) as Class<*>
                        val zero: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        // lengthSeed is 0, so decodeBytes returns a one-character name.
                        decodeBytes(zero.toShort(), zero.toInt(), (zero - 1).toShort(), name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache.put(568246513, method)
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (t: Throwable) {
                    // Method.invoke wraps the target's exception in InvocationTargetException;
                    // rethrowing the cause passes the original exception to the caller.
                    throw t.cause ?: t
                }
                translated[position] = charValue
            }
            table = translated
        }
        val key = alphabetKey
        // The key value comes from a reflected static method that takes alphabetKey and returns an
        // Int.
        val intValue = try {
            val args = arrayOf<Any?>(key)
            val cache = DynamicClasses.methodCache
            var method = cache.get(-851749484)
            if (method == null) {
                val owner = DynamicClasses.load(
                    (ViewConfiguration.getDoubleTapTimeout() shr 16) + 1425,
                    (TextUtils.lastIndexOf("", '0', 0) + 41066).toChar(),
                    KeyEvent.getModifierMetaStateMask().toByte() + 55
                ) as Class<*>
                val zero: Byte = 0
                val one = (zero + 1).toByte()
                val name = arrayOfNulls<Any>(1)
                decodeBytes(zero.toShort(), one.toInt(), (-one).toShort(), name)
                method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                cache.put(-851749484, method)
            }
            (method as Method).invoke(null, *args) as Int
        } catch (t: Throwable) {
            throw t.cause ?: t
        }
        // Only initKeys assigns byteMode, and it sets it to true, so after init this branch runs
        // and returns before the two below.
        if (byteMode) {
            val step = counterA + 51
            counterB = step % 128
            // The output has one character per input byte.
            state.length = bytes!!.size
            val result = CharArray(state.length)
            state.index = 0
            while (true) {
                val index = state.index
                var length = state.length
                if (index >= length) {
                    out[0] = String(result)
                    return
                }
                // Output is reversed: with length decremented, result[index] reads bytes[length -
                // index], so for 3 bytes index 0 reads bytes[2]. Each read byte plus shift indexes
                // table, and intValue is subtracted from the char found there.
                length--
                result[index] = (table!![bytes[length - index] + shift].code - intValue).toChar()
                // The loop never advances state.index itself; it depends on the reflected call,
                // which receives state twice, to move the index forward.
                try {
                    val args = arrayOf<Any?>(state, state)
                    val cache = DynamicClasses.methodCache
                    var method = cache.get(1434593025)
                    if (method == null) {
                        val classId = 105 - (android.os.Process.myTid() shr 22)
                        val cpuTime = android.os.Process.getElapsedCpuTime()
                        method = (DynamicClasses.load(
                            classId,
                            (35618 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1)).toChar(),
                            KeyEvent.getDeadChar(0, 0) + 37
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache.put(1434593025, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
            }
        }
        // Reached only when byteMode is false; with charMode also false, the input comes from
        // ints, and this loop advances index itself.
        if (!charMode) {
            var index = 0
            state.length = ints!!.size
            val result = CharArray(state.length)
            while (true) {
                // index passes through state on each pass, so state.index always holds the current
                // position.
                state.index = index
                index = state.index
                var length = state.length
                if (index >= length) {
                    out[0] = String(result)
                    return
                }
                val step = counterA + 103
                counterB = step % 128
                // Reversed like the byte branch: ints[length - index], minus shift, indexes table,
                // and intValue is subtracted from the result.
                length--
                result[index] = (table!![ints[length - index] - shift].code - intValue).toChar()
                index++
            }
        }
        // Taken when byteMode is false and charMode is true; the input comes from text.
        val step = counterA + 119
        counterB = step % 128
        state.length = chars!!.size
        val result = CharArray(state.length)
        state.index = 0
        while (true) {
            val index = state.index
            var length = state.length
            if (index >= length) {
                out[0] = String(result)
                return
            }
            // The parity of counterA + 87 chooses one of two per-character transforms for each
            // position.
            val branch = counterA + 87
            counterB = branch % 128
            if (branch % 2 == 0) {
                result[index] = (table!![chars[(length ushr 0) / index].code shr shift].code shl intValue).toChar()
                try {
                    val args = arrayOf<Any?>(state, state)
                    val cache = DynamicClasses.methodCache
                    var method = cache.get(1434593025)
                    if (method == null) {
                        val maxVolume = AudioTrack.getMaxVolume()
                        method = (DynamicClasses.load(
                            106 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                            (35617 - View.MeasureSpec.getMode(0)).toChar(),
                            ExpandableListView.getPackedPositionGroup(0L) + 37
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache.put(1434593025, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
            } else {
                // Mirrors the byte branch but subtracts shift from the char code instead of adding
                // it, then relies on the reflected step to advance state.index.
                length--
                result[index] = (table!![chars[length - index].code - shift].code - intValue).toChar()
                try {
                    val args = arrayOf<Any?>(state, state)
                    val cache = DynamicClasses.methodCache
                    var method = cache.get(1434593025)
                    if (method == null) {
                        val maxVolume = AudioTrack.getMaxVolume()
                        val classId = (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 104
                        val classKey = (-16741599 - Color.rgb(0, 0, 0)).toChar()
                        val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                        method = (DynamicClasses.load(
                            classId, classKey,
                            (if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 38
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache.put(1434593025, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
            }
        }
    }

    // Decodes a member name from keyBytes into out[0].
    private fun decodeBytes(lengthSeed: Short, valueSeed: Int, indexSeed: Short, out: Array<Any?>) {
        val bytes = keyBytes
        // The name has 1 - 3 * lengthSeed bytes, so a lengthSeed of 0 gives one byte and the loop
        // returns before reading keyBytes.
        val length = 1 - lengthSeed * 3
        var index = indexSeed + 4
        var value = 116 - valueSeed * 4
        val result = ByteArray(length)
        var position: Int
        // A null keyBytes moves the start value down by the index; init0 sets an empty array, so
        // after init the else path runs.
        if (bytes == null) {
            value += -index
            position = 0
        } else {
            position = 0
        }
        while (true) {
            index++
            val next = position + 1
            result[position] = value.toByte()
            if (next == length) {
                // Each byte becomes the char with the same low eight bits.
                out[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            // Each later byte is the previous value minus keyBytes at the advancing index,
            // truncated to a byte when stored.
            value += -bytes!![index]
            position = next
        }
    }
}

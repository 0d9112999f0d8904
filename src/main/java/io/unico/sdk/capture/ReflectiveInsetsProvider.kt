/*
 * Supplies a CaptureUseCase on demand: invoke calls create, which decodes a qualifier, asks
 * ServiceLocator for the CaptureRepository registered under it and wraps it, or throws
 * NotImplementedError with a decoded suffix. decodeString runs a keyed stream over the encoded
 * characters. For each position it fetches two indices from a CipherState and updates that state.
 * It then mixes a key and salt entry into a new character, writes the results back into the
 * working key and salt arrays, and XORs with the encoded character and three fixed keys. The four
 * helper methods are resolved by reflection and cached in ReflectionCache.methodCache.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache as ClassDecoder

/**
 * Builds a [CaptureUseCase] around the [CaptureRepository] that [ServiceLocator]
 * holds under an encoded qualifier.
 */
internal object ReflectiveInsetsProvider : () -> Any? {

    private var payloadBytes: ByteArray? = null
    private var payloadSeed = 0
    /**
     * Keys folded into each output character in decodeString; initXorKeys assigns them in init,
     * before create can run.
     */
    private var xorInt = 0
    private var xorLong = 0L
    private var xorChar = '\u0000'
    /**
     * Advanced by each decodeString call with a non-null key text: from 0 it becomes 90 after the
     * first call (stepMirror 27) and 52 after the second (stepMirror 117).
     */
    private var stepCounter = 0
    private var stepMirror = 0
    private var invokeCounter = 0
    private var invokeMirror = 0

    init {
        initPayload()
        stepCounter = 0
        stepMirror = 1
        invokeCounter = 0
        invokeMirror = 1
        initXorKeys()
        invokeMirror = (invokeCounter + 101) % 128
    }

    override fun invoke(): Any {
        val next = invokeCounter + 67
        invokeMirror = next % 128
        // create runs before the parity check, so the lookup happens even on the throwing path;
        // with invokeCounter 0, next = 67 is odd and the use case is returned.
        val useCase = create()
        if (next % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        return useCase
    }

    fun create(): CaptureUseCase {
        val companion = CaptureUseCase.Companion
        val qualifierOut = arrayOfNulls<Any?>(1)
        decodeString(
            "",
            1823868427 - ExpandableListView.getPackedPositionChild(0L),
            "",
            (ViewConfiguration.getTapTimeout() shr 16).toChar(),
            "",
            qualifierOut,
        )
        val qualifier = (qualifierOut[0] as String).intern()
        val dependency = ServiceLocator.getOrNull(CaptureRepository::class, qualifier)
        // A null result from the locator leads to the NotImplementedError below.
        if (dependency != null) {
            return CaptureUseCase(dependency as CaptureRepository)
        }
        val simpleName = CaptureRepository::class.simpleName
        val messageOut = arrayOfNulls<Any?>(1)
        decodeString("", TextUtils.getTrimmedLength(""), "", (19837 - Color.red(0)).toChar(), "", messageOut)
        throw NotImplementedError(simpleName + (messageOut[0] as String).intern())
    }

    fun initXorKeys() {
        xorLong = 1618633178868473231L
        xorInt = 299911272
        xorChar = '\u4868'
    }

    fun initPayload() {
        payloadBytes = byteArrayOf()
        payloadSeed = 160
    }

    /** Decodes a reflective member name from [payloadBytes] into `out[0]`. */
    @JvmStatic
    private fun decodeName(indexSeed: Short, valueSeed: Short, lengthSeed: Int, out: Array<Any?>) {
        val bytes = payloadBytes
        var index = 3 - indexSeed * 3
        var value = valueSeed + 109
        // size is 1 - lengthSeed * 2, so lengthSeed 0 gives a one-byte name and last = 0,
        // returning before any array read.
        val size = 1 - lengthSeed * 2
        val target = ByteArray(size)
        var i = -1
        val last = size - 1
        // With a null array the starting value becomes index minus last.
        if (bytes == null) {
            value = index + -last
            i = -1
        }
        while (true) {
            i++
            target[i] = value.toByte()
            if (i == last) {
                out[0] = String(target, Charsets.ISO_8859_1)
                return
            }
            index++
            value += -bytes!![index]
        }
    }

    /**
     * Decodes an obfuscated string into `out[0]`; the cipher steps run through
     * reflectively resolved methods cached in [ClassDecoder.methodCache].
     */
    @JvmStatic
    private fun decodeString(
        saltText: String?,
        shift: Int,
        encodedText: String?,
        mask: Char,
        keyText: String?,
        out: Array<Any?>,
    ) {
        // Only a non-null key text advances the step counters.
        val keys: CharArray? = if (keyText == null) {
            null
        } else {
            stepMirror = (stepCounter + 27) % 128
            val chars = keyText.toCharArray()
            stepCounter = (stepMirror + 63) % 128
            chars
        }
        val enc: CharArray? = encodedText?.toCharArray()
        val salt: CharArray? = saltText?.toCharArray()

        val debug = CipherState()

        // keyText and saltText must be non-null or these !! throw NullPointerException; the
        // copies, not the source arrays, are mutated below.
        val keysWorking = CharArray(keys!!.size)
        val saltWorking = CharArray(salt!!.size)
        System.arraycopy(keys, 0, keysWorking, 0, keys.size)
        System.arraycopy(salt, 0, saltWorking, 0, salt.size)

        // The mask alters only the first key character and the shift only the third salt
        // character, so the salt needs at least three entries.
        keysWorking[0] = (keysWorking[0].code xor mask.code).toChar()
        saltWorking[2] = (saltWorking[2].code + shift).toChar()

        val path = CharArray(enc!!.size)
        debug.position = 0

        try {
            while (debug.position < enc.size) {
                val methodCache = ClassDecoder.methodCache

                var firstIndexMethod = methodCache[1654971293]
                if (firstIndexMethod == null) {
                    val owner = ClassDecoder.loadClass(
                        ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 1093,
                        (13107 - Drawable.resolveOpacity(0, 0)).toChar(),
                        (ViewConfiguration.getFadingEdgeLength() shr 16) + 101,
                    ) as Class<*>
                    val name = arrayOfNulls<Any?>(1)
                    decodeName(0, 1, 0, name)
                    firstIndexMethod = owner.getMethod(name[0] as String, Any::class.java)
                    methodCache[1654971293] = firstIndexMethod
                }
                // posA picks the salt entry fed to both update and mix; posB picks the key and
                // salt slots that get overwritten.
                val posA = (firstIndexMethod as Method).invoke(null, debug) as Int

                var secondIndexMethod = methodCache[1611408395]
                if (secondIndexMethod == null) {
                    secondIndexMethod = (ClassDecoder.loadClass(
                        104 - ExpandableListView.getPackedPositionChild(0L),
                        (35618 - ViewConfiguration.getZoomControlsTimeout().compareTo(0L)).toChar(),
                        TextUtils.lastIndexOf("", '0') + 38,
                    ) as Class<*>).getMethod("", Any::class.java)
                    methodCache[1611408395] = secondIndexMethod
                }
                val posB = (secondIndexMethod as Method).invoke(null, debug) as Int

                // position % 4 cycles through 0 to 3, so the key array needs at least four
                // entries; at position 5 the index is 1.
                val stepKey = keysWorking[debug.position % 4].code * 32718
                val stepSalt = saltWorking[posA]
                var updateMethod = methodCache[-1984982868]
                if (updateMethod == null) {
                    val owner = ClassDecoder.loadClass(
                        TextUtils.indexOf("", "") + 1572,
                        View.MeasureSpec.makeMeasureSpec(0, 0).toChar(),
                        51 - ViewConfiguration.getScrollFriction().let { if (it > 0.0f) 1 else if (it == 0.0f) 0 else -1 },
                    ) as Class<*>
                    val name = arrayOfNulls<Any?>(1)
                    decodeName(0, 2, 0, name)
                    updateMethod = owner.getMethod(
                        name[0] as String,
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                    )
                    methodCache[-1984982868] = updateMethod
                }
                (updateMethod as Method).invoke(null, debug, stepKey, stepSalt.code)

                val temp_p3 = keysWorking[posB].code * 32718
                val temp_p3_even = saltWorking[posA].code
                var mixMethod = methodCache[-926706974]
                if (mixMethod == null) {
                    val owner = ClassDecoder.loadClass(
                        SystemClock.uptimeMillis().compareTo(0L) + 411,
                        Gravity.getAbsoluteGravity(0, 0).toChar(),
                        44 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                    ) as Class<*>
                    val name = arrayOfNulls<Any?>(1)
                    decodeName(0, 0, 0, name)
                    mixMethod = owner.getMethod(
                        name[0] as String,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                    )
                    methodCache[-926706974] = mixMethod
                }
                // The result is cast to Char, so the resolved method must return a char.
                val readB = (mixMethod as Method).invoke(null, temp_p3, temp_p3_even) as Char

                saltWorking[posB] = readB
                // The update call leaves its output in debug.state, which replaces the key at posB
                // and becomes the stream value for this position.
                keysWorking[posB] = debug.state
                val tmp = keysWorking[posB]

                val index = debug.position
                // Each operand is widened to Long before XOR, so only the final toChar decides
                // which bits remain.
                val mixed = tmp.code.toLong() xor enc[index].code.toLong() xor (xorLong xor 0xaaee161311e04868uL.toLong())
                // toInt keeps the low 32 bits of the masked int key, and charPart then keeps only
                // the low 16 bits of its masked char key.
                val intPart = (xorInt.toLong() xor 0xaaee161311e04868uL.toLong()).toInt().toLong()
                val charPart = (xorChar.code.toLong() xor 0xaaee161311e04868uL.toLong()).toInt().toChar().code.toLong()
                path[index] = (intPart xor mixed xor charPart).toInt().toChar()
                // The position moves forward directly here, one step per character, rather than
                // through a reflective call.
                debug.position = index + 1
            }
        } catch (e: Throwable) {
            // Reflective failures arrive wrapped, so the cause is rethrown to expose the original
            // exception.
            throw e.cause ?: e
        }

        // Written only after the loop; an exception leaves out[0] untouched.
        out[0] = String(path)
    }

}

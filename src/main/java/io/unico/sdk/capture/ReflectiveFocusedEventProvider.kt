/*
 * Supplies a CaptureInteractor on demand. invoke delegates to create, which decodes a lookup
 * qualifier with decodeString and asks ServiceLocator for a CaptureRepository under it. It wraps
 * the result, or throws NotImplementedError with a decoded message suffix when the lookup yields
 * null. decodeString passes each character through two static methods it resolves by reflection
 * from classes returned by ReflectionCache.loadClass, naming them with decodeName and caching the
 * Method objects in ReflectionCache.methodCache under fixed keys. The counters and key set in init
 * steer which branch invoke and decodeString take.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import io.unico.sdk.capture.StringCipherState as Description
import io.unico.sdk.capture.ReflectionCache as ClassDecoder

/**
 * Builds a [CaptureInteractor] around the [CaptureRepository] that [ServiceLocator]
 * holds under an encoded qualifier.
 */
internal object ReflectiveFocusedEventProvider : () -> Any? {

    /**
     * Byte source read by decodeName after its first byte; init sets it to a non-null array, so
     * decodeName takes its non-null branch.
     */
    private var payloadBytes: ByteArray? = null
    private var payloadSeed = 0
    /**
     * Key folded into every character decodeString produces; initXorKey assigns it during init,
     * before create can run.
     */
    private var xorLong = 0L
    /**
     * Stays zero in the shown code, so in decodeString step = 0 + 125 = 125 (odd, no throw) and
     * branch = 0 + 15 = 15 (odd), which selects the else path on every character.
     */
    private var stepCounter = 0
    private var stepMirror = 0
    private var invokeMirror = 0
    private var invokeCounter = 0

    init {
        initPayload()
        stepCounter = 0
        stepMirror = 1
        invokeMirror = 0
        invokeCounter = 1
        // Must run before any decode, since both branches of decodeString read xorLong.
        initXorKey()
        invokeMirror = (invokeCounter + 53) % 128
    }

    override fun invoke(): Any {
        val next = invokeCounter + 121
        invokeMirror = next % 128
        // invokeCounter is 1 after init, so next = 122, which is even and returns the interactor;
        // an odd sum would build one, discard it and throw.
        if (next % 2 == 0) {
            return create()
        }
        create()
        throw NullPointerException()
    }

    fun create(): CaptureInteractor {
        val companion = CaptureInteractor.Companion
        // The sign of the minimum gain is subtracted from 2179, so a zero minimum gives offset
        // 2179 and a positive one gives 2178.
        val minVolume = AudioTrack.getMinVolume()
        val qualifierOut = arrayOfNulls<Any?>(1)
        decodeString("", 2179 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1), qualifierOut)
        // intern returns the pooled instance of the decoded qualifier.
        val qualifier = (qualifierOut[0] as String).intern()
        val dependency = ServiceLocator.getOrNull(CaptureRepository::class, qualifier)
        // A null lookup falls through to the error path instead of returning.
        if (dependency != null) {
            return CaptureInteractor(dependency as CaptureRepository)
        }
        val simpleName = CaptureRepository::class.simpleName
        val messageOut = arrayOfNulls<Any?>(1)
        // Thread priorities run from -20 to 19, so adding 20 gives 0 to 39, the right shift by 6
        // gives 0 and the offset stays 14657.
        decodeString("", ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 14657, messageOut)
        // The message is the repository's simple class name followed by the decoded suffix.
        throw NotImplementedError(simpleName + (messageOut[0] as String).intern())
    }

    fun initXorKey() {
        xorLong = 644367573431678975L
    }

    fun initPayload() {
        payloadBytes = byteArrayOf()
        payloadSeed = 8
    }

    /** Decodes a reflective member name from [payloadBytes] into `out[0]`. */
    @JvmStatic
    private fun decodeName(valueSeed: Byte, indexSeed: Int, lengthSeed: Short, out: Array<Any?>) {
        val bytes = payloadBytes
        var value = 115 - valueSeed
        // Output length is lengthSeed * 4 + 1, so each call here, all with lengthSeed 0, yields a
        // single byte taken straight from the starting value.
        val size = lengthSeed * 4 + 1
        var index = 4 - indexSeed * 4
        val target = ByteArray(size)
        var i: Int
        // A null array replaces the starting value with index minus size.
        if (bytes == null) {
            val start = index
            index++
            value = start + -size
            i = 0
        } else {
            i = 0
        }
        while (true) {
            target[i] = value.toByte()
            // The size check comes before the array read, so bytes are read only for names longer
            // than one byte.
            if (++i == size) {
                // ISO-8859-1 maps each byte to the char of the same code, 0 to 255.
                out[0] = String(target, Charsets.ISO_8859_1)
                return
            }
            val next = bytes!![index]
            index++
            value += -next
        }
    }

    /**
     * Decodes an obfuscated string into `out[0]`; each character is transformed and
     * the position advanced through reflectively resolved methods cached in
     * [ClassDecoder.methodCache].
     */
    @JvmStatic
    private fun decodeString(encodedText: String?, offset: Int, out: Array<Any?>) {
        val step = stepCounter + 125
        stepMirror = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }

        // encodedText must be non-null; the !! below throws NullPointerException otherwise.
        val enc: CharArray? = encodedText?.toCharArray()
        // desc carries the offset and running index into each reflective call; the loops end only
        // when the advance method moves desc.index forward, since nothing else here changes it.
        val desc = Description()
        desc.offset = offset
        val length = enc!!.size
        // The first pass stores one long per character; the second pass turns them into chars.
        val path = LongArray(length)
        desc.index = 0

        try {
            while (desc.index < enc.size) {
                val i = desc.index
                val branch = stepCounter + 15
                stepMirror = branch % 128
                val methodCache = ClassDecoder.methodCache
                if (branch % 2 == 0) {
                    val code = enc[i]
                    // Both branches use the same cache keys, so a Method resolved on one path is
                    // reused by the other.
                    var transformMethod = methodCache[-36932451]
                    if (transformMethod == null) {
                        // For timeouts below 65536 ms the right shift by 16 is zero, leaving the
                        // class arguments at their constant values.
                        val owner = ClassDecoder.loadClass(
                            2064 - (ViewConfiguration.getTapTimeout() shr 16),
                            ((ViewConfiguration.getPressedStateDuration() shr 16) + 12642).toChar(),
                            Color.argb(0, 0, 0, 0) + 92,
                        ) as Class<*>
                        val name = arrayOfNulls<Any?>(1)
                        decodeName(0, 0, 0, name)
                        transformMethod = owner.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java,
                        )
                        methodCache[-36932451] = transformMethod
                    }
                    // Method.invoke with a null receiver calls a static method; the boxed result
                    // is cast to Long.
                    val tmp = (transformMethod as Method).invoke(null, code.code, desc, desc) as Long
                    // This branch subtracts a key derived from xorLong, while the other branch
                    // combines xorLong with a different constant using XOR.
                    path[i] = tmp - (xorLong + -9052642393220693108L)

                    var advanceMethod = methodCache[-682507279]
                    if (advanceMethod == null) {
                        val owner = ClassDecoder.loadClass(
                            (ViewConfiguration.getKeyRepeatDelay() shr 16) + 1033,
                            (PointF.length(0.0f, 0.0f).let { if (it > 0.0f) 1 else if (it == 0.0f) 0 else -1 } + 35043).toChar(),
                            60 - TextUtils.getOffsetBefore("", 0),
                        ) as Class<*>
                        val name = arrayOfNulls<Any?>(1)
                        decodeName(1, 0, 0, name)
                        advanceMethod = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methodCache[-682507279] = advanceMethod
                    }
                    (advanceMethod as Method).invoke(null, desc, desc)
                } else {
                    val code = enc[i]
                    var transformMethod = methodCache[-36932451]
                    if (transformMethod == null) {
                        val owner = ClassDecoder.loadClass(
                            2064 - View.resolveSizeAndState(0, 0, 0),
                            (ImageFormat.getBitsPerPixel(0) + 12643).toChar(),
                            92 - View.combineMeasuredStates(0, 0),
                        ) as Class<*>
                        val name = arrayOfNulls<Any?>(1)
                        decodeName(0, 0, 0, name)
                        transformMethod = owner.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java,
                        )
                        methodCache[-36932451] = transformMethod
                    }
                    val tmp = (transformMethod as Method).invoke(null, code.code, desc, desc) as Long
                    // XOR with xorLong mixed with a fixed constant; this is the path taken while
                    // stepCounter stays 0.
                    path[i] = tmp xor (xorLong xor 0x825e8db4d170438cuL.toLong())

                    var advanceMethod = methodCache[-682507279]
                    if (advanceMethod == null) {
                        val owner = ClassDecoder.loadClass(
                            1033 - (android.os.Process.myPid() shr 22),
                            (Color.argb(0, 0, 0, 0) + 35043).toChar(),
                            60 - (ViewConfiguration.getLongPressTimeout() shr 16),
                        ) as Class<*>
                        val name = arrayOfNulls<Any?>(1)
                        decodeName(1, 0, 0, name)
                        advanceMethod = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methodCache[-682507279] = advanceMethod
                    }
                    (advanceMethod as Method).invoke(null, desc, desc)
                }
            }

            val chars = CharArray(length)
            desc.index = 0
            while (desc.index < enc.size) {
                val i = desc.index
                // Only the low 16 bits of each stored long survive the conversion to Char.
                chars[i] = path[i].toInt().toChar()
                val methodCache = ClassDecoder.methodCache
                var advanceMethod = methodCache[-682507279]
                if (advanceMethod == null) {
                    val owner = ClassDecoder.loadClass(
                        1033 - TextUtils.getCapsMode("", 0, 0),
                        (SystemClock.currentThreadTimeMillis().compareTo(-1L) + 35042).toChar(),
                        (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 60,
                    ) as Class<*>
                    val name = arrayOfNulls<Any?>(1)
                    decodeName(1, 0, 0, name)
                    advanceMethod = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    methodCache[-682507279] = advanceMethod
                }
                (advanceMethod as Method).invoke(null, desc, desc)
            }

            // out[0] is written only after both passes finish; on failure it keeps its previous
            // value.
            out[0] = String(chars)
        } catch (e: Throwable) {
            // Method.invoke wraps failures in InvocationTargetException, so the cause is rethrown
            // to surface the underlying error.
            throw e.cause ?: e
        }
    }

}

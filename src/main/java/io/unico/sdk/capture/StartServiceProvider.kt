/*
 * StartServiceProvider is a no-argument function object whose invoke returns a DefaultStartService
 * built from the CaptureDependency in ServiceLocator, and it throws NotImplementedError when there
 * is none. The error text is the dependency's simple name followed by a string from
 * decryptCharsWithKey. That method makes two passes over a LongCipherState. The first encodes each
 * char through a reflective method and XORs it with a mask derived from keySeed. The second
 * narrows each long back to a char. Names for the reflective methods come from decodeStringKey,
 * which reads keyBytesB, and each resolved method is cached in ReflectionLoader.methodCache under
 * a fixed key.
 */
package io.unico.sdk.capture

import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.NotImplementedError
import io.unico.sdk.capture.ReflectionCache as ReflectionLoader
import io.unico.sdk.capture.ServiceLocator as Session
import io.unico.sdk.capture.CaptureDependency as ServiceDependency

internal object StartServiceProvider : kotlin.jvm.functions.Function0<Any> {
    /**
     * Byte source that decodeStringKey reads after its starting value; initKeyBytes sets it during
     * init.
     */
    private var keyBytesB: kotlin.ByteArray? = null

    private var keyOffsetB: kotlin.Int = 0

    /**
     * XORed with a fixed constant to form the mask applied to every encoded value.
     */
    private var keySeed: kotlin.Long = 0

    /**
     * Counters advanced modulo 128; the decoded output does not depend on them except through the
     * branch choice in the second pass.
     */
    private var tempIndexC: kotlin.Int = 0

    private var tempIndexD: kotlin.Int = 0

    private var cameraIndexB: Int = 0

    private var permissionIndexB: Int = 0

    /**
     * cameraIndexB is 0 here, so step is 77 and permissionIndexB becomes 77.
     */
    init {
        initKeyBytes()
        tempIndexC = 0
        tempIndexD = 1
        cameraIndexB = 0
        permissionIndexB = 1
        initSeed()
        val step = cameraIndexB + 77
        permissionIndexB = step % 128
    }

    fun initSeed() {
        keySeed = 6934871253158902286L
    }

    /**
     * text must be non-null because origin is dereferenced with !!. key is stored in the state,
     * which every reflective call receives.
     */
    private fun decryptCharsWithKey(text: kotlin.String?, key: kotlin.Int, result: Array<Any?>) {
        tempIndexD = (tempIndexC + 101) % 128
        val origin = text?.toCharArray()
        val state = LongCipherState()
        state.key = key
        val length = origin!!.size
        // One encoded long per input char, filled in the first pass and read in the second.
        val values = LongArray(size = length)
        state.index = 0
        while (true) {
            val index = state.index
            // This loop has no increment of its own; it ends only once the advance call below
            // raises state.index past the last char.
            if (index >= origin.size) {
                break
            }
            val current = origin[index]
            // Looked-up methods are cached in ReflectionLoader.methodCache under a fixed key.
            val methodCache = ReflectionLoader.methodCache
            val encoded = try {
                // The call receives the char code and the shared state twice, and returns a Long.
                val args = arrayOf<Any?>(current.code, state, state)
                var method = methodCache[-36932451]
                if (method == null) {
                    val classIndex = Drawable.resolveOpacity(0, 0) + 2064
                    val scrollFriction = ViewConfiguration.getScrollFriction()
                    val loadedClass = ReflectionLoader.loadClass(
                        classIndex,
                        ((if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 12641).toChar(),
                        92 - KeyEvent.getDeadChar(0, 0),
                    ) as Class<*>
                    val first: Byte = 0
                    val second: Byte = first
                    val nameHolder = arrayOfNulls<Any>(1)
                    // All arguments are 0, so decodeStringKey produces a one-byte name without
                    // reading keyBytesB.
                    decodeStringKey(first.toShort(), second.toShort(), second.toInt(), nameHolder)
                    method = loadedClass.getMethod(
                        nameHolder[0] as String,
                        Int::class.javaPrimitiveType,
                        Any::class.java,
                        Any::class.java,
                    )
                    methodCache[-36932451] = method
                }
                (method as Method).invoke(null, *args) as Long
            } catch (error: Throwable) {
                throw error.cause ?: error
            }
            // keySeed does not change during the loop, so the same mask is applied at every
            // position.
            values[index] = encoded xor (keySeed xor -0x7DA1724B2E8FBC74L)
            // The reflective call advances the state.
            try {
                val args = arrayOf<Any?>(state, state)
                var method = methodCache[-682507279]
                if (method == null) {
                    val loadedClass = ReflectionLoader.loadClass(
                        android.os.Process.getGidForName("") + 1034,
                        (35043 - KeyEvent.normalizeMetaState(0)).toChar(),
                        TextUtils.indexOf("", '0', 0) + 61,
                    ) as Class<*>
                    // first is 1 and second is 0, giving decodeStringKey an offset of 1 and a
                    // one-byte result.
                    val first: Byte = 1
                    val second = (first - 1).toByte()
                    val nameHolder = arrayOfNulls<Any>(1)
                    decodeStringKey(first.toShort(), second.toShort(), second.toInt(), nameHolder)
                    method = loadedClass.getMethod(nameHolder[0] as String, Any::class.java, Any::class.java)
                    methodCache[-682507279] = method
                }
                (method as Method).invoke(null, *args)
            } catch (error: Throwable) {
                throw error.cause ?: error
            }
        }
        // Resets the index so the second pass walks the same positions with the same advance call.
        val output = CharArray(size = length)
        state.index = 0
        while (true) {
            val index = state.index
            if (index >= origin.size) {
                result[0] = String(output)
                return
            }
            val step = tempIndexC + 31
            tempIndexD = step % 128
            // The parity of step picks the branch; both branches write the same char and call the
            // method cached under -682507279, and differ only in how that method's class is
            // resolved on first lookup.
            if (step % 2 == 0) {
                // toInt then toChar keeps the low 16 bits of the encoded long.
                output[index] = values[index].toInt().toChar()
                try {
                    val args = arrayOf<Any?>(state, state)
                    val methodCache = ReflectionLoader.methodCache
                    var method = methodCache[-682507279]
                    if (method == null) {
                        val loadedClass = ReflectionLoader.loadClass(
                            1033 - ExpandableListView.getPackedPositionType(0L),
                            ((ViewConfiguration.getMaximumFlingVelocity() shr 16) + 35043).toChar(),
                            60 - ExpandableListView.getPackedPositionType(0L),
                        ) as Class<*>
                        val first: Byte = 1
                        val second = (first - 1).toByte()
                        val nameHolder = arrayOfNulls<Any>(1)
                        decodeStringKey(first.toShort(), second.toShort(), second.toInt(), nameHolder)
                        method = loadedClass.getMethod(nameHolder[0] as String, Any::class.java, Any::class.java)
                        methodCache[-682507279] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (error: Throwable) {
                    throw error.cause ?: error
                }
                val quotient = 85 / 0
            } else {
                output[index] = values[index].toInt().toChar()
                try {
                    val args = arrayOf<Any?>(state, state)
                    val methodCache = ReflectionLoader.methodCache
                    var method = methodCache[-682507279]
                    if (method == null) {
                        val classIndex = TextUtils.lastIndexOf("", '0') + 1034
                        val classKey = ((ViewConfiguration.getKeyRepeatDelay() shr 16) + 35043).toChar()
                        val minVolume = AudioTrack.getMinVolume()
                        val loadedClass = ReflectionLoader.loadClass(
                            classIndex,
                            classKey,
                            (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 60,
                        ) as Class<*>
                        val first: Byte = 1
                        val second = (first - 1).toByte()
                        val nameHolder = arrayOfNulls<Any>(1)
                        decodeStringKey(first.toShort(), second.toShort(), second.toInt(), nameHolder)
                        method = loadedClass.getMethod(nameHolder[0] as String, Any::class.java, Any::class.java)
                        methodCache[-682507279] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (error: Throwable) {
                    throw error.cause ?: error
                }
            }
            tempIndexC = (tempIndexD + 23) % 128
        }
    }

    /**
     * Builds length times 2 plus 1 bytes. The first byte is 115 minus offset, and each later byte
     * subtracts the next key byte from the running value. With length 0, only the starting value
     * is written.
     */
    private fun decodeStringKey(
        offset: Short,
        position: Short,
        length: Int,
        output: Array<Any?>,
    ) {
        val key = keyBytesB
        var value = 115 - offset
        val size = length * 2 + 1
        var source = position * 4 + 4
        val decoded = ByteArray(size = size)
        var written = -1
        val last = size - 1
        // When keyBytesB is null, source moves on by one and the value is replaced by last minus
        // the value.
        if (key == null) {
            source++
            value = -value + last
            written = -1
        }
        while (true) {
            written++
            decoded[written] = value.toByte()
            if (written == last) {
                // Each byte becomes one char with the same low eight bits.
                output[0] = String(decoded, kotlin.text.Charsets.ISO_8859_1)
                return
            }
            // Reached only when more than one byte is needed, so key must be non-null here.
            val next = key!![source]
            source++
            value = -next + value
        }
    }

    /**
     * Both branches call createStartService; step parity only decides which branch runs.
     */
    override operator fun invoke(): Any {
        val step = permissionIndexB + 113
        cameraIndexB = step % 128
        val service: StartService
        if (step % 2 == 0) {
            service = createStartService()
        } else {
            service = createStartService()
            val quotient = 81 / 0
        }
        return service
    }

    /**
     * Wraps the stored dependency in a DefaultStartService; a null lookup takes the error branch.
     */
    fun createStartService(): StartService =
        Session.getSession(ServiceDependency::class).let {
            if (it == null) {
                val temp = ServiceDependency::class.simpleName
                // The key is 727 plus the edge slop shifted right by 16 bits.
                val encryptKey = (ViewConfiguration.getEdgeSlop() shr 16) + 727
                val holder = arrayOfNulls<Any>(1)
                // The string written to holder is appended to the simple name and interned before
                // it is thrown.
                decryptCharsWithKey("", encryptKey, holder)
                throw NotImplementedError(
                    temp + (holder[0] as String).intern(),
                )
            } else {
                DefaultStartService(it as ServiceDependency)
            }
        }

    /**
     * Sets the byte source that decodeStringKey reads and the offset field; init calls it first.
     */
    fun initKeyBytes() {
        keyBytesB = ByteArray(size = 0)
        keyOffsetB = 204
    }
}

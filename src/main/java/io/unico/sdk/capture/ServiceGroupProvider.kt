/*
 * ServiceGroupProvider is a no-argument function object whose invoke returns a ServiceGroup built
 * from the CaptureDependency that ServiceLocator holds, and it throws NotImplementedError when
 * there is none. The error text is the dependency class's simple name followed by a string that
 * decryptString writes into a one-slot holder array. decryptString and decodeKeyString read shared
 * fields that init fills through initKeyBytes and initTable. Methods they need are found by
 * reflection through ReflectionLoader.loadClass and stored in ReflectionLoader.methodCache under
 * fixed integer keys, so each lookup runs only while its cache slot is empty. The index fields are
 * counters kept modulo 128.
 */
package io.unico.sdk.capture

import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.NotImplementedError
import io.unico.sdk.capture.ReflectionCache as ReflectionLoader
import io.unico.sdk.capture.ServiceLocator as Session
import io.unico.sdk.capture.CaptureDependency as ServiceDependency

internal object ServiceGroupProvider : kotlin.jvm.functions.Function0<Any> {
    /**
     * Byte source that decodeKeyString reads after the starting value; initKeyBytes sets it during
     * init.
     */
    private var keyBytes: kotlin.ByteArray? = null

    /**
     * Its low two bits become the first argument to decodeKeyString when the key method is
     * resolved; with the 69 set by initKeyBytes, 69 and 3 is 1.
     */
    private var keyOffset: kotlin.Int = 0

    /**
     * Passed through a reflectively resolved int-to-int method to get the key that is subtracted
     * from every decoded char code.
     */
    private var encodedKey: kotlin.Int = 0

    /**
     * useByteSource is tested first and its branch returns, so when both flags are set only the
     * Latin-1 byte path runs.
     */
    private var useCharSource: kotlin.Boolean = false

    private var useByteSource: kotlin.Boolean = false

    /**
     * Lookup table indexed by decoded input values; decryptString maps each entry through a
     * reflective method before using it.
     */
    private var charTable: kotlin.CharArray? = null

    /**
     * tempIndexA and tempIndexB are advanced modulo 128 at many points, but no decoded output in
     * this object is built from them.
     */
    private var tempIndexA: kotlin.Int = 0

    private var tempIndexB: kotlin.Int = 0

    /**
     * Counters that init and invoke advance modulo 128; createServiceGroup's result does not
     * depend on them.
     */
    private var cameraIndex: kotlin.Int = 0

    private var permissionIndex: kotlin.Int = 0

    init {
        initKeyBytes()
        tempIndexA = 0
        tempIndexB = 1
        cameraIndex = 0
        permissionIndex = 1
        initTable()
        // permissionIndex was set to 1 just above, so step is 52 and cameraIndex becomes 52.
        val step = permissionIndex + 51
        cameraIndex = step % 128
        if (step % 2 != 0) {
            val quotient = 7 / 0
        }
    }

    /**
     * Sets the table, the encoded key and both source flags; init calls it after the index fields
     * are reset.
     */
    fun initTable() {
        charTable = CharArray(size = 0)
        encodedKey = -765445106
        useCharSource = true
        useByteSource = true
    }

    /**
     * Writes the decoded string into result[0] instead of returning it. It reads one of three
     * inputs, chosen by the flags: Latin-1 bytes, chars, or the int array. Each output position
     * index reads the input at the mirrored position length minus 1 minus index, so the text is
     * reversed as it is decoded. Each input value, shifted by encryptOffset, selects a table
     * entry, and encryptKey is subtracted from that entry's code.
     */
    private fun decryptString(
        encrypted: kotlin.IntArray?,
        origin: kotlin.String?,
        encryptOffset: kotlin.Int,
        latinText: kotlin.String?,
        result: Array<Any?>,
    ) {
        // ISO-8859-1 turns each char of latinText into one byte; a null latinText leaves no byte
        // source.
        val bytes = if (latinText != null) {
            latinText.toByteArray(charset = kotlin.text.Charsets.ISO_8859_1).also {
                tempIndexA = (tempIndexB + 25) % 128
            }
        } else {
            null
        }
        val chars = if (origin != null) {
            tempIndexB = (tempIndexA + 119) % 128
            origin.toCharArray()
        } else {
            null
        }
        // Holds index and length; the reflective advance call receives it twice and updates it in
        // place.
        val state = CharCipherState()
        var table = charTable
        if (table != null) {
            val decoded = CharArray(size = table.size)
            for (index in table.indices) {
                val current = table[index]
                // Looked-up methods are cached in ReflectionLoader.methodCache under a fixed key.
                decoded[index] = try {
                    val args = arrayOf<Any?>(current.code)
                    val methodCache = ReflectionLoader.methodCache
                    var method = methodCache[568246513]
                    if (method == null) {
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        // classIndex is 2319 minus the sign of the elapsed realtime, so a positive
                        // clock gives 2318.
                        val classIndex = 2319 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)
                        val classKey = KeyEvent.normalizeMetaState(0).toChar()
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val loadedClass = ReflectionLoader.loadClass(
                            classIndex,
                            classKey,
                            (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 44,
                        ) as Class<*>
                        val first: Byte = 0
                        val second: Byte = first
                        val nameHolder = arrayOfNulls<Any>(1)
                        decodeKeyString(first, second, second, nameHolder)
                        // The method name comes from decodeKeyString; the method takes one
                        // primitive int.
                        method = loadedClass.getMethod(nameHolder[0] as String, Int::class.javaPrimitiveType)
                        methodCache[568246513] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (error: Throwable) {
                    // Rethrows the cause of a reflection wrapper so the caller sees the invoked
                    // method's own exception, or the reflective error itself if it has no cause.
                    throw error.cause ?: error
                }
            }
            tempIndexB = (tempIndexA + 109) % 128
            // Only the local copy is replaced; charTable keeps its original entries, so every call
            // maps them again.
            table = decoded
        }
        val encryptKey = try {
            val args = arrayOf<Any?>(encodedKey)
            val methodCache = ReflectionLoader.methodCache
            var method = methodCache[-851749484]
            if (method == null) {
                val loadedClass = ReflectionLoader.loadClass(
                    1425 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                    ((KeyEvent.getMaxKeyCode() shr 16) + 41065).toChar(),
                    54 - View.getDefaultSize(0, 0),
                ) as Class<*>
                // With keyOffset 69, first is 1 and second is 0.
                val first = (keyOffset and 3).toByte()
                val second = (first - 1).toByte()
                val nameHolder = arrayOfNulls<Any>(1)
                decodeKeyString(first, second, second, nameHolder)
                method = loadedClass.getMethod(nameHolder[0] as String, Int::class.javaPrimitiveType)
                methodCache[-851749484] = method
            }
            (method as Method).invoke(null, *args) as Int
        } catch (error: Throwable) {
            throw error.cause ?: error
        }
        // This branch returns from inside its loop, so the later paths run only when useByteSource
        // is false.
        if (useByteSource) {
            val base = tempIndexB
            tempIndexA = (base + 73) % 128
            // bytes is non-null only when latinText was given, so this path needs latinText.
            state.length = bytes!!.size
            val output = CharArray(size = state.length)
            state.index = 0
            tempIndexA = (base + 65) % 128
            while (true) {
                val index = state.index
                var remaining = state.length
                if (index >= remaining) {
                    result[0] = String(output)
                    return
                }
                // remaining is only a local copy; with length 4, index 1 reads bytes[2]. Bytes are
                // signed, so encryptOffset must lift them into the table's index range.
                remaining--
                output[index] = (table!![bytes[remaining - index] + encryptOffset].code - encryptKey).toChar()
                // The reflective call advances the state.
                try {
                    // The loop has no index increment of its own; it ends only after this call has
                    // raised state.index to state.length.
                    val args = arrayOf<Any?>(state, state)
                    val methodCache = ReflectionLoader.methodCache
                    var method = methodCache[1434593025]
                    if (method == null) {
                        val classIndex = 104 - TextUtils.lastIndexOf("", '0', 0, 0)
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        method = (
                            ReflectionLoader.loadClass(
                                classIndex,
                                ((if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 35616).toChar(),
                                37 - View.resolveSizeAndState(0, 0, 0),
                            ) as Class<*>
                            ).getMethod("", Any::class.java, Any::class.java)
                        methodCache[1434593025] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (error: Throwable) {
                    throw error.cause ?: error
                }
            }
        }
        // Char path, reached only when useByteSource is false; each char code minus encryptOffset
        // selects the table entry.
        if (useCharSource) {
            state.length = chars!!.size
            val output = CharArray(size = state.length)
            state.index = 0
            while (true) {
                val index = state.index
                var remaining = state.length
                if (index >= remaining) {
                    result[0] = String(output)
                    return
                }
                // As in the byte path, index 0 reads the last char and the final index reads the
                // first.
                remaining--
                output[index] = (table!![chars[remaining - index].code - encryptOffset].code - encryptKey).toChar()
                try {
                    val args = arrayOf<Any?>(state, state)
                    val methodCache = ReflectionLoader.methodCache
                    var method = methodCache[1434593025]
                    if (method == null) {
                        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                        method = (
                            ReflectionLoader.loadClass(
                                (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 106,
                                (35616 - MotionEvent.axisFromString("")).toChar(),
                                MotionEvent.axisFromString("") + 38,
                            ) as Class<*>
                            ).getMethod("", Any::class.java, Any::class.java)
                        methodCache[1434593025] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (error: Throwable) {
                    throw error.cause ?: error
                }
            }
        }
        // Fallback int-array path: it advances its own index without a reflective call and breaks
        // out instead of returning.
        state.length = encrypted!!.size
        val output = CharArray(size = state.length)
        state.index = 0
        tempIndexA = (tempIndexB + 19) % 128
        while (true) {
            var index = state.index
            var remaining = state.length
            if (index >= remaining) {
                break
            }
            remaining--
            output[index] = (table!![encrypted[remaining - index] - encryptOffset].code - encryptKey).toChar()
            index++
            state.index = index
        }
        result[0] = String(output)
    }

    /**
     * Entry point as a Function0; the counter updates around it do not change the returned group.
     */
    override operator fun invoke(): Any {
        val step = cameraIndex + 5
        permissionIndex = step % 128
        val group = createServiceGroup()
        val nextStep = cameraIndex + 79
        permissionIndex = nextStep % 128
        return group
    }

    /**
     * Wraps the stored dependency in a DefaultServiceGroup; a null lookup takes the error branch.
     */
    fun createServiceGroup(): ServiceGroup =
        Session.getSession(ServiceDependency::class).let {
            if (it == null) {
                val temp = ServiceDependency::class.simpleName
                // The offset is 128 plus the child index ExpandableListView reports for packed
                // position 0.
                val encryptOffset = ExpandableListView.getPackedPositionChild(0L) + 128
                val holder = arrayOfNulls<Any>(1)
                // Only latinText is given, so this call depends on useByteSource being set, since
                // the byte path is the one that reads it.
                decryptString(null, null, encryptOffset, "", holder)
                throw NotImplementedError(
                    temp + (holder[0] as String).intern(),
                )
            } else {
                DefaultServiceGroup(it as ServiceDependency)
            }
        }

    /**
     * Builds length times 3 plus 1 bytes. The first byte is 116 minus position times 4, and each
     * later byte adds the next key byte to the running value. For example, length 0 gives a size
     * of 1, so only the starting value is written and keyBytes is never read.
     */
    private fun decodeKeyString(position: Byte, offset: Byte, length: Byte, output: Array<Any?>) {
        val size = length * 3 + 1
        var source = 4 - offset * 3
        val key = keyBytes
        var value = 116 - position * 4
        val decoded = ByteArray(size = size)
        var written = -1
        val last = size - 1
        // When keyBytes is null, the current source value is added to the starting value and
        // source moves on by one.
        if (key == null) {
            value += source++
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
            value = next + value
        }
    }

    fun initKeyBytes() {
        keyBytes = ByteArray(size = 0)
        keyOffset = 69
    }
}

/*
 * Supplies a PermissionService on demand. It asks DependencyLocator for a registered
 * PermissionDependency and wraps it in PermissionServiceImpl; if none is registered, it builds an
 * error message and throws NotImplementedError. The message suffix comes from decryptChars. That
 * method maps a character table through reflected methods, combines a slice of it char by char
 * under a byte mask, and then optionally rotates, reverses and shifts the slice. Each reflected
 * method is looked up once and kept in ReflectionCache.methods under a fixed integer key, with its
 * name built by decryptString from keyBytes. The init block fills keyBytes and charTable before
 * any of this runs.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.NotImplementedError
import kotlin.jvm.internal.Lambda
import io.unico.sdk.capture.ServiceLocator as DependencyLocator

internal object PermissionProviderLambda : Lambda<PermissionService>(0), Function0<PermissionService> {
    /**
     * Read by decryptString one entry at a time; it is set by initKeys during init.
     */
    private var keyBytes: ByteArray? = null
    private var keyOffset: Int = 0
    /**
     * Source characters for decryptChars; only a per-call mapped copy is built from it, so the
     * table itself is never changed by decryptChars.
     */
    private var charTable: CharArray? = null
    /**
     * The four counters are only ever reassigned as (another counter + constant) % 128, so they
     * stay in 0..127; counterA decides where the shift step in decryptChars starts, and counterD
     * decides the branch taken in invoke.
     */
    private var counterA: Int = 0
    private var counterB: Int = 1
    private var counterC: Int = 0
    private var counterD: Int = 1

    init {
        // Keys and table must be filled here, before the first decryptString or decryptChars call,
        // because both read these fields without initialising them.
        initKeys()
        counterA = 0
        counterB = 1
        counterC = 0
        counterD = 1
        initCharTable()
        counterD = (counterC + 19) % 128
    }

    // Decodes a string from the char table; ints holds offset, length, shift and rotation.
    private fun decryptChars(input: String?, ints: IntArray, reverse: Boolean, out: Array<Any?>) {
        var bytes: ByteArray? = null
        if (input != null) {
            counterA = (counterB + 77) % 128
            // ISO-8859-1 turns each char into exactly one byte, so bytes[i] lines up with
            // character position i of the slice.
            bytes = input.toByteArray(Charsets.ISO_8859_1)
        }

        // Shared mutable index: the reflected advance call at the end of each loop pass moves it,
        // and the loop stops only once it reaches count.
        val indexHolder = IndexHolder()
        // ints is read positionally as offset, count, shift and rotation; shift is read again as
        // ints[2] inside the shift loop.
        val offset = ints[0]
        val count = ints[1]
        val shift = ints[2]
        val shuffle = ints[3]

        var decryptedChars: CharArray? = charTable
        if (decryptedChars != null) {
            val length = decryptedChars.size
            val decodedChars = CharArray(length)

            // Every table character is passed through a reflected one-int method, and the mapped
            // copy is used for the rest of this call only.
            for (i in 0 until length) {
                val char = decryptedChars[i]
                val charValue: Char
                try {
                    val args = arrayOf<Any?>(char.code)
                    val methods = ReflectionCache.methods

                    var method = methods[-741071399]
                    // The class is loaded and the method name decoded only on the first call;
                    // afterwards the cached Method is reused.
                    if (method == null) {
                        val clazz = ReflectionCache.loadClass(
                            1846 - TextUtils.lastIndexOf("", '0'),
                            TextUtils.getTrimmedLength("").toChar(),
                            TextUtils.getCapsMode("", 0, 0) + 46
                        ) as Class<*>

                        // Decrypt the method name once and cache it
                        val nameSeed: Byte = -1
                        val nameStart = (nameSeed + 1).toByte()
                        val methodName = arrayOfNulls<Any>(1)
                        decryptString(nameSeed.toShort(), nameStart.toInt(), nameStart, methodName)
                        method = clazz.getMethod(methodName[0] as String, Int::class.javaPrimitiveType)

                        // Store the method in the cache
                        methods[-741071399] = method
                    }
                    charValue = (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Reflection wraps thrown errors, so the underlying cause is rethrown to keep
                    // the original exception type visible to callers.
                    throw e.cause ?: e
                }
                decodedChars[i] = charValue
            }
            counterB = (counterA + 99) % 128
            decryptedChars = decodedChars
        }

        var resultBuffer = CharArray(count)
        // Takes count chars starting at offset; arraycopy throws if offset + count runs past the
        // table.
        System.arraycopy(decryptedChars, offset, resultBuffer, 0, count)

        if (bytes != null) {
            counterA = (counterB + 73) % 128
            val decodedChars = CharArray(count)
            indexHolder.index = 0
            // Holds the previously decoded char, starting at U+0000, so each output char depends
            // on the one before it.
            var char = '\u0000'
            while (true) {
                val index = indexHolder.index
                if (index >= count) {
                    resultBuffer = decodedChars
                    break
                }
                // A mask byte of 1 selects one two-argument method; any other value selects a
                // second one. Both receive the current char and the previous output.
                if (bytes[index].toInt() == 1) {
                    counterB = (counterA + 79) % 128
                    val charToEncode = resultBuffer[index]
                    val resultCharCode: Char
                    try {
                        val args = arrayOf<Any?>(charToEncode.code, char.code)
                        val methods = ReflectionCache.methods

                        var method = methods[-1630594109]
                        if (method == null) {
                            val clazz = ReflectionCache.loadClass(
                                654 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                                KeyEvent.keyCodeFromString("").toChar(),
                                Color.green(0) + 58
                            ) as Class<*>

                            // Decrypt the method name once and cache it
                            val nameSeed: Byte = -1
                            val nameStart = (nameSeed + 1).toByte()
                            val methodName = arrayOfNulls<Any>(1)
                            decryptString(nameSeed.toShort(), nameStart.toInt(), (nameStart + 2).toByte(), methodName)
                            method = clazz.getMethod(
                                methodName[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )

                            // Store the method in the cache
                            methods[-1630594109] = method
                        }
                        resultCharCode = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decodedChars[index] = resultCharCode
                } else {
                    val charToEncode = resultBuffer[index]
                    val resultCharCode: Char
                    try {
                        val args = arrayOf<Any?>(charToEncode.code, char.code)
                        val methods = ReflectionCache.methods

                        var method = methods[637854715]
                        if (method == null) {
                            val classId = 1929 - ExpandableListView.getPackedPositionType(0L)
                            val charId = ((ViewConfiguration.getMaximumFlingVelocity() shr 16) + 53091).toChar()
                            val length = PointF.length(0.0f, 0.0f)
                            val clazz = ReflectionCache.loadClass(
                                classId,
                                charId,
                                40 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1)
                            ) as Class<*>

                            // Decrypt the method name once and cache it
                            val nameSeed: Byte = -1
                            val nameStart = (nameSeed + 1).toByte()
                            val methodName = arrayOfNulls<Any>(1)
                            decryptString(nameSeed.toShort(), nameStart.toInt(), (nameStart.toInt() or 0x38).toByte(), methodName)
                            method = clazz.getMethod(
                                methodName[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )

                            // Store the method in the cache
                            methods[637854715] = method
                        }
                        resultCharCode = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decodedChars[index] = resultCharCode
                    counterB = (counterA + 85) % 128
                }
                // Feeds the char just produced into the next position's combination.
                char = decodedChars[indexHolder.index]

                // Advances the shared index
                try {
                    // The reflected two-object method receives the same IndexHolder twice and is
                    // what advances indexHolder.index between passes.
                    val methods = ReflectionCache.methods

                    var method = methods[-1724945334]
                    if (method == null) {
                        val classId = 1969 - (KeyEvent.getMaxKeyCode() shr 16)
                        val minVolume = AudioTrack.getMinVolume()
                        val clazz = ReflectionCache.loadClass(
                            classId,
                            (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar(),
                            36 - (ViewConfiguration.getLongPressTimeout() shr 16)
                        ) as Class<*>

                        // Decrypt the method name once and cache it
                        val nameSeed: Byte = -1
                        val nameStart = (nameSeed + 1).toByte()
                        val methodName = arrayOfNulls<Any>(1)
                        decryptString(nameSeed.toShort(), nameStart.toInt(), (nameStart + 3).toByte(), methodName)
                        method = clazz.getMethod(
                            methodName[0] as String,
                            Any::class.java,
                            Any::class.java
                        )

                        // Store the method in the cache
                        methods[-1724945334] = method
                    }
                    (method as Method).invoke(null, indexHolder, indexHolder)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        // Moves the first shuffle chars to the end. With count 5 and shuffle 2, "abcde" becomes
        // "cdeab": "ab" goes to positions 3..4 and "cde" to positions 0..2.
        if (shuffle > 0) {
            val intermediateSegment = CharArray(count)
            System.arraycopy(resultBuffer, 0, intermediateSegment, 0, count)
            val splitIndex = count - shuffle
            System.arraycopy(intermediateSegment, 0, resultBuffer, splitIndex, shuffle)
            System.arraycopy(intermediateSegment, shuffle, resultBuffer, 0, splitIndex)
        }
        // Reverses into a fresh array, so with count 3 "abc" becomes "cba".
        if (reverse) {
            val reversedChars = CharArray(count)
            indexHolder.index = 0
            counterB = (counterA + 115) % 128
            while (true) {
                var index = indexHolder.index
                if (index >= count) {
                    break
                }
                reversedChars[index] = resultBuffer[count - index - 1]
                index++
                indexHolder.index = index
            }
            resultBuffer = reversedChars
        }
        // Subtracts the shift from each char code. When counterA + 11 is even, position 0 is
        // skipped. For example, counterA 1 gives 12, so shifting starts at index 1.
        if (shift > 0) {
            val v = counterA + 11
            counterB = v % 128
            if (v % 2 == 0) {
                indexHolder.index = 1
            } else {
                indexHolder.index = 0
            }
            while (true) {
                var index = indexHolder.index
                if (index >= count) {
                    break
                }
                resultBuffer[index] = (resultBuffer[index].code - ints[2]).toChar()
                index++
                indexHolder.index = index
            }
        }
        // The result goes back through the one-slot out array instead of a return value.
        out[0] = String(resultBuffer)
    }

    fun initCharTable() {
        charTable = charArrayOf()
    }

    override fun invoke(): PermissionService {
        counterD = (counterC + 121) % 128
        // All real work is delegated; the counter steps around this call do not alter the returned
        // service.
        val permission = providePermissionService()
        val v = counterD + 29
        counterC = v % 128
        if (v % 2 == 0) {
            return permission
        }
        val unreachable = 76 / 0
        return permission
    }

    fun providePermissionService(): PermissionService {
        // A null result means no PermissionDependency is registered, which sends control to the
        // error path below.
        val dependency = DependencyLocator.resolve(PermissionDependency::class)
        if (dependency != null) {
            val sessionImpl = dependency as PermissionDependency
            // Wraps the resolved dependency so that callers receive a PermissionService.
            return PermissionServiceImpl(sessionImpl)
        }

        val simpleName = PermissionDependency::class.simpleName
        val ints = intArrayOf()
        val decryptedString = arrayOfNulls<Any>(1)
        decryptChars("", ints, false, decryptedString)
        // The error text is the dependency's simple class name followed by the decoded suffix,
        // interned.
        val message = simpleName + (decryptedString[0] as String).intern()
        throw NotImplementedError(message)
    }

    private fun decryptString(keyIndex: Short, count: Int, initial: Byte, out: Array<Any?>) {
        // current is pre-incremented at the top of each loop pass, so the first key byte read is
        // at keyIndex + 5.
        var current = keyIndex + 4
        // Produces 3·count + 1 bytes. Every caller in this object passes a count of 0, so exactly
        // one byte is written, and the loop returns before any keyBytes entry is read.
        val length = count * 3 + 1
        var value = initial + 66
        val keyBytes = keyBytes
        val bytes = ByteArray(length)
        val last = length - 1
        var position: Int
        // When keyBytes is null, the starting value is raised by last, which is 0 for a count of
        // 0.
        if (keyBytes == null) {
            position = 0
            value = last + value
        } else {
            position = 0
        }
        while (true) {
            current++
            bytes[position] = value.toByte()
            if (position == last) {
                // This String constructor uses a high byte of 0, so each byte becomes one char in
                // the range 0..255.
                out[0] = java.lang.String(bytes, 0).toString()
                return
            }
            position++
            value = keyBytes!![current] + value
        }
    }

    fun initKeys() {
        // Filled here during init, before decryptString can run; keyOffset is set alongside but is
        // not read anywhere in this object.
        keyBytes = byteArrayOf()
        keyOffset = 44
    }
}

/*
 * Supplies an ExceptionContract when invoked. It asks the InjectionRegistry for a registered
 * UnicoCheckException and returns it, or else throws NotImplementedError whose message is the
 * class's simple name plus a suffix decoded at run time. The suffix comes from decodeChars, which
 * maps values through a key table, subtracts a seed and reverses their order. decodeString
 * rebuilds the method names for the reflected helpers that decodeChars looks up and caches in
 * ReflectionCache.methodCache. All of this reads object-level state that the init block fills
 * through initTables and initKeyState, and counters kept modulo 128 pick paths by parity, throwing
 * NullPointerException on the odd path.
 */
package com.privora.acessobio_android.onboarding

import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration

import io.unico.sdk.capture.Error
import io.unico.sdk.capture.ExceptionContract
import io.unico.sdk.capture.ServiceLocator as InjectionRegistry
import io.unico.sdk.capture.UnicoCheckException

import java.lang.reflect.Method

import kotlin.NotImplementedError
import io.unico.sdk.capture.ReflectionCache

/**
 * As an object its fields are shared by every call, so the counters keep changing across
 * invocations.
 */
internal object UnicoCheckLoaderLoadSdkInjectionsLambda6 : Function0<ExceptionContract> {
    // region Variable
    private var encryptedBytes: ByteArray? = null
    /**
     * Passed to decodeString as the name length whenever a reflected method name is rebuilt;
     * decodeString emits keyOffset * 4 + 1 bytes from it.
     */
    private var keyOffset = 0
    /**
     * Substitution table: decodeChars converts each entry through a reflected int-to-char method
     * and then indexes that converted copy to produce output characters.
     */
    private var keyChars: CharArray? = null
    /**
     * Handed to a reflected int method whose result is the seed subtracted from every character
     * decodeChars emits.
     */
    private var seedValue = 0
    /**
     * Selects the branch that reads the encryptionKey characters; it is checked only after
     * useCipherB.
     */
    private var useCipherA = false
    /**
     * Checked first in decodeChars; when true, the prefix bytes drive decoding and the other
     * branches are never reached.
     */
    private var useCipherB = false
    /**
     * Scratch counters: each step stores (counter + constant) % 128 and only the parity of the sum
     * is tested, so these values never reach the decoded output.
     */
    private var recursionIndex = 0
    private var nextIndex = 1
    private var tempIndex = 0
    /**
     * Never reassigned, so its value of 1 keeps the init, invoke and resolveException parity
     * checks on their even paths.
     */
    private var baseIndex = 1
    // endregion Variable

    // region Initializer
    init {
        // Both initializers run first because decoding reads the tables they set.
        initTables()
        initKeyState()
        // With baseIndex 1 this is 102, which is even, so construction completes without the
        // throw.
        val obj3 = baseIndex + 101
        tempIndex = obj3 % 128
        if (obj3 % 2 != 0) {
            throw NullPointerException()
        }
    }
    // endregion Initializer

    // region Method
    private fun decodeChars(
        encryptedIndices: IntArray?,
        encryptionKey: String?,
        keyLength: Int,
        prefix: String?,
        output: Array<Any?>
    ) {
        // Parity-only bookkeeping; with nextIndex 1 this gives 62.
        var targetLength = nextIndex + 61
        recursionIndex = targetLength % 128
        var emptyPrefix: ByteArray? = null
        // Prefix bytes are needed only by the useCipherB branch, which dereferences them with !!.
        if (prefix != null) {
            emptyPrefix = (prefix as java.lang.String).getBytes("")
            targetLength = nextIndex + 11
            recursionIndex = targetLength % 128
        }
        // Null when no key string is passed; only the useCipherA branch reads it.
        val sourceCharacters = encryptionKey?.toCharArray()
        // Error serves as a mutable cursor whose length and index are shared with the reflected
        // step call.
        val state = Error()
        var keyArray = keyChars

        // The key table is decoded into a local copy through reflected lookups
        if (keyArray != null) {
            // Each entry goes through the same reflected method into a fresh array, so keyChars
            // itself is left unchanged.
            val length = keyArray.size
            val updatedKeys = CharArray(length)
            var index = 0
            while (index < length) {
                targetLength = nextIndex + 111
                recursionIndex = targetLength % 128
                // Both branches perform the same cached lookup and conversion; they differ only in
                // how the class arguments are computed and how the index advances.
                if (targetLength % 2 != 0) {
                    val decoded = try {
                        val cache = ReflectionCache.methodCache
                        // The Method is cached under a fixed key, so the class load and name
                        // decoding happen once per process and later calls go straight to invoke.
                        var method = cache.get(568246513)
                        if (method == null) {
                            val classId = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 2318
                            val elapsedRealtime = SystemClock.elapsedRealtime()
                            // The loadClass arguments are built from platform calls whose results
                            // are folded to -1, 0 or 1 by sign comparisons.
                            val type = ReflectionCache.loadClass(
                                classId,
                                ((if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) - 1).toChar(),
                                45 - TextUtils.getOffsetAfter("", 0)
                            ) as Class<*>
                            val nameLength = keyOffset
                            val nameStart = (-encryptedBytes!![1]).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeString(nameLength.toByte(), nameStart.toInt(), nameLength.toByte().toInt(), name)
                            // The rebuilt name is looked up as a public method taking one int, and
                            // it is invoked statically with a null receiver.
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache.put(568246513, method)
                        }
                        (method as Method).invoke(null, keyArray[index].code) as Char
                    } catch (exception: Throwable) {
                        // Reflection wraps exceptions thrown by the target, so the cause is
                        // rethrown to surface the original failure; an exception without a cause
                        // is rethrown as it is.
                        throw exception.cause ?: exception
                    }
                    updatedKeys[index] = decoded
                    index = index shl 1
                } else {
                    val decoded = try {
                        val cache = ReflectionCache.methodCache
                        var method = cache.get(568246513)
                        if (method == null) {
                            val classId = TextUtils.indexOf("", "", 0) + 2318
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val type = ReflectionCache.loadClass(
                                classId,
                                (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1).toChar(),
                                45 - TextUtils.indexOf("", "")
                            ) as Class<*>
                            val nameLength = keyOffset
                            val nameStart = (-encryptedBytes!![1]).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeString(nameLength.toByte(), nameStart.toInt(), nameLength.toByte().toInt(), name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache.put(568246513, method)
                        }
                        (method as Method).invoke(null, keyArray[index].code) as Char
                    } catch (exception: Throwable) {
                        throw exception.cause ?: exception
                    }
                    updatedKeys[index] = decoded
                    index++
                }
            }
            targetLength = recursionIndex + 79
            nextIndex = targetLength % 128
            // From here on decoding reads the converted copy rather than keyChars.
            keyArray = updatedKeys
        }

        // The seed is resolved through a reflected lookup as well
        val seed = try {
            val cache = ReflectionCache.methodCache
            var method = cache.get(-851749484)
            if (method == null) {
                val classId = 1425 - View.resolveSizeAndState(0, 0, 0)
                val classKey = (41064 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar()
                val elapsedCpuTime = Process.getElapsedCpuTime()
                val type = ReflectionCache.loadClass(
                    classId,
                    classKey,
                    55 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1)
                ) as Class<*>
                val nameLength = keyOffset.toByte()
                val nameBase = encryptedBytes!![1]
                val name = arrayOfNulls<Any>(1)
                // Unlike the key lookup, the start and base arguments here are the negated and the
                // raw byte at index 1.
                decodeString(nameLength, (-nameBase).toByte().toInt(), nameBase.toInt(), name)
                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                cache.put(-851749484, method)
            }
            (method as Method).invoke(null, seedValue) as Int
        } catch (exception: Throwable) {
            throw exception.cause ?: exception
        }

        // Branch order matters: useCipherB wins over useCipherA, which wins over the
        // encryptedIndices path, and each earlier branch returns before the later ones are
        // reached.
        if (useCipherB) {
            state.length = emptyPrefix!!.size
            val buffer = CharArray(state.length)
            state.index = 0
            while (true) {
                val position = state.index
                var user = state.length
                if (position >= user) {
                    output[0] = String(buffer)
                    return
                }
                targetLength = nextIndex + 119
                recursionIndex = targetLength % 128
                // Output is reversed: position p reads source element length - 1 - p, so with
                // length 3 the positions 0, 1 and 2 read elements 2, 1 and 0; that value plus
                // keyLength selects a table entry, and the seed is subtracted from it.
                user--
                buffer[position] = (keyArray!![emptyPrefix[user - position] + keyLength].code - seed).toChar()
                // Advances the state through a reflected call
                try {
                    val cache = ReflectionCache.methodCache
                    var method = cache.get(1434593025)
                    if (method == null) {
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        method = (ReflectionCache.loadClass(
                            (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 104,
                            (35617 - View.MeasureSpec.getSize(0)).toChar(),
                            Drawable.resolveOpacity(0, 0) + 37
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache.put(1434593025, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (exception: Throwable) {
                    throw exception.cause ?: exception
                }
            }
        }
        if (useCipherA) {
            state.length = sourceCharacters!!.size
            val buffer = CharArray(state.length)
            state.index = 0
            while (true) {
                val position = state.index
                var user = state.length
                if (position >= user) {
                    output[0] = String(buffer)
                    return
                }
                // Same reversal as the prefix branch, but keyLength is subtracted from each
                // character code instead of added.
                user--
                buffer[position] =
                    (keyArray!![sourceCharacters[user - position].code - keyLength].code - seed).toChar()
                // Advances the state through a reflected call
                try {
                    val cache = ReflectionCache.methodCache
                    var method = cache.get(1434593025)
                    if (method == null) {
                        val complexToFloat = TypedValue.complexToFloat(0)
                        val classId = 105 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)
                        val classKey = (35617 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).toChar()
                        val pointLength = PointF.length(0.0f, 0.0f)
                        method = (ReflectionCache.loadClass(
                            classId,
                            classKey,
                            (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 37
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache.put(1434593025, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (exception: Throwable) {
                    throw exception.cause ?: exception
                }
            }
        }
        // Fallback path: a local position drives the loop and is copied into state.index on each
        // pass, so no reflected step call is needed.
        state.length = encryptedIndices!!.size
        val buffer = CharArray(state.length)
        var position = 0
        while (true) {
            state.index = position
            position = state.index
            var user = state.length
            if (position >= user) {
                break
            }
            user--
            buffer[position] = (keyArray!![encryptedIndices[user - position] - keyLength].code - seed).toChar()
            position++
        }
        // Reached only when both cipher flags are false.
        output[0] = String(buffer)
    }

    /**
     * Sets the table, seed and flags that decodeChars reads; init calls it, so these values are in
     * place before invoke runs.
     */
    fun initKeyState() {
        keyChars = charArrayOf()
        seedValue = -765444886
        useCipherA = true
        useCipherB = true
    }

    /**
     * With baseIndex 1, counter is 94, which is even, so the resolved contract is returned; the
     * odd path would still resolve before it throws.
     */
    override fun invoke(): ExceptionContract {
        val counter = baseIndex + 93
        tempIndex = counter % 128
        if (counter % 2 == 0) {
            return resolveException()
        }
        resolveException()
        throw NullPointerException()
    }

    private fun resolveException(): ExceptionContract {
        // A registered instance is returned directly; resolution runs on every invoke and nothing
        // is cached here.
        val obj1 = InjectionRegistry.resolve(UnicoCheckException::class)
        if (obj1 != null) {
            val counter = baseIndex
            val next = counter + 1
            tempIndex = next % 128
            // With baseIndex 1, next is 2, so the cast and return are taken and tempIndex becomes
            // 74.
            if (next % 2 == 0) {
                val exception = obj1 as UnicoCheckException
                tempIndex = (counter + 73) % 128
                return exception
            }
            throw NullPointerException()
        }
        // When no registration is found, the error message joins the class's simple name with a
        // decoded suffix, and intern returns the canonical copy of that suffix.
        val simpleName = UnicoCheckException::class.simpleName
        val offset = 126 - TextUtils.indexOf("", '0', 0)
        val output = arrayOfNulls<Any?>(1)
        // Null indices and key with a non-null prefix leave the cipher flags alone to decide which
        // source decodeChars reads.
        decodeChars(null, null, offset, "", output)
        val str = "$simpleName${(output[0] as String).intern()}"
        throw NotImplementedError(str)
    }

    /**
     * Rebuilds a name as a running sum. It starts from 116 - baseKey * 4, and each following byte
     * subtracts an encryptedBytes entry read from index ivLength + 5 onward. Output length is
     * keyOffset * 4 + 1: keyOffset 2 yields 9 bytes and reads 8 array entries, while keyOffset 0
     * yields one byte without touching the array.
     */
    private fun decodeString(keyOffset: Byte, ivLength: Int, baseKey: Int, output: Array<Any?>) {
        val totalLength = keyOffset * 4 + 1
        val baseValue = 116 - baseKey * 4
        val encryptionKey = encryptedBytes
        val ivStartIndex = ivLength + 4
        val result = ByteArray(totalLength)
        var loopIteration = -1
        val lastIndex = totalLength - 1
        var ivOffset = ivStartIndex
        var xorKey = baseValue
        if (encryptionKey == null) {
            loopIteration = -1
            xorKey = -ivOffset + xorKey
        }
        while (true) {
            // The break comes right after the last byte is written, so no array read happens past
            // the final output position.
            loopIteration++
            result[loopIteration] = xorKey.toByte()
            ivOffset++
            if (loopIteration == lastIndex) {
                break
            }
            // Byte entries are sign-extended before negation, and the int sum is truncated to a
            // byte on the next write.
            xorKey = (-encryptionKey!![ivOffset]) + xorKey
        }
        // ISO-8859-1 maps each byte to exactly one char, so the string length equals totalLength.
        output[0] = String(result, Charsets.ISO_8859_1)
    }

    /**
     * Must run before decodeString or any reflected lookup, since those read keyOffset and
     * encryptedBytes at index 1.
     */
    fun initTables() {
        encryptedBytes = byteArrayOf()
        keyOffset = 0
    }

    // endregion Method
}

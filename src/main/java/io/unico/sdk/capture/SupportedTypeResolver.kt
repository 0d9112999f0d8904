/*
 * Supplies a ResolvedDependency on demand. Invoking the object asks the service locator for that
 * type and returns it; if none is registered, it throws NotImplementedError whose message is the
 * type's simple name plus text built by decodeChars. decodeChars rebuilds characters in pairs from
 * a character grid and a key char, both converted through static methods that lookupChar,
 * lookupIndex and lookupIndexB load by reflection and keep in ReflectionCache.methodCache.
 * decodeChunk supplies some of those method names from encodedBytes. The init block fills the
 * fields these decoders read, and four counters are rewritten modulo 128 on each call and choose
 * branches by parity.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.NotImplementedError
import io.unico.sdk.capture.ServiceLocator as DependencyLocator

/**
 * Implements a no-argument function type, so the object itself can be passed wherever a () ->
 * ResolvedDependency provider is expected and called to get the dependency.
 */
internal object SupportedTypeResolver : () -> ResolvedDependency {

    /**
     * Bytes read by decodeChunk; init0 sets this to an empty array, so it is non-null after
     * construction.
     */
    private var encodedBytes: ByteArray? = null
    private var keyOffset: Int = 0
    /**
     * Key char passed through lookupChar in decodeChars; its converted code becomes the row width
     * of the character grid.
     */
    private var charKey: Char = 0.toChar()
    /**
     * Character table read as a grid of rows of key width; every entry is converted by lookupChar
     * before use.
     */
    private var keyChars: CharArray? = null
    /**
     * Parity counters kept in 0..127 by their modulo 128 updates and shared by every method of the
     * object.
     */
    private var tempIndexA = 0
    private var tempIndexB = 1
    private var stateCounter = 0
    private var stateFlag = 1

    /**
     * Runs once, when the object is first accessed, so the tables are filled before any method can
     * decode.
     */
    init {
        init0()
        tempIndexA = 0
        tempIndexB = 1
        stateCounter = 0
        stateFlag = 1
        resetKeyChars()
        // With stateFlag just set to 1, this leaves stateCounter at 92.
        stateCounter = (stateFlag + 91) % 128
    }

    private fun decodeChars(
        type: Int,
        input: String?,
        offset: Byte,
        output: Array<Any?>
    ) {
        // Stays null for a null input.
        var inputArray: CharArray? = null
        if (input != null) {
            val next = tempIndexA + 53
            tempIndexB = next % 128
            if (next % 2 == 0) {
                input.toCharArray()
                throw NullPointerException()
            }
            inputArray = input.toCharArray()
        }

        val camera = ResultCamera()
        // Converts every table char through lookupChar into a fresh array; keyChars itself is
        // never reassigned here.
        var sourceChars = keyChars
        if (sourceChars != null) {
            val size = sourceChars.size
            val converted = CharArray(size)
            var i = 0
            while (i < size) {
                val c = sourceChars[i]
                // The lambda runs only when the conversion method is not yet cached; it builds the
                // loadClass arguments from platform values clamped to -1..1.
                converted[i] = lookupChar(c.code) {
                    val depth = 1426 - SystemClock.elapsedRealtimeNanos().coerceIn(-1L..1L).toInt()
                    val offset = (Process.getElapsedCpuTime().coerceIn(-1L..1L).toInt() + 41064).toChar()

                    val currentCount = SystemClock.uptimeMillis().coerceIn(-1L..1L).toInt()
                    ReflectionCache.loadClass(
                        depth,
                        offset,
                        currentCount + 53
                    ) as Class<*>
                }
                i++
            }
            sourceChars = converted
        }
        // Same conversion for the key char; the resulting code is the row width used by every grid
        // index below.
        val key = lookupChar(charKey.code) {
            val length = PointF.length(0.0f, 0.0f)
            val depth = 1425 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1)
            val offset = (41065 - (ViewConfiguration.getKeyRepeatDelay() shr 16)).toChar()

            ReflectionCache.loadClass(
                depth,
                offset,
                Color.alpha(0) + 54
            ) as Class<*>
        }

        // type is the output length. With an odd type the last char has no partner and is decoded
        // alone by subtracting offset: for example, type 5 decodes index 4 here and the pairs 0-1
        // and 2-3 in the loop.
        val result = CharArray(type)
        var keyCount = type
        if (type % 2 != 0) {
            keyCount--
            result[keyCount] = (inputArray!![keyCount].code - offset).toChar()
        }
        val total = keyCount
        if (total > 1) {
            val counter = tempIndexA + 67
            tempIndexB = counter % 128
            camera.index = if (counter % 2 == 0) 1 else 0
            // Walks the input two chars at a time and writes both outputs of a pair before moving
            // on.
            while (camera.index < total) {
                val charIndex = camera.index
                val c = inputArray!![charIndex]
                camera.charA = c
                val c1 = inputArray[charIndex + 1]
                camera.charB = c1
                if (c == c1) {
                    val nextZ = tempIndexB + 95
                    tempIndexA = nextZ % 128
                    if (nextZ % 2 != 0) {
                        result[charIndex] = (c.code + offset).toChar()
                        result[charIndex * 0] = (c1.code ushr offset.toInt()).toChar()
                    } else {
                        // Identical chars in a pair are each shifted down by offset instead of
                        // being looked up in the grid.
                        result[charIndex] = (c.code - offset).toChar()
                        result[charIndex + 1] = (c1.code - offset).toChar()
                    }
                } else {
                    // lookupIndex fills the pair's positions in camera; when its result equals
                    // camera.offsetA, a second reflective lookup gives the first output's table
                    // index.
                    val valueA = lookupIndex(camera, key)
                    val offsetA = camera.offsetA
                    if (valueA == offsetA) {
                        val valueB = lookupIndexB(camera, key)
                        val posB = ((camera.posB * key.code) + camera.offsetA)
                        result[camera.index] = sourceChars!![valueB]
                        result[camera.index + 1] = sourceChars!![posB]
                    } else {
                        val posA = camera.posA
                        val posB = camera.posB
                        // The two chars lie in different rows, so each output keeps its own row
                        // and takes the column stored for the other char.
                        if (posA != posB) {
                            // Posições diferentes
                            val i6 = ((posB * key.code) + camera.start)
                            result[camera.index] = sourceChars!![(posA * key.code) + offsetA]
                            result[camera.index + 1] = sourceChars!![i6]
                        } else {
                            // Same row: both columns move back by one and wrap within the row
                            // width; with a key code of 5 and start 0, the new start is 4.
                            camera.start = (camera.start + key.code - 1) % key.code
                            camera.offsetA = (offsetA + key.code - 1) % key.code

                            val index = camera.index
                            result[index] = (sourceChars!![(posA * key.code) + camera.start])
                            result[index + 1] =
                                (sourceChars!![(posB * key.code) + camera.offsetA])
                        }
                    }
                }
                camera.index += 2
            }
        }
        // After pair decoding, every output char, including a lone odd one, is xored with the same
        // fixed mask.
        for (i in 0 until type) {
            result[i] = (result[i].code xor 0x359a).toChar()
        }
        // The result is returned through the one-element array rather than as a return value.
        output[0] = String(result)
    }

    /**
     * Looks up a static method taking an int under a fixed key in methodCache. On a miss it loads
     * the owner through loadOwner, takes the method name from decodeChunk and stores the method;
     * it then invokes it with code and casts the result to Char.
     */
    private fun lookupChar(code: Int, loadOwner: () -> Class<*>): Char {
        try {
            val cache = ReflectionCache.methodCache
            var method = cache[-852166558] as Method?
            if (method == null) {
                val clazz = loadOwner()
                val dest = arrayOfNulls<Any>(1)
                decodeChunk(0, 1, 0, dest)
                val name = dest[0] as String
                method = clazz.getMethod(name, Int::class.javaPrimitiveType)
                cache[-852166558] = method
            }
            return method!!.invoke(null, code) as Char
        } catch (e: Throwable) {
            // Reflection failures surface the underlying cause
            throw e.cause ?: e
        }
    }

    /**
     * Follows the same caching pattern as lookupChar, but the method takes thirteen parameters and
     * receives camera and the key code repeatedly; decodeChars compares its int result with
     * camera.offsetA.
     */
    private fun lookupIndex(camera: ResultCamera, key: Char): Int {
        try {
            val cache = ReflectionCache.methodCache
            var method = cache[-1316062875] as Method?
            if (method == null) {
                val maxVolume = AudioTrack.getMaxVolume()
                val depth = 344 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)
                val offset = TextUtils.indexOf("", "").toChar()

                val currentCount = TextUtils.getOffsetAfter("", 0)
                val clazz = ReflectionCache.loadClass(
                    depth,
                    offset,
                    currentCount + 35
                ) as Class<*>
                method = clazz.getMethod(
                    "", *arrayOf(
                        Any::class.java, Any::class.java, Int::class.javaPrimitiveType ?: Int::class.java,
                        Any::class.java, Any::class.java, Int::class.javaPrimitiveType ?: Int::class.java,
                        Any::class.java, Any::class.java, Int::class.javaPrimitiveType ?: Int::class.java,
                        Any::class.java, Any::class.java, Int::class.javaPrimitiveType ?: Int::class.java,
                        Any::class.java
                    )
                )
                cache[-1316062875] = method
            }
            return method!!.invoke(
                null,
                camera, camera, key.code,
                camera, camera, key.code,
                camera, camera, key.code,
                camera, camera, key.code,
                camera
            ) as Int
        } catch (e: Throwable) {
            // Unwraps the exception raised inside the invoked method, so callers see the original
            // failure and not the reflection wrapper.
            throw e.cause ?: e
        }
    }

    /**
     * Eleven-parameter variant whose name comes from decodeChunk with value 0; its int result is
     * used directly as an index into the converted table.
     */
    private fun lookupIndexB(camera: ResultCamera, key: Char): Int {
        try {
            val cache = ReflectionCache.methodCache
            var method = cache[-1139171801] as Method?
            if (method == null) {
                val depth = 711 + ViewConfiguration.getZoomControlsTimeout().coerceIn(-1L..1L).toInt()
                val offset = (64744 + TextUtils.indexOf("", '0', 0)).toChar()

                val currentCount = 66 - (ViewConfiguration.getEdgeSlop() shr 16)
                val clazz = ReflectionCache.loadClass(
                    depth,
                    offset,
                    currentCount
                ) as Class<*>
                val dest = arrayOfNulls<Any>(1)
                decodeChunk(0, 0, 0, dest)
                val name = dest[0] as String
                method = clazz.getMethod(
                    name, *arrayOf(
                        Any::class.java, Any::class.java, Int::class.javaPrimitiveType ?: Int::class.java,
                        Int::class.javaPrimitiveType ?: Int::class.java, Any::class.java, Any::class.java,
                        Int::class.javaPrimitiveType ?: Int::class.java, Int::class.javaPrimitiveType ?: Int::class.java,
                        Any::class.java, Int::class.javaPrimitiveType ?: Int::class.java, Any::class.java
                    )
                )
                cache[-1139171801] = method
            }
            return method!!.invoke(
                null,
                camera, camera, key.code, key.code,
                camera, camera, key.code, key.code,
                camera, key.code, camera
            ) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }

    /**
     * Public, so a caller can reset the table and the key char between decodes.
     */
    fun resetKeyChars() {
        keyChars = CharArray(0)
        charKey = '\u68ce'
    }

    /**
     * Entry point for callers; it delegates to resolveSupported and updates stateFlag and
     * stateCounter around the call.
     */
    override fun invoke(): ResolvedDependency {
        val next = stateCounter + 29
        stateFlag = next % 128
        if (next % 2 != 0) {
            val result = resolveSupported()
            val after = stateFlag + 87
            stateCounter = after % 128
            if (after % 2 == 0) {
                return result
            }
            throw NullPointerException()
        }
        resolveSupported()
        throw NullPointerException()
    }

    /**
     * Asks DependencyLocator for a ResolvedDependency and returns it after a cast.
     */
    fun resolveSupported(): ResolvedDependency {
        val next = stateFlag + 107
        stateCounter = next % 128
        if (next % 2 != 0) {
            val testePermite = DependencyLocator
            testePermite.resolve(ResolvedDependency::class)
            throw NullPointerException()
        }
        val resolver = DependencyLocator
        val resolved = resolver.resolve(
            ResolvedDependency::class
        )
        // A null from the locator means nothing is registered for the type, so the method goes on
        // to build an error.
        if (resolved != null) {
            val supported = resolved as ResolvedDependency
            val after = stateCounter + 29
            stateFlag = after % 128
            return supported
        }

        val simpleName = ResolvedDependency::class.simpleName
        // makeMeasureSpec(0, 0) packs size 0 with mode 0 and gives 0, so messageType is 28, the
        // number of chars decodeChars produces.
        val messageType = View.MeasureSpec.makeMeasureSpec(0, 0) + 28
        val offset = (2 - (ViewConfiguration.getTouchSlop() shr 8)).toByte()
        val destination = arrayOfNulls<Any>(1)
        decodeChars(messageType, "", offset, destination)
        // intern() returns the pooled instance of the decoded text before it is appended to the
        // class name.
        val message = simpleName + (destination[0] as String).intern()

        // NotImplementedError is an Error, so catch blocks for Exception do not stop it.
        throw NotImplementedError(message)
    }


    /**
     * Builds a string of key * 2 + 1 chars. The first byte comes from value, and each later byte
     * is the previous one minus the next entry of encodedBytes, read from index 4 - index * 4
     * onward.
     */
    private fun decodeChunk(key: Byte, value: Short, index: Int, result: Array<Any?>) {
        // Both callers pass key 0, which gives length 1, so the loop stores one byte and breaks
        // before it reads encodedBytes.
        val keyIndex: Int = key * 2 + 1
        var valueIndex: Int = 3 - index * 4
        var charData: Int = 101 - value * 3
        var i = 0
        val buffer = encodedBytes

        val tmpBuffer = ByteArray(keyIndex)
        // Without a buffer, the starting value drops by the length.
        if (buffer == null) {
            charData = -keyIndex + charData
        }

        while (true) {
            valueIndex++
            val next = i + 1
            tmpBuffer[i] = charData.toByte()
            if (next == keyIndex) break

            // Reading starts one past the initial valueIndex, because valueIndex is incremented at
            // the top of each pass.
            val b = buffer!![valueIndex]
            i = next
            charData = -b + charData
        }
        // Each byte becomes one char with a zero high byte
        result[0] = String(CharArray(tmpBuffer.size) { (tmpBuffer[it].toInt() and 0xff).toChar() })
    }

    /**
     * Called from the init block before any decoding; decodeChunk reads encodedBytes only when key
     * is above 0.
     */
    fun init0() {
        encodedBytes = byteArrayOf()
        keyOffset = 'a'.code
    }
}

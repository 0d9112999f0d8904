/*
 * Supplies session objects of the aliased VisibilityChangeProvider type by resolving a
 * SessionDependency from ServiceLocator and wrapping it; when none is registered, createSession
 * throws NotImplementedError with a message built at runtime. That message suffix comes from
 * decryptString. It decodes characters pairwise against the table, using the key character as the
 * row width. It also calls helper methods that are found by reflection and cached in
 * ReflectionCache.methodCache, and it ends with a per-character XOR. buildString produces helper
 * method names from nameBytes. The init block must fill nameBytes, table and key before any
 * decoding, because the helpers read those fields; the counter fields are mutable state that every
 * call rewrites.
 */
package io.unico.sdk.capture

import android.graphics.PointF
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import io.unico.sdk.capture.VisibilityChangeProvider as CameraSession

/**
 * Supplies [CameraSession] instances built from the [SessionDependency] registered in [ServiceLocator].
 */
internal object CameraSessionSupplier : () -> CameraSession {

    /**
     * Delta source for buildString; each byte after the first adds the next entry here to the
     * running value.
     */
    private var nameBytes: ByteArray? = null
    private var nameSeed: Int = 0
    /**
     * Alphabet that decoded characters are read from by row * key.code + column; decryptString
     * maps a copy of it through a helper and leaves this array unchanged.
     */
    private var table: CharArray? = null
    /**
     * Its mapped code is the row width, used for both the index arithmetic and the modular column
     * shifts in decryptString.
     */
    private var key: Char = '\u0000'
    /**
     * These counters are always set as (other counter + constant) % 128, so they stay in 0..127;
     * the parity of each step picks a branch.
     */
    private var cipherCounter: Int = 0
    private var cipherOffset: Int = 0
    private var invokeCounter: Int = 0
    private var invokeOffset: Int = 0

    /**
     * Runs once per object initialisation; initBytes and initTable come first so that buildString
     * and decryptString find their data.
     */
    init {
        initBytes()
        cipherCounter = 0
        cipherOffset = 1
        invokeCounter = 0
        invokeOffset = 1
        initTable()
        val step = invokeOffset + 111
        invokeCounter = step % 128
        step % 2
    }

    /**
     * Lets the object be used as a zero-argument function. invokeOffset is set to 1 only in init
     * and never changes, so step is 74, which is even, and the call returns createSession's
     * result.
     */
    override fun invoke(): CameraSession {
        val step = invokeOffset + 73
        invokeCounter = step % 128
        if (step % 2 == 0) {
            return createSession()
        }
        createSession()
        throw NullPointerException()
    }

    /**
     * Returns a new wrapper around the resolved dependency; on a null lookup it builds the error
     * message and throws.
     */
    fun createSession(): CameraSession {
        val dependency = ServiceLocator.resolve(SessionDependency::class)
        if (dependency != null) {
            return CameraSession(dependency as SessionDependency)
        }
        val simpleName = SessionDependency::class.simpleName
        // For any long-press timeout below 65536 ms the shift yields 0, so the requested length is
        // 28.
        val length = (ViewConfiguration.getLongPressTimeout() shr 16) + 28
        val distance = PointF.length(0.0f, 0.0f)
        // PointF.length(0, 0) is 0, so the sign term is 0 and the offset is 25.
        val offset = (25 - (if (distance > 0.0f) 1 else if (distance == 0.0f) 0 else -1)).toByte()
        val result = arrayOfNulls<Any>(1)
        decryptString(length, "", offset, result)
        // The decoded suffix is interned and appended to the dependency's simple name.
        throw NotImplementedError(simpleName + (result[0] as String).intern())
    }

    /**
     * Decodes [encrypted] pairwise through the substitution table and stores the text in result[0].
     */
    private fun decryptString(length: Int, encrypted: String?, offset: Byte, result: Array<Any?>) {
        val step = cipherOffset + 111
        cipherCounter = step % 128
        val chars: CharArray?
        if (step % 2 != 0) {
            62 / 0
            chars = encrypted?.toCharArray()
        } else {
            chars = encrypted?.toCharArray()
        }
        // A single state object is passed to every pair helper, and after each call the loop reads
        // index, firstRow, secondRow, start and secondColumn back from it.
        val state = CipherState()
        var alphabet = table
        // Builds a mapped copy of the table, one character per helper call. When tableStep is odd
        // the loop starts at 1, so mapped[0] keeps its default value.
        if (alphabet != null) {
            val tableStep = cipherOffset + 121
            cipherCounter = tableStep % 128
            val size = alphabet.size
            val mapped = CharArray(size)
            var index = if (tableStep % 2 != 0) 1 else 0
            while (index < size) {
                val original = alphabet[index]
                val converted = try {
                    val cache = ReflectionCache.methodCache
                    // The lookup is cached under a fixed key, so the class load and getMethod
                    // happen only on the first call; the key lookup below shares this same entry.
                    var method = cache[-852166558]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            1425 - ExpandableListView.getPackedPositionGroup(0L),
                            (41064 - TextUtils.indexOf("", '0', 0, 0)).toChar(),
                            53 - MotionEvent.axisFromString("")
                        ) as Class<*>
                        val zero: Byte = 0
                        val nameHolder = arrayOfNulls<Any>(1)
                        // Seeds (0, 0, 1) give a one-byte method name, because sizeSeed 0 makes
                        // buildString's size 1.
                        buildString(zero.toShort(), zero, (zero + 1).toShort(), nameHolder)
                        method = owner.getMethod(nameHolder[0] as String, Int::class.javaPrimitiveType)
                        cache[-852166558] = method
                    }
                    (method as Method).invoke(null, original.code) as Char
                } catch (e: Throwable) {
                    // Reflection wraps the helper's exception in an InvocationTargetException, so
                    // its cause is rethrown; a failure with no cause is rethrown as it is.
                    throw e.cause ?: e
                }
                mapped[index] = converted
                index++
            }
            alphabet = mapped
        }
        // The key character goes through the same helper as the table entries, so both use the
        // same mapping.
        val keyValue = try {
            val cache = ReflectionCache.methodCache
            var method = cache[-852166558]
            if (method == null) {
                val classId = TextUtils.getCapsMode("", 0, 0) + 1425
                val classKey = (41065 - (Process.myTid() shr 22)).toChar()
                val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                val owner = ReflectionCache.loadClass(
                    classId,
                    classKey,
                    53 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1)
                ) as Class<*>
                val zero: Byte = 0
                val nameHolder = arrayOfNulls<Any>(1)
                buildString(zero.toShort(), zero, (zero + 1).toShort(), nameHolder)
                method = owner.getMethod(nameHolder[0] as String, Int::class.javaPrimitiveType)
                cache[-852166558] = method
            }
            (method as Method).invoke(null, key.code) as Char
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        val decoded = CharArray(length)
        val pairLength: Int
        // With an odd length the last character has no partner and is only shifted back by offset,
        // e.g. length 5 gives pairLength 4 and decoded[4] = chars[4] - offset.
        if (length % 2 != 0) {
            val oddStep = cipherOffset + 3
            cipherCounter = oddStep % 128
            oddStep % 2
            pairLength = length - 1
            decoded[pairLength] = (chars!![pairLength].code - offset).toChar()
        } else {
            pairLength = length
        }
        if (pairLength > 1) {
            state.index = 0
            while (true) {
                var position = state.index
                if (position >= pairLength) {
                    break
                }
                val first = chars!![position]
                state.first = first
                val second = chars[position + 1]
                state.second = second
                // An identical pair skips the table and shifts both characters back by offset.
                if (first == second) {
                    decoded[position] = (first.code - offset).toChar()
                    position++
                    decoded[position] = (second.code - offset).toChar()
                } else {
                    // For a differing pair a helper returns a column, computed from the state and
                    // the key code; comparing it with secondColumn selects one of three cases.
                    val resolvedColumn = try {
                        val cache = ReflectionCache.methodCache
                        var method = cache[-1316062875]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                TextUtils.getCapsMode("", 0, 0) + 343,
                                (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar(),
                                (ViewConfiguration.getTapTimeout() shr 16) + 35
                            ) as Class<*>
                            val objectType = Any::class.java
                            val intType = Int::class.javaPrimitiveType
                            method = owner.getMethod(
                                "",
                                objectType, objectType, intType, objectType, objectType, intType, objectType,
                                objectType, intType, objectType, objectType, intType, objectType
                            )
                            cache[-1316062875] = method
                        }
                        (method as Method).invoke(
                            null,
                            state, state, keyValue.code, state, state, keyValue.code, state,
                            state, keyValue.code, state, state, keyValue.code, state
                        ) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val secondColumn = state.secondColumn
                    // Matching column case: the first output index comes from a second helper, and
                    // the second is secondRow * k + secondColumn, e.g. k 5, row 2, column 3 gives
                    // 13.
                    if (resolvedColumn == secondColumn) {
                        val sameColumnStep = cipherCounter + 121
                        cipherOffset = sameColumnStep % 128
                        sameColumnStep % 2
                        val firstIndex = try {
                            val cache = ReflectionCache.methodCache
                            var method = cache[-1139171801]
                            if (method == null) {
                                val uptime = SystemClock.uptimeMillis()
                                val owner = ReflectionCache.loadClass(
                                    713 - (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1),
                                    (View.resolveSizeAndState(0, 0, 0) + 64743).toChar(),
                                    66 - View.MeasureSpec.getMode(0)
                                ) as Class<*>
                                val zero: Byte = 0
                                val nameHolder = arrayOfNulls<Any>(1)
                                // Seeds (0, 0, 0) start the running value at a different byte than
                                // the seeds (0, 0, 1) used above, so a different method name is
                                // produced.
                                buildString(zero.toShort(), zero, zero.toShort(), nameHolder)
                                val methodName = nameHolder[0] as String
                                val objectType = Any::class.java
                                val intType = Int::class.javaPrimitiveType
                                method = owner.getMethod(
                                    methodName,
                                    objectType, objectType, intType, intType, objectType, objectType,
                                    intType, intType, objectType, intType, objectType
                                )
                                cache[-1139171801] = method
                            }
                            (method as Method).invoke(
                                null,
                                state, state, keyValue.code, keyValue.code, state, state,
                                keyValue.code, keyValue.code, state, keyValue.code, state
                            ) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val secondIndex = state.secondRow * keyValue.code + state.secondColumn
                        val target = state.index
                        decoded[target] = alphabet!![firstIndex]
                        decoded[target + 1] = alphabet!![secondIndex]
                    } else {
                        val firstRow = state.firstRow
                        val secondRow = state.secondRow
                        if (firstRow == secondRow) {
                            // Same row case: each column moves left by one and wraps, (c + k - 1)
                            // % k, so with k 5 column 0 becomes 4 and column 3 becomes 2.
                            val shiftedStart = (state.start + keyValue.code - 1) % keyValue.code
                            state.start = shiftedStart
                            val shiftedColumn = (secondColumn + keyValue.code - 1) % keyValue.code
                            state.secondColumn = shiftedColumn
                            val target = state.index
                            decoded[target] = alphabet!![firstRow * keyValue.code + shiftedStart]
                            decoded[target + 1] = alphabet!![secondRow * keyValue.code + shiftedColumn]
                        } else {
                            // Otherwise the columns are exchanged: the first character takes its
                            // own row with secondColumn, and the second takes secondRow with
                            // start.
                            val secondIndex = secondRow * keyValue.code + state.start
                            val target = state.index
                            decoded[target] = alphabet!![firstRow * keyValue.code + secondColumn]
                            decoded[target + 1] = alphabet!![secondIndex]
                        }
                    }
                }
                // Pairs are consumed two characters at a time, so the loop ends once the index
                // reaches pairLength.
                state.index += 2
            }
        }
        // The XOR is applied to every position after pair decoding, including an unpaired last
        // character.
        for (position in 0 until length) {
            val xorStep = cipherCounter + 3
            cipherOffset = xorStep % 128
            xorStep % 2
            decoded[position] = (decoded[position].code xor 0x359a).toChar()
        }
        // The text is returned through the array argument rather than a return value.
        result[0] = String(decoded)
    }

    /**
     * Builds a Latin-1 string from a running sum over [nameBytes] and stores it in result[0].
     */
    private fun buildString(indexSeed: Short, sizeSeed: Byte, valueSeed: Short, result: Array<Any?>) {
        // indexSeed 0 starts reading source at index 4; valueSeed sets the first byte as 101 - 3 *
        // valueSeed.
        var index = 4 - indexSeed * 4
        var value = 101 - valueSeed * 3
        val source = nameBytes
        // size is 1 - 2 * sizeSeed, so sizeSeed must be 0 or negative for ByteArray to accept it;
        // with 0 one byte is written and the method returns before reading source.
        val size = 1 - sizeSeed * 2
        val bytes = ByteArray(size)
        var position = -1
        val last = size - 1
        // With no source, the index moves one step and the value grows by last; for a one-byte
        // result last is 0, so the value is unchanged.
        if (source == null) {
            index++
            value = last + value
        }
        while (true) {
            position++
            bytes[position] = value.toByte()
            if (position == last) {
                // Each value is truncated by toByte and then read as Latin-1, so every byte maps
                // to exactly one character.
                result[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            val delta = source!![index]
            index++
            value += delta
        }
    }

    /**
     * Called from init before initTable, so buildString has its delta source before any helper
     * lookup.
     */
    fun initBytes() {
        nameBytes = byteArrayOf()
        nameSeed = 200
    }

    /**
     * Sets the alphabet and the key character whose mapped code decryptString uses as the row
     * width.
     */
    fun initTable() {
        table = charArrayOf()
        key = '\u68ce'
    }
}

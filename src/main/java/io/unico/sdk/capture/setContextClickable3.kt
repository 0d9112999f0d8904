/*
 * Supplies the shared CaptureDependency on demand. The object is itself a no-argument function:
 * invoke asks ServiceLocator (imported as DependencyRegistry) for an instance and returns it, or
 * throws NotImplementedError with a message built by decodeString when none is found. Two private
 * decoders turn stored numeric tables into text: decodeString builds messages, and decodeBytes
 * builds method names. decodeString reaches helper methods through reflection, looking each one up
 * once and keeping it in ReflectionCache.methodCache. Four counters are rewritten with mod-128
 * arithmetic on every call, and the init block must fill the tables before any decoding runs.
 */
package io.unico.sdk.capture

import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import io.unico.sdk.capture.ServiceLocator as DependencyRegistry

/**
 * Implementing () -> CaptureDependency lets the object be passed wherever a provider lambda is
 * expected; all counters and tables live in this singleton, so every caller shares them.
 */
internal object setContextClickable3 : () -> CaptureDependency {
    /**
     * Source bytes for decodeBytes. Index 1 seeds every method-name lookup, and the decoder then
     * walks forward from a computed position.
     */
    private var byteTable: ByteArray? = null
    private var byteTableMarker: Int = 0
    /**
     * Mixed into every character by decodeString as the third long argument of the second
     * reflected helper.
     */
    private var decodeSeed: Long = 0L
    /**
     * Declared lateinit, so decodeString must not run before initCharTable in the init block has
     * assigned it.
     */
    private lateinit var charTable: CharArray

    // Branch counters; their parity selects the path taken.
    private var tableCounter: Int = 0
    private var outputCounter: Int = 0
    private var invokeCounter: Int = 0
    private var lookupCounter: Int = 0

    /**
     * Order matters: both tables are filled before the counters get their starting values. Trace:
     * check = 0 + 103 = 103, which is odd, so construction does not throw and lookupCounter
     * becomes 103.
     */
    init {
        initByteTable()
        tableCounter = 0
        outputCounter = 1
        invokeCounter = 0
        lookupCounter = 1
        initCharTable()
        val check = invokeCounter + 103
        lookupCounter = check % 128
        if (check % 2 == 0) {
            throw NullPointerException()
        }
    }

    // Decodes an obfuscated string from the character table into result[0].
    private fun decodeString(key: Char, offset: Int, length: Int, result: Array<Any?>) {
        // Nothing in this function increments holder.index. Each loop pass relies on the third
        // reflected call, which receives the holder, to move the index forward.
        val holder = IndexHolder()
        // The first pass fills one long per output character, and the second pass narrows each
        // long to a char.
        val values = LongArray(length)
        holder.index = 0
        while (holder.index < length) {
            val index = holder.index
            // outputCounter does not change inside this loop, so every pass of one call takes the
            // same branch. On the first call outputCounter is 1, giving 8, which is even, so the
            // else branch runs.
            val branch = outputCounter + 7
            tableCounter = branch % 128
            if (branch % 2 != 0) {
                val tableChar = charTable[offset / index]
                val mixed = try {
                    // Every reflected call here follows the same pattern. It checks the cache
                    // under a fixed int key; if the key is absent, it loads the class from
                    // computed arguments, resolves the method name and stores the Method. Both
                    // branches share each key, so whichever branch runs first fills the cache for
                    // the other.
                    val cache = ReflectionCache.methodCache
                    var method = cache[-1954120275]
                    if (method == null) {
                        val classIndex = 411 - TextUtils.lastIndexOf("", '0', 0)
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        // The three loadClass arguments come from platform queries on fixed inputs
                        // rather than from literals.
                        val typeClass = ReflectionCache.loadClass(
                            classIndex,
                            (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1).toChar(),
                            44 - TextUtils.getOffsetAfter("", 0)
                        ) as Class<*>
                        val first = (byteTable!![1] + 1).toByte()
                        val second = first
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(first, second.toShort(), second.toShort(), name)
                        // The method is looked up with a single int parameter and invoked with a
                        // null receiver, which works only for a static method.
                        method = typeClass.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache[-1954120275] = method
                    }
                    (method as Method).invoke(null, tableChar.code) as Long
                } catch (e: Throwable) {
                    // Method.invoke wraps anything the target throws in InvocationTargetException.
                    // Rethrowing the cause passes the helper's own exception to the caller.
                    throw e.cause ?: e
                }
                val mixedValue = try {
                    val cache = ReflectionCache.methodCache
                    var method = cache[472202916]
                    if (method == null) {
                        val classIndex = (android.os.Process.getThreadPriority(0) + 20 shr 6) + 186
                        val classTag = View.MeasureSpec.getSize(0).toChar()
                        val cpuTime = android.os.Process.getElapsedCpuTime()
                        val typeClass = ReflectionCache.loadClass(
                            classIndex,
                            classTag,
                            39 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1)
                        ) as Class<*>
                        val longType = Long::class.javaPrimitiveType
                        method = typeClass.getMethod("", longType, longType, longType, Int::class.javaPrimitiveType)
                        cache[472202916] = method
                    }
                    (method as Method).invoke(null, mixed, holder.index.toLong(), decodeSeed, key.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The value is stored at the index read before the helper call, so advancing
                // holder.index afterwards does not shift where it lands.
                values[index] = mixedValue
                try {
                    val cache = ReflectionCache.methodCache
                    var method = cache[-1691766329]
                    if (method == null) {
                        val classIndex = (ViewConfiguration.getLongPressTimeout() shr 16) + 1425
                        val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                        val cpuTime = android.os.Process.getElapsedCpuTime()
                        val typeClass = ReflectionCache.loadClass(
                            classIndex,
                            ((if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 41065).toChar(),
                            (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1) + 53
                        ) as Class<*>
                        val first = (-byteTable!![1]).toByte()
                        val second = (first - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(first, second.toShort(), second.toShort(), name)
                        // Resolved with two Object parameters; the same holder is passed as both
                        // arguments.
                        method = typeClass.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[-1691766329] = method
                    }
                    (method as Method).invoke(null, holder, holder)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            } else {
                val tableChar = charTable[offset + index]
                val mixed = try {
                    val cache = ReflectionCache.methodCache
                    var method = cache[-1954120275]
                    if (method == null) {
                        val classIndex = 460 - AndroidCharacter.getMirror('0').code
                        val classTag = TextUtils.getOffsetAfter("", 0).toChar()
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val typeClass = ReflectionCache.loadClass(
                            classIndex,
                            classTag,
                            45 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)
                        ) as Class<*>
                        val first = (byteTable!![1] + 1).toByte()
                        val second = first
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(first, second.toShort(), second.toShort(), name)
                        method = typeClass.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache[-1954120275] = method
                    }
                    (method as Method).invoke(null, tableChar.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val mixedValue = try {
                    val cache = ReflectionCache.methodCache
                    var method = cache[472202916]
                    if (method == null) {
                        val typeClass = ReflectionCache.loadClass(
                            TextUtils.indexOf("", '0') + 187,
                            View.resolveSize(0, 0).toChar(),
                            (ViewConfiguration.getTouchSlop() shr 8) + 38
                        ) as Class<*>
                        val longType = Long::class.javaPrimitiveType
                        method = typeClass.getMethod("", longType, longType, longType, Int::class.javaPrimitiveType)
                        cache[472202916] = method
                    }
                    (method as Method).invoke(null, mixed, holder.index.toLong(), decodeSeed, key.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                values[index] = mixedValue
                try {
                    val cache = ReflectionCache.methodCache
                    var method = cache[-1691766329]
                    if (method == null) {
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val typeClass = ReflectionCache.loadClass(
                            1425 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1),
                            ((ViewConfiguration.getJumpTapTimeout() shr 16) + 41065).toChar(),
                            ExpandableListView.getPackedPositionGroup(0L) + 54
                        ) as Class<*>
                        val first = (-byteTable!![1]).toByte()
                        val second = (first - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(first, second.toShort(), second.toShort(), name)
                        method = typeClass.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[-1691766329] = method
                    }
                    (method as Method).invoke(null, holder, holder)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        val chars = CharArray(length)
        holder.index = 0
        // tableCounter is even whenever the else branch ran, so both this assignment and the one
        // in the loop leave outputCounter odd. For example, 8 gives 119 here and 47 below.
        // outputCounter + 7 therefore stays even, and later calls keep taking the else branch.
        outputCounter = (tableCounter + 111) % 128
        while (holder.index < length) {
            val index = holder.index
            outputCounter = (tableCounter + 39) % 128
            // Keeps only the low 16 bits of each mixed value, via toInt and then toChar.
            chars[index] = values[index].toInt().toChar()
            try {
                val cache = ReflectionCache.methodCache
                var method = cache[-1691766329]
                if (method == null) {
                    val typeClass = ReflectionCache.loadClass(
                        1425 - TextUtils.indexOf("", ""),
                        (MotionEvent.axisFromString("") + 41066).toChar(),
                        54 - TextUtils.indexOf("", "", 0, 0)
                    ) as Class<*>
                    val first = (-byteTable!![1]).toByte()
                    val second = (first - 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(first, second.toShort(), second.toShort(), name)
                    method = typeClass.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache[-1691766329] = method
                }
                (method as Method).invoke(null, holder, holder)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // The output length equals the length argument; a length of zero skips both loops and
        // yields an empty string.
        result[0] = String(chars)
    }

    /**
     * Called from init after initByteTable. It assigns the lateinit charTable and the seed
     * together, so decodeString sees both.
     */
    fun initCharTable() {
        charTable = CharArray(0)
        decodeSeed = 7345989689892716060L
    }

    /**
     * Counter trace on success: invokeCounter starts at 0, so getCaptureDependency sets
     * lookupCounter to 31 and check becomes 104. An even invokeCounter always yields an even
     * check, which keeps invokeCounter even. A resolved dependency is therefore returned without
     * the NullPointerException.
     */
    override fun invoke(): CaptureDependency {
        lookupCounter = (invokeCounter + 43) % 128
        val dependency = getCaptureDependency()
        val check = lookupCounter + 73
        invokeCounter = check % 128
        // This check is reached only when getCaptureDependency returned; a missing dependency has
        // already thrown NotImplementedError.
        if (check % 2 != 0) {
            throw NullPointerException()
        }
        return dependency
    }

    fun getCaptureDependency(): CaptureDependency {
        // Any non-null result is returned cast to CaptureDependency; only null falls through to
        // the error path.
        val dependency = DependencyRegistry.resolve(CaptureDependency::class)
        if (dependency != null) {
            val start = invokeCounter
            lookupCounter = (start + 107) % 128
            // The previous assignment is overwritten at once, so only start + 31 reaches the
            // parity check in invoke.
            lookupCounter = (start + 31) % 128
            return dependency as CaptureDependency
        }
        val simpleName = CaptureDependency::class.simpleName
        val key = (48 - AndroidCharacter.getMirror('0').code).toChar()
        val offset = TextUtils.indexOf("", "") + 107
        val length = View.getDefaultSize(0, 0) + 28
        val message = arrayOfNulls<Any>(1)
        decodeString(key, offset, length, message)
        // The message is the interface's simple name followed by the decoded text.
        // NotImplementedError is a Kotlin Error subtype, so catch (e: Exception) blocks do not
        // intercept it.
        throw NotImplementedError(simpleName + (message[0] as String).intern())
    }

    // Decodes a method name from the byte table into result[0].
    private fun decodeBytes(seed: Byte, start: Short, count: Short, result: Array<Any?>) {
        // Output is three bytes per unit of count plus one. For example, count 2 gives size 7 and
        // last 6, so the loop writes indices 0 through 6 and reads six table bytes.
        val size = count * 3 + 1
        // The first output byte comes straight from the seed. Each later byte is the previous
        // value minus the next table byte, truncated when stored.
        var value = seed * 3 + 99
        val table = byteTable
        // Reading starts at 4 - 2 * start; for example, start 1 begins at index 2 and advances one
        // byte per output byte.
        var position = 4 - start * 2
        val bytes = ByteArray(size)
        val last = size - 1
        var index: Int
        if (table == null) {
            value = -position + last
            position++
            index = 0
        } else {
            index = 0
        }
        // The loop exits only through the index == last check, after exactly size bytes have been
        // written.
        while (true) {
            bytes[index] = value.toByte()
            val nextIndex = index + 1
            if (index == last) {
                // The String(byte[], int hibyte) constructor with hibyte 0 maps each byte to a
                // char with a zero high byte, so values run from 0 to 255 with no charset
                // decoding.
                result[0] = java.lang.String(bytes, 0).toString()
                return
            }
            val next = table!![position]
            position++
            index = nextIndex
            value = -next + value
        }
    }

    /**
     * Runs first in init, so byteTable is assigned before anything reads its index 1.
     */
    fun initByteTable() {
        byteTable = ByteArray(0)
        byteTableMarker = 133
    }
}

/*
 * Holds a process-wide object that finds the registered ConfigService and rebuilds strings at run
 * time from stored tables. On first access, the init block fills the name key first and then the
 * alphabet and mode flags, because decodeName and decrypt read them. decrypt maps each element of
 * a coded input through the alphabet table and subtracts a key obtained from a reflectively loaded
 * method. decodeName builds the member names used for those lookups. Resolved Method objects are
 * kept in ReflectionCache.methods under fixed int keys, so each is looked up once.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import java.lang.reflect.Method

public object AcessoBioConfig {

    /**
     * Byte table read by decodeName; it is set by initNameKey, which init calls before anything
     * else.
     */
    private var nameKey: ByteArray? = null
    private var nameKeyBase = 0
    /**
     * decodeFromBytes and decodeFromChars choose decrypt's input: the byte path is tried first,
     * then the char path, and the int codes are used only when both flags are false.
     */
    private var decodeFromBytes = false
    private var alphabet: CharArray? = null
    private var alphabetKey = 0
    private var decodeFromChars = false
    private var decryptCounter = 0
    private var decryptCheck = 0
    /**
     * flowCheck starts at 1 and is only ever set to (even value + 101) % 128, which stays odd, so
     * the parity tests in init and getConfigService take the same branch every time.
     */
    private var flowCounter = 0
    private var flowCheck = 0

    init {
        initNameKey()
        decryptCounter = 0
        decryptCheck = 1
        flowCounter = 0
        flowCheck = 1
        initDecoder()
        // With flowCheck at 1, i is 62, so flowCounter becomes 62 and the even result skips the
        // throw.
        val i = flowCheck + 61
        flowCounter = i % 128
        if (i % 2 != 0) {
            throw NullPointerException()
        }
    }

    // Decodes an encrypted string through the alphabet table; the result is stored in out[0].
    private fun decrypt(codes: IntArray?, chars: String?, shift: Int, bytes: String?, out: Array<Any?>) {
        val i1 = decryptCounter + 107
        decryptCheck = i1 % 128
        val byteInput = bytes?.toByteArray(Charsets.ISO_8859_1)
        val charInput = chars?.toCharArray()
        val state = DecryptState()
        // When the alphabet exists, each entry first goes through a cached static method that
        // takes one int, and the results replace table for the lookups below; the stored alphabet
        // field is not reassigned.
        var table = alphabet
        if (table != null) {
            val i3 = decryptCheck + 99
            decryptCounter = i3 % 128
            val decoded = CharArray(table.size)
            for (index in table.indices) {
                val i6 = decryptCheck + 107
                decryptCounter = i6 % 128
                val value: Char
                try {
                    val methods = ReflectionCache.methods
                    // Each method is resolved once and cached under a fixed int key, so later
                    // calls skip the class loading and name building.
                    var method = methods[568246513]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            TextUtils.indexOf("", '0') + 2319,
                            (android.os.Process.myTid() shr 22).toChar(),
                            45 - TextUtils.getCapsMode("", 0, 0)
                        ) as Class<*>
                        val key = nameKey!![0]
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(key, key, key.toShort(), nameOut)
                        method = type.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                        methods[568246513] = method
                    }
                    value = (method as Method).invoke(null, table[index].code) as Char
                } catch (e: Throwable) {
                    // Method.invoke wraps exceptions thrown by the target in
                    // InvocationTargetException, so rethrowing the cause gives the caller the
                    // original exception; other failures have no cause and are rethrown as they
                    // are.
                    throw e.cause ?: e
                }
                decoded[index] = value
            }
            table = decoded
        }

        val key = alphabetKey
        val shiftKey: Int
        try {
            val methods = ReflectionCache.methods
            var method = methods[-851749484]
            if (method == null) {
                val first = (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 1425
                val second = (Color.green(0) + 41065).toChar()
                val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                val type = ReflectionCache.loadClass(
                    first,
                    second,
                    java.lang.Long.signum(zoomControlsTimeout) + 53
                ) as Class<*>
                val nameByte = nameKey!![0]
                val nameOut = arrayOfNulls<Any>(1)
                decodeName(nameByte, nameByte, (nameByte + 1).toByte().toShort(), nameOut)
                method = type.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                methods[-851749484] = method
            }
            // alphabetKey goes through another cached int-to-int static method, and the result is
            // subtracted from every looked-up char in all three paths.
            shiftKey = (method as Method).invoke(null, key) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        // Byte path: elements are read from the end, since index 0 reads input[length-1-0]; for
        // three bytes the order is input[2], input[1], input[0]. Each byte plus shift indexes
        // table, and the byte value is signed.
        if (decodeFromBytes) {
            val input = byteInput!!
            state.length = input.size
            val decoded = CharArray(state.length)
            state.index = 0
            while (true) {
                val index = state.index
                var length = state.length
                // This loop never advances state.index itself; it ends only once the reflectively
                // invoked method, which gets state as both arguments, has moved state.index to
                // state.length.
                if (index >= length) {
                    out[0] = String(decoded)
                    return
                }
                length--
                decoded[index] = (table!![input[length - index] + shift].code - shiftKey).toChar()
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    val methods = ReflectionCache.methods
                    var method = methods[1434593025]
                    if (method == null) {
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        method = (ReflectionCache.loadClass(
                            java.lang.Long.signum(zoomControlsTimeout) + 104,
                            (TextUtils.indexOf("", '0') + 35618).toChar(),
                            TextUtils.getOffsetAfter("", 0) + 37
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        methods[1434593025] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        // Char path works like the byte path, except that shift is subtracted from the char code
        // instead of added.
        if (decodeFromChars) {
            val input = charInput!!
            state.length = input.size
            val decoded = CharArray(state.length)
            state.index = 0
            val i3 = decryptCheck + 123
            decryptCounter = i3 % 128
            while (true) {
                val index = state.index
                var length = state.length
                if (index >= length) {
                    out[0] = String(decoded)
                    return
                }
                length--
                decoded[index] = (table!![input[length - index].code - shift].code - shiftKey).toChar()
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    val methods = ReflectionCache.methods
                    var method = methods[1434593025]
                    if (method == null) {
                        method = (ReflectionCache.loadClass(
                            104 - KeyEvent.getModifierMetaStateMask().toByte(),
                            (TextUtils.lastIndexOf("", '0', 0, 0) + 35618).toChar(),
                            TextUtils.getOffsetBefore("", 0) + 37
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        methods[1434593025] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        // Int codes path runs only when both flags are false and advances state.index directly, so
        // it needs no reflective call; codes must be non-null here.
        val input = codes!!
        state.length = input.size
        val decoded = CharArray(state.length)
        state.index = 0
        val i3 = decryptCheck + 25
        decryptCounter = i3 % 128
        while (true) {
            var index = state.index
            var length = state.length
            if (index >= length) {
                break
            }
            length--
            decoded[index] = (table!![input[length - index] - shift].code - shiftKey).toChar()
            index++
            state.index = index
        }
        out[0] = String(decoded)
    }

    @JvmStatic
    public fun getConfigService(): ConfigService {
        // Because flowCheck is always odd on entry, i is even and this branch is the one taken; i3
        // is then odd, so a found service is returned.
        val i = flowCheck + 123
        flowCounter = i % 128
        if (i % 2 == 0) {
            val service = ServiceLocator.get(ConfigService::class)
            if (service != null) {
                val i3 = flowCounter + 101
                flowCheck = i3 % 128
                if (i3 % 2 != 0) {
                    return service as ConfigService
                }
                throw NullPointerException()
            }
            // When no service is registered, the error message is the class simple name followed
            // by the interned output of decrypt on the byte input, so a missing registration fails
            // at this call instead of returning null.
            val simpleName = ConfigService::class.simpleName
            val shift = 127 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
            val out = arrayOfNulls<Any>(1)
            decrypt(null, null, shift, "", out)
            val message = simpleName + (out[0] as String).intern()
            throw NotImplementedError(message)
        }
        ServiceLocator.get(ConfigService::class)
        throw NullPointerException()
    }

    @JvmStatic
    public fun initDecoder() {
        // Sets the table and flags that decrypt reads; with both flags true, decrypt always takes
        // the byte path while this state holds.
        alphabet = charArrayOf()
        alphabetKey = -765445037
        decodeFromChars = true
        decodeFromBytes = true
    }

    // Builds a reflective member name from the name key bytes; the result is stored in out[0].
    private fun decodeName(first: Byte, second: Byte, third: Short, out: Array<Any?>) {
        // value starts at 116 - third*4, and each later byte is the previous one minus
        // key[position], with position starting at 5 - first*3 and moving forward by one. The
        // output has second*2+1 bytes, decoded as ISO-8859-1 so each byte maps to one char.
        // Example: first=1, second=1, third=1 gives three bytes: 112, then 112 - key[2], then that
        // minus key[3].
        var value = 116 - third * 4
        val key = nameKey
        val size = second * 2 + 1
        var position = 5 - first * 3
        val result = ByteArray(size)
        var count = -1
        val last = size - 1
        if (key == null) {
            value = position + -last
            position++
        }
        while (true) {
            count++
            result[count] = value.toByte()
            // The loop stops after writing the last byte, so key is read size-1 times.
            if (count == last) {
                out[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            val next = key!![position]
            position++
            value += -next
        }
    }

    @JvmStatic
    public fun initNameKey() {
        // Must run before any decodeName call; init calls it first for that reason.
        nameKey = byteArrayOf()
        nameKeyBase = 165
    }
}

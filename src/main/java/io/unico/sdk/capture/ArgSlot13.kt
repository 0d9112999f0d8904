/*
 * Supplies a CaptureRepository on demand: invoke runs createRepository, which wraps the
 * CaptureDataSource found by ServiceLocator in a CaptureRepositoryImpl. If no data source is
 * found, it throws NotImplementedError whose message is the source's simple name plus text
 * produced by decrypt. decrypt walks the encrypted characters one at a time, with an ErrorBio as a
 * cursor shared with three methods looked up by reflection and cached in
 * CipherRuntime.methodCache. decodeName builds those method names from stringBytes, so the init
 * block sets the table before the keys and before any member can run.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.os.Process
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache as CipherRuntime

/**
 * Implementing Function0 lets this object be passed wherever a no-argument factory is expected,
 * with invoke as the factory call.
 */
internal object ArgSlot13 : Function0<Any?> {
    /**
     * decrypt XORs this mask with cipherLong, sessionValue and cipherChar at the point of use, so
     * each effective key is the stored field XOR this mask.
     */
    private const val KEY_MASK = -0x5511E9ECEE1FB798L

    private var stringBytes: ByteArray? = null
    /**
     * decrypt passes the low two bits to decodeName as the base for the first lookup: 29 and 3
     * gives 1, and the offset becomes 0.
     */
    private var stringSeed: Int = 0
    private var cipherLong: Long = 0L
    private var sessionValue: Int = 0
    private var cipherChar: Char = '\u0000'
    /**
     * Each of these pairs moves forward modulo 128 as methods run, so non-negative inputs give
     * values in 0..127.
     */
    private var tokenIndex: Int = 0
    private var tokenStep: Int = 1
    private var callCounter: Int = 0
    private var callParity: Int = 1

    init {
        stringSeed = 0
        initStringTable()
        tokenIndex = 0
        tokenStep = 1
        callCounter = 0
        callParity = 1
        initKeys()
        // With callCounter at 0, callParity becomes 71.
        val step = callCounter + 71
        callParity = step % 128
    }

    fun initKeys() {
        cipherLong = -6129937771644565400L
        sessionValue = 299911272
        cipherChar = '\uB5DF'
    }

    // Decodes an encrypted string with the help of reflectively resolved cipher steps.
    private fun decrypt(dataSource: String?, shift: Int, encrypted: String?, seed: Char, keySource: String?, out: Array<Any?>) {
        val step = tokenIndex + 11
        tokenStep = step % 128
        val keyChars = keySource?.toCharArray()
        val encryptedChars = encrypted?.toCharArray()
        val dataChars: CharArray?
        if (dataSource != null) {
            // The parity of tokenStep + 7 selects the branch, and only an even sum reaches the
            // copy below.
            val next = tokenStep + 7
            tokenIndex = next % 128
            if (next % 2 != 0) {
                dataSource.toCharArray()
                throw NullPointerException()
            }
            dataChars = dataSource.toCharArray()
        } else {
            dataChars = null
        }
        // bio.index gives this loop its position, and bio.current supplies the character written
        // into key.
        val bio = ErrorBio()
        // These working copies are changed below at key[0], data[2], data[second] and key[second].
        val key = keyChars!!.copyOf()
        val data = dataChars!!.copyOf()
        // The seed is XORed into the first key character and the shift is added to the third data
        // character, so data needs at least three characters and key at least one.
        key[0] = (key[0].code xor seed.code).toChar()
        data[2] = (data[2].code + shift).toChar()
        // The result is as long as the encrypted text.
        val result = CharArray(encryptedChars!!.size)
        bio.index = 0
        while (bio.index < encryptedChars.size) {
            val cache: MutableMap<Any?, Any?>
            val first: Int
            val second: Int
            try {
                val args = arrayOf<Any?>(bio)
                cache = CipherRuntime.methodCache
                // The cache lookup comes before loadClass, so each method is resolved once per
                // cache key and then reused across iterations and calls.
                var method = cache[1654971293]
                if (method == null) {
                    val packed = ExpandableListView.getPackedPositionForGroup(0)
                    val owner = CipherRuntime.loadClass(
                        (if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 1093,
                        (ImageFormat.getBitsPerPixel(0) + 13108).toChar(),
                        100 - TextUtils.lastIndexOf("", '0', 0, 0)
                    ) as Class<*>
                    // With stringSeed 29, base is 1 and offset is 0, so decodeName gets a count of
                    // 0.
                    val base = (stringSeed and 3).toByte()
                    val offset = (base - 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeName(base, offset.toShort(), offset.toInt(), name)
                    method = owner.getMethod(name[0] as String, Any::class.java)
                    cache[1654971293] = method
                }
                // first indexes data, and second indexes both key and data below.
                first = (method as Method).invoke(null, *args) as Int
                val args2 = arrayOf<Any?>(bio)
                var method2 = cache[1611408395]
                if (method2 == null) {
                    method2 = (CipherRuntime.loadClass(
                        KeyEvent.getDeadChar(0, 0) + 105,
                        (35616 - TextUtils.lastIndexOf("", '0', 0)).toChar(),
                        KeyEvent.normalizeMetaState(0) + 37
                    ) as Class<*>).getMethod("", Any::class.java)
                    cache[1611408395] = method2
                }
                second = (method2 as Method).invoke(null, *args2) as Int
            } catch (e: Throwable) {
                // Reflection wraps a thrown exception in InvocationTargetException, so rethrowing
                // the cause passes the original exception to the caller.
                throw e.cause ?: e
            }
            // key[bio.index % 4] cycles through the first four key characters, so key needs four
            // characters once the text reaches four.
            val keyProduct = key[bio.index % 4].code * 32718
            val picked = data[first]
            try {
                val args = arrayOf<Any?>(bio, keyProduct, picked.code)
                var method = cache[-1984982868]
                if (method == null) {
                    val owner = CipherRuntime.loadClass(
                        1572 - Color.blue(0),
                        (48 - AndroidCharacter.getMirror('0').code).toChar(),
                        50 - (Process.myPid() shr 22)
                    ) as Class<*>
                    val base = 0.toByte()
                    val offset = base
                    val name = arrayOfNulls<Any>(1)
                    decodeName(base, offset.toShort(), offset.toInt(), name)
                    method = owner.getMethod(
                        name[0] as String,
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    cache[-1984982868] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val swapProduct = key[second].code * 32718
            val chosen = data[first]
            val replacement: Char
            try {
                val args = arrayOf<Any?>(swapProduct, chosen.code)
                var method = cache[-926706974]
                if (method == null) {
                    val owner = CipherRuntime.loadClass(
                        (ViewConfiguration.getTapTimeout() shr 16) + 412,
                        View.combineMeasuredStates(0, 0).toChar(),
                        43 - TextUtils.indexOf("", '0')
                    ) as Class<*>
                    val base = 2.toByte()
                    val offset = (base - 2).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeName(base, offset.toShort(), offset.toInt(), name)
                    method = owner.getMethod(
                        name[0] as String,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    cache[-926706974] = method
                }
                replacement = (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Writing into data and key here changes what later iterations pick, so these writes
            // must come after the lookups that use first and second.
            data[second] = replacement
            val keyChar = bio.current
            key[second] = keyChar
            val pos = bio.index
            // The key character and the encrypted character are XORed with the unmasked
            // cipherLong.
            val mixed = keyChar.code.toLong() xor encryptedChars[pos].code.toLong() xor (cipherLong xor KEY_MASK)
            // The unmasked session value and cipher character are folded in, and the final toChar
            // keeps the low 16 bits.
            result[pos] = ((sessionValue.toLong() xor KEY_MASK).toInt().toLong() xor mixed xor
                    (cipherChar.code.toLong() xor KEY_MASK).toInt().toChar().code.toLong()).toInt().toChar()
            // Advancing bio.index here means the reflected methods see the next position on the
            // following pass.
            bio.index = pos + 1
        }
        // out serves as an out-parameter, and its first slot receives the decoded text.
        out[0] = String(result)
    }

    override fun invoke(): Any? {
        val step = callCounter + 121
        callParity = step % 128
        val repository = createRepository()
        val next = callCounter + 41
        callParity = next % 128
        // With callCounter at 0, next is 41, which is odd, so the repository is returned.
        if (next % 2 != 0) {
            return repository
        }
        throw NullPointerException()
    }

    fun createRepository(): CaptureRepository {
        // A non-null lookup is cast and wrapped, so the registered data source backs the
        // repository.
        val found = ServiceLocator.resolve(CaptureDataSource::class)
        if (found != null) {
            return CaptureRepositoryImpl(found as CaptureDataSource)
        }
        val simpleName = CaptureDataSource::class.simpleName
        val complexToFloat = TypedValue.complexToFloat(0)
        // The sign of complexToFloat(0), as -1, 0 or 1, becomes decrypt's shift.
        val sign = if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1
        val marker = (59124 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).toChar()
        val decoded = arrayOfNulls<Any>(1)
        decrypt("\u0000\u0000\u0000\u0000", sign, "", marker, "", decoded)
        // intern returns the canonical String instance for the decoded text.
        throw NotImplementedError(simpleName + (decoded[0] as String).intern())
    }

    // Builds a short method name from the string table; each byte becomes one character.
    private fun decodeName(base: Byte, offset: Short, count: Int, out: Array<Any?>) {
        // The first byte is 111 - base, and each later byte subtracts the next table byte from the
        // running value.
        var value = 111 - base
        val table = stringBytes
        // count 0 gives one byte, and each decrement of count adds three; all three callers pass
        // 0, so the table is never indexed.
        val size = 1 - count * 3
        var cursor = offset * 2 + 4
        val bytes = ByteArray(size)
        val last = size - 1
        var pos = 0
        // When the table is null, the start value is lowered by the cursor, 4 for offset 0.
        if (table == null) {
            value += -cursor
            cursor++
        }
        while (true) {
            bytes[pos] = value.toByte()
            if (pos == last) {
                // ISO_8859_1 maps each byte to exactly one character in 0..255.
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            pos++
            val delta = table!![cursor]
            cursor++
            value += -delta
        }
    }

    fun initStringTable() {
        // An empty table is enough for the one-byte names requested here, because decodeName
        // returns before reading it.
        stringBytes = byteArrayOf()
        stringSeed = 29
    }
}

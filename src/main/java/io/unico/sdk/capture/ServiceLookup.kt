/*
 * Supplies the Repository through a lazy delegate: invoke returns the instance registered with
 * ServiceLocator, and otherwise builds a message and throws NotImplementedError. The message text
 * comes from decrypt, which walks its data string one char at a time. On each pass it calls static
 * helper methods found through ReflectionCache, caches them in methodCache under fixed keys, and
 * passes them a shared ErrorBio state object. decodeName builds some of those method names from
 * nameTable. The key fields enter every output char, so they must be set before decrypt runs.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.Process
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache as ClassRegistry

internal object ServiceLookup : () -> Repository {
    private val nameTable: ByteArray? = byteArrayOf()
    private var longKey: Long = 0
    private var intKey: Int = 0
    private var charKey: Char = '\u0000'

    /**
     * Runs when the object is first accessed, so the key fields hold their values before invoke
     * can reach decrypt.
     */
    init {
        initKeys()
    }

    fun initKeys() {
        longKey = -6129937771644565400L
        intKey = -1933912152
        charKey = '\u4868'
    }

    /**
     * The lazy delegate in RepositoryClient calls this on the first read of repository; if it
     * throws, the lazy value stays unset and the next read calls invoke again.
     */
    override fun invoke(): Repository {
        val instance = ServiceLocator.resolve(Repository::class)
        if (instance != null) {
            return instance as Repository
        }
        val simpleName = Repository::class.simpleName
        // One-slot array used as an out parameter; decrypt stores the built String in slot 0.
        val message = arrayOfNulls<Any>(1)
        decrypt(
            "\u0000\u0000\u0000\u0000",
            Process.myTid() shr 22,
            "",
            (59835 - TextUtils.lastIndexOf("", '0', 0)).toChar(),
            "",
            message
        )
        // intern() returns the pooled copy of the built message before it is appended to the
        // class's simple name.
        throw NotImplementedError(simpleName + (message[0] as String).intern())
    }

    // Decodes an encoded string literal into out[0], using helper methods looked up by reflection.
    private fun decrypt(key: String?, shift: Int, data: String?, mask: Char, seed: String?, out: Array<Any?>) {
        // The !! calls below make a null key, data or seed throw NullPointerException.
        val seedChars = seed?.toCharArray()
        val dataChars = data?.toCharArray()
        val keyChars = key?.toCharArray()
        val state = ErrorBio()
        val seedLength = seedChars!!.size
        // The loop overwrites entries in seedCopy and keyCopy, so it works on copies of the seed
        // and key chars.
        val seedCopy = CharArray(seedLength)
        val keyLength = keyChars!!.size
        val keyCopy = CharArray(keyLength)
        System.arraycopy(seedChars, 0, seedCopy, 0, seedLength)
        System.arraycopy(keyChars, 0, keyCopy, 0, keyLength)
        // The first seed char is XORed with mask and the third key char is raised by shift; seed
        // needs at least one char and key at least three, or these lines throw
        // ArrayIndexOutOfBoundsException.
        seedCopy[0] = (seedCopy[0].code xor mask.code).toChar()
        keyCopy[2] = (keyCopy[2].code + shift).toChar()
        val dataLength = dataChars!!.size
        val result = CharArray(dataLength)
        // Reinterprets the unsigned literal as a signed Long with the same 64 bits, for XOR with
        // each key field below.
        val xorMask = 0xAAEE161311E04868uL.toLong()
        // state is passed to every helper, and its index field is the loop counter.
        state.index = 0
        while (state.index < dataLength) {
            // Each helper Method is resolved only on a cache miss and then reused on later passes
            // and later calls.
            val methodCache = ClassRegistry.methodCache
            val first = try {
                var method = methodCache[1654971293]
                if (method == null) {
                    val type = ClassRegistry.classFor(
                        1093 - (Process.myPid() shr 22),
                        (13107 - TextUtils.indexOf("", "")).toChar(),
                        101 - View.MeasureSpec.getMode(0)
                    ) as Class<*>
                    val start: Byte = 0
                    val offset = (start + 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeName(start, offset.toShort(), (-offset).toByte().toInt(), name)
                    // The helper is invoked with a null receiver, so it must be static; it takes
                    // one Object argument, and its Int result indexes keyCopy.
                    method = type.getMethod(name[0] as String, Any::class.java)
                    methodCache[1654971293] = method
                }
                (method as Method).invoke(null, state) as Int
            } catch (e: Throwable) {
                // Reflection wraps a helper's exception in InvocationTargetException; rethrowing
                // the cause surfaces the helper's own exception, or the wrapper itself when it has
                // no cause.
                throw e.cause ?: e
            }
            val second = try {
                var method = methodCache[1611408395]
                if (method == null) {
                    val mirror = AndroidCharacter.getMirror('0').code + 57
                    val marker = (TextUtils.indexOf("", "") + 35617).toChar()
                    val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                    method = (ClassRegistry.classFor(mirror, marker, packedPosition.compareTo(0L) + 38) as Class<*>)
                        .getMethod("", Any::class.java)
                    methodCache[1611408395] = method
                }
                (method as Method).invoke(null, state) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // state.index % 4 cycles through seed positions 0 to 3, so seedCopy needs at least
            // four chars; for example, index 6 reads seedCopy[2].
            val product = seedCopy[state.index % 4].code * 32718
            val keyEntry = keyCopy[first]
            // This helper takes state and two ints, and its return value is discarded; state.value
            // is read after it.
            try {
                var method = methodCache[-1984982868]
                if (method == null) {
                    val type = ClassRegistry.classFor(
                        1572 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                        (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar(),
                        (ViewConfiguration.getJumpTapTimeout() shr 16) + 50
                    ) as Class<*>
                    val start: Byte = 0
                    val offset = (start + 2).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeName(start, offset.toShort(), (offset - 3).toByte().toInt(), name)
                    method = type.getMethod(name[0] as String, Any::class.java, Integer.TYPE, Integer.TYPE)
                    methodCache[-1984982868] = method
                }
                (method as Method).invoke(null, state, product, keyEntry.code)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // second indexes both seedCopy and keyCopy here, so it must be in range for both
            // arrays.
            val mixed = seedCopy[second].code * 32718
            val keyEntryAgain = keyCopy[first]
            // The returned Char replaces keyCopy[second], so later passes read the updated key.
            val replacement = try {
                var method = methodCache[-926706974]
                if (method == null) {
                    val type = ClassRegistry.classFor(
                        412 - TextUtils.getOffsetBefore("", 0),
                        Color.argb(0, 0, 0, 0).toChar(),
                        44 - Gravity.getAbsoluteGravity(0, 0)
                    ) as Class<*>
                    val start: Byte = 0
                    val offset = start
                    val name = arrayOfNulls<Any>(1)
                    decodeName(start, offset.toShort(), (offset - 1).toByte().toInt(), name)
                    method = type.getMethod(name[0] as String, Integer.TYPE, Integer.TYPE)
                    methodCache[-926706974] = method
                }
                (method as Method).invoke(null, mixed, keyEntryAgain.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            keyCopy[second] = replacement
            // state.value is both the working char for this position and the new seed entry at
            // second, which feeds later products.
            val current = state.value
            seedCopy[second] = current
            val position = state.index
            // The output char is the working char XOR the data char at the same position XOR the
            // three key fields. Each key field is first XORed with xorMask, then narrowed to Int
            // (and charKey also to Char), and the low 16 bits of the total become the char.
            result[position] = (current.code.toLong() xor dataChars[position].code.toLong()
                    xor (longKey xor xorMask)
                    xor (intKey.toLong() xor xorMask).toInt().toLong()
                    xor (charKey.code.toLong() xor xorMask).toInt().toChar().code.toLong()).toInt().toChar()
            // Advancing index here is the only update this method makes to the loop counter.
            state.index = position + 1
        }
        // The result has the same length as data; empty data never enters the loop and yields an
        // empty string.
        out[0] = String(result)
    }

    // Builds a short method name from the name table into out[0].
    private fun decodeName(start: Byte, offset: Short, position: Int, out: Array<Any?>) {
        val table = nameTable
        // The name length is 1 - 3 * start, so a negative start gives a longer name; with start 0
        // the loop stores one byte and returns before it reads the table.
        val length = 1 - start * 3
        var index = position + 4
        var value = offset + 109
        val bytes = ByteArray(length)
        val last = length - 1
        var i: Int
        // When nameTable is null, the first byte is lowered by last; otherwise it starts at offset
        // + 109.
        if (table == null) {
            i = 0
            value = -last + value
        } else {
            i = 0
        }
        // Each pass stores the current value as a byte and then subtracts the next table entry.
        // index starts at position + 4 and is bumped before each read, so the first entry read is
        // table[position + 5].
        while (true) {
            bytes[i] = value.toByte()
            index++
            val next = i + 1
            if (i == last) {
                // ISO-8859-1 maps each byte to one char, so the name has exactly length chars.
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            // This throws NullPointerException if nameTable is null and the name is longer than
            // one byte.
            val b = table!![index]
            i = next
            value = -b + value
        }
    }
}

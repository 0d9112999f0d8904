/*
 * Keeps rule files in a private app directory. installRules unpacks a Base64 zip archive there
 * when its version is newer than the one readInstalledVersion finds, loadActionRules reads an
 * action's JSON rules from it, and loadConfigEntries reads a JSON map from a stored file or,
 * failing that, from an app asset read through a keyed decoding stream. File names, suffixes, JSON
 * keys, regex patterns and log texts are built at run time by the decode helpers, each of which
 * returns its string through a one-element out array. The directory lookup and the cipher stream
 * factory both go through dispatch, which picks its branch from its integer arguments. Shared
 * counters are stepped as calls go, and several methods choose a path by their parity.
 */
package io.unico.internal

import android.content.Context
import android.graphics.ImageFormat
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.Base64
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.GsonBuilder
import io.unico.liveness.sdk.core.OzLivenessSDK
import io.unico.liveness.sdk.core.model.OzAction
import io.unico.liveness.sdk.customization.ABFlags
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.lang.reflect.Method
import java.lang.reflect.Type
import java.util.zip.ZipInputStream
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.ByteMasker as KeyScrambler
import io.unico.internal.CipherBlockInputStream as BlockDecoder
import io.unico.internal.DecryptingInputStream as KeyedBlockDecoder
import io.unico.internal.NoMarkBufferedInputStream as DecodingInputStream
import io.unico.internal.RulesConfig as ActionRules
import io.unico.internal.StepConfig as RuleElement

// No file tells which rules file belongs to an action: this build names it after the action.
private val OzAction.rulesFileName: String
    get() = name

internal object RulesStorage {
    /**
     * Byte table walked by decodeName, set by initNameTable; decodeName reads it only when the
     * requested name is longer than one byte.
     */
    private var nameTable: ByteArray? = null
    /**
     * Masked with 0xe to give the first argument of the decodeName call in decodeTea;
     * initNameTable sets 227, and 227 and 14 is 2.
     */
    private var nameSeed = 0
    /**
     * Key handed with mixSeed to KeyScrambler.mask when createCipherStream prepares its key copy;
     * initStreamKeys sets it to the same value on both of its branches.
     */
    private var mixKey = 0L
    /**
     * Per-round key for the second half of each decodeTea round, passed as the fourth argument of
     * the reflected mixing method; roundKey1 has the same place in the first half.
     */
    private var roundKey3 = '\u0000'
    /**
     * Alphabet that decodeIndexed maps its input values through; its characters are passed through
     * a reflected method into a fresh array, and that copy is what gets indexed, so the field
     * itself never changes during decoding.
     */
    private var alphabetTable: CharArray? = null
    /**
     * When true, decodeIndexed decodes the bytes of its encoded argument and never looks at the
     * text or indices paths.
     */
    private var decodeFromBytes = false
    /**
     * Mode passed to the keyed block decoder in openKeyedStream; initStreamKeys sets 0 or 1.
     */
    private var streamMode = 0
    /**
     * Read only when decodeFromBytes is false: true makes decodeIndexed decode the characters of
     * text, false the indices array.
     */
    private var decodeFromChars = false
    /**
     * XORed with a Long constant and cut to 16 bits, then added to the low character shifted left
     * by 4 in the first half of each decodeTea round; roundKey2 is used the same way in the second
     * half.
     */
    private var roundKey0 = '\u0000'
    /**
     * Seed handed to a reflected method whose Int result is subtracted from every character
     * decodeIndexed outputs.
     */
    private var alphabetShift = 0
    /**
     * Masked with 0xf7 to give the offset for decoding the asset class name; initByteTable sets
     * 42, and 42 and 0xf7 is 34.
     */
    private var byteMask = 0
    /**
     * Byte table walked by decodeBytes; loadConfigEntries and loadActionRules also pick single
     * entries out of it as arguments to decodeBytes.
     */
    private var byteTable: ByteArray? = null
    private var roundKey1 = '\u0000'
    private var roundKey2 = '\u0000'
    /**
     * Byte seed for KeyScrambler.mask; initStreamKeys sets 23 or 115 depending on counter parity.
     */
    private var mixSeed: Byte = 0
    /**
     * Table handed unchanged to the keyed block decoder in openKeyedStream.
     */
    private var streamTable: ByteArray? = null
    /**
     * Its high and low 32-bit halves, each XORed with the caller's value, become the two Int keys
     * built in openKeyedStream.
     */
    private var streamKey = 0L
    /**
     * Round count for the keyed block decoder, 2 or 4, set together with streamMode by
     * initStreamKeys.
     */
    private var streamRounds = 0
    /**
     * cipherStateA and cipherStateB are counters the decode helpers update as (other + constant) %
     * 128, so both stay in 0..127; decodeTea and decodeIndexed branch on the parity of the new
     * value.
     */
    private var cipherStateA = 0
    private var cipherStateB = 0
    /**
     * flowStateA and flowStateB are the same kind of 0..127 counters for the file and public
     * methods; dispatch, installRules, loadActionRules, readInstalledVersion, createCipherStream,
     * deserializeRuleElement, hasAllRuleFiles and initStreamKeys each step one and pick a path by
     * its parity.
     */
    private var flowStateA = 0
    private var flowStateB = 0
    /**
     * The stored strings are fixed once in init: four are decoded and interned there, and the two
     * blank ones are assigned directly.
     */
    private val storedTag: String
    private val storedPattern: String
    private val storedName: String
    private val blankLabel: String
    private val blankSuffix: String
    private val storedFileName: String

    /**
     * Order matters here: the name table, byte table, alphabet, round keys and stream keys are
     * installed and the counters reset to 0 and 1 before any string is decoded, because every
     * decode helper reads those fields.
     */
    init {
        initNameTable()
        cipherStateA = 0
        cipherStateB = 1
        flowStateA = 0
        flowStateB = 1
        initByteTable()
        initCharKeys()
        initStreamKeys()
        val tagOut = arrayOfNulls<Any>(1)
        // The offset is 127 plus the scroll bar size shifted right by 8; any size below 256 adds
        // 0.
        decodeIndexed(null, (ViewConfiguration.getScrollBarSize() shr 8) + 127, null, "", tagOut)
        storedTag = (tagOut[0] as String).intern()
        val patternOut = arrayOfNulls<Any>(1)
        decodeTea("", 33 - (ViewConfiguration.getTapTimeout() shr 16), patternOut)
        storedPattern = (patternOut[0] as String).intern()
        val keyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
        val nameOut = arrayOfNulls<Any>(1)
        decodeTea("", 13 - (if (keyTimeout < 0L) -1 else if (keyTimeout == 0L) 0 else 1), nameOut)
        storedName = (nameOut[0] as String).intern()
        blankLabel = ""
        blankSuffix = ""
        val fileNameOut = arrayOfNulls<Any>(1)
        decodeTea("", ExpandableListView.getPackedPositionType(0L) + 12, fileNameOut)
        storedFileName = (fileNameOut[0] as String).intern()
        // initStreamKeys left flowStateB at 107, so flowStateA ends init at 108.
        val step = flowStateB + 1
        flowStateA = step % 128
    }

    // Unpacks every accepted archive entry into the rules directory.
    private fun unpackArchive(context: Context, archive: ByteArray) {
        // Entries are pulled lazily with nextEntry until it returns null, and ZipEntryFilter drops
        // every entry whose name does not start with its prefix before any file is opened.
        val stream = ZipInputStream(ByteArrayInputStream(archive))
        stream.use {
            val iterator = generateSequence { stream.nextEntry }.filter(ZipEntryFilter).iterator()
            while (iterator.hasNext()) {
                val entry = iterator.next()
                val dir = rulesDir(context)
                val name = entry.name
                val prefixOffset = android.os.Process.getGidForName("") + 128
                val out = arrayOfNulls<Any>(1)
                decodeIndexed(null, prefixOffset, null, "", out)
                // The entry name is cut after the first occurrence of a decoded prefix, so an
                // entry named with that prefix followed by a.json is written as a.json; if the
                // prefix is absent, substringAfter returns the whole name unchanged.
                val fileName = name.substringAfter((out[0] as String).intern())
                val file = File(dir, fileName)
                // Entries whose canonical path leaves the rules directory, such as names
                // containing ../, are skipped without writing; files already present under the
                // same name are overwritten.
                if (isInsideDir(dir, file)) {
                    // readBytes on a ZipInputStream stops at the end of the current entry, so each
                    // file receives exactly that entry's bytes.
                    FileOutputStream(file).use { it.write(stream.readBytes()) }
                }
                val step = flowStateA + 113
                flowStateB = step % 128
            }
        }
        val step = flowStateB + 35
        flowStateA = step % 128
    }

    // Builds a string from the byte table and stores it in out[0].
    private fun decodeBytes(offset: Int, seed: Int, sizeKey: Int, out: Array<Any?>) {
        // Each output byte is the previous one plus table[index] + 3, starting from seed + 97 and
        // reading the table upward from 55 - offset, for 32 - 2 * sizeKey bytes. Example: sizeKey
        // 15 gives length 2, producing seed + 97 and then seed + 97 + table[55 - offset] + 3.
        // Length 1 returns seed + 97 alone without reading the table; sizeKey 16 gives length 0,
        // where the first write fails, and larger values give a negative array size.
        val table = byteTable
        var value = seed + 97
        var index = 55 - offset
        val length = 32 - sizeKey * 2
        val bytes = ByteArray(length)
        var position = 0
        if (table == null) {
            value = value + length + 3
            index++
        }
        while (true) {
            val next = position + 1
            bytes[position] = value.toByte()
            if (next == length) {
                // ISO-8859-1 maps each byte to the character with the same unsigned value, so
                // bytes that wrapped negative come out as characters 128 to 255.
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            value = value + table!![index] + 3
            index++
            position = next
        }
    }

    // Decodes character pairs in sixteen rounds through reflected helpers and stores the result in out[0].
    private fun decodeTea(text: String?, length: Int, out: Array<Any?>) {
        // The body runs only when (cipherStateA + 21) % 128 is odd; an even value goes straight to
        // the NullPointerException at the end.
        val step = cipherStateA + 21
        var state = step % 128
        cipherStateB = state
        if (step % 2 != 0) {
            val source: CharArray?
            if (text != null) {
                state += 39
                cipherStateA = state % 128
                if (state % 2 != 0) {
                    text.toCharArray()
                    throw NullPointerException()
                }
                source = text.toCharArray()
            } else {
                source = null
            }
            val chars = source
            val cursor = CharCursor()
            // Characters are taken in pairs, so text needs an even length; with an odd length the
            // read of the second character of the last pair runs past the end.
            val result = CharArray(chars!!.size)
            cursor.index = 0
            val pair = CharArray(2)
            while (true) {
                var index = cursor.index
                if (index >= chars.size) {
                    break
                }
                pair[0] = chars[index]
                index++
                pair[1] = chars[index]
                // Round sum for the current pair, starting at 58224 and dropping by 40503 after
                // each of the 16 rounds, so the last round uses 58224 - 15 * 40503 = -549321.
                var sum = 58224
                val roundStep = cipherStateA + 35
                cipherStateB = roundStep % 128
                var round = 0
                while (round < 16) {
                    val innerStep = cipherStateA + 39
                    cipherStateB = innerStep % 128
                    val high = pair[1]
                    val low = pair[0]
                    // First half of a round: (low + sum) XOR ((low shl 4) + the 16-bit form of
                    // roundKey0 XOR the constant), with low ushr 5 passed separately; the
                    // reflected method receives these together with the old high character and
                    // roundKey1 and returns the new high character.
                    val mixed = (low.code + sum) xor ((low.code shl 4) +
                            (roundKey0.code.toLong() xor 0x2761be1f50e737cbL).toInt().toChar().code)
                    val shifted = low.code ushr 5
                    val nextHigh: Char = try {
                        val args = arrayOf<Any?>(high.code, mixed, shifted, roundKey1.code)
                        // The Method is resolved once, by loading a class and decoding its method
                        // name, and cached in ReflectionCache.methodCache under a fixed key; later
                        // rounds and calls reuse the cached entry.
                        val cache = ReflectionCache.methodCache
                        var method = cache[1242914598]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                (37092 - View.combineMeasuredStates(0, 0)).toChar(),
                                AndroidCharacter.getMirror('0').code + 1669,
                                (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 31
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, nameOut)
                            method = owner.getMethod(
                                nameOut[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            cache[1242914598] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Exceptions from invoke are unwrapped to their cause, so callers see the
                        // exception thrown inside the target method rather than
                        // InvocationTargetException.
                        throw e.cause ?: e
                    }
                    pair[1] = nextHigh
                    val current = pair[0]
                    // Second half mirrors the first with the roles swapped: the new high character
                    // is mixed with sum and roundKey2, and the method returns the new low
                    // character using roundKey3.
                    val mixedHigh = (nextHigh.code + sum) xor ((nextHigh.code shl 4) +
                            (roundKey2.code.toLong() xor 0x2761be1f50e737cbL).toInt().toChar().code)
                    val shiftedHigh = nextHigh.code ushr 5
                    val nextLow: Char = try {
                        val args = arrayOf<Any?>(current.code, mixedHigh, shiftedHigh, roundKey3.code)
                        val cache = ReflectionCache.methodCache
                        // Uses the same cache key as the first half, so once the first half has
                        // stored the method this block reuses it.
                        var method = cache[1242914598]
                        if (method == null) {
                            val cpuTime = android.os.Process.getElapsedCpuTime()
                            val owner = ReflectionCache.loadClass(
                                (TextUtils.lastIndexOf("", '0', 0, 0) + 37093).toChar(),
                                (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1) + 1716,
                                31 - TextUtils.indexOf("", "")
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, nameOut)
                            method = owner.getMethod(
                                nameOut[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            cache[1242914598] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    pair[0] = nextLow
                    sum -= 40503
                    round++
                }
                // The transformed pair is written at the cursor's current index; the reflected
                // method given the cursor twice is what moves it on, and the loop ends once the
                // index reaches the input size.
                val position = cursor.index
                result[position] = pair[0]
                result[position + 1] = pair[1]
                try {
                    val args = arrayOf<Any?>(cursor, cursor)
                    val cache = ReflectionCache.methodCache
                    var method = cache[-2036391530]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            (ViewConfiguration.getScrollBarSize() shr 8).toChar(),
                            KeyEvent.getDeadChar(0, 0) + 1285,
                            ExpandableListView.getPackedPositionChild(0L) + 38
                        ) as Class<*>
                        // first is nameSeed and 0xe and second is first - 2 as a Byte; with
                        // nameSeed 227 that is 2 and 0, so decodeName produces the single byte 121
                        // - 2 * 2 = 117.
                        val first = (nameSeed and 0xe).toByte()
                        val second = (first - 2).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(first.toInt(), second.toInt(), second.toInt(), nameOut)
                        method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        cache[-2036391530] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first length characters of the result are kept, so length must not exceed
            // the input size.
            out[0] = String(result, 0, length)
            return
        }
        throw NullPointerException()
    }

    // Maps encoded indices through the decoded alphabet and stores the result in out[0].
    private fun decodeIndexed(text: String?, offset: Int, indices: IntArray?, encoded: String?, out: Array<Any?>) {
        // encoded is converted with the charset named by the getBytes argument; only the bytes
        // path reads the result.
        val bytes: ByteArray? = if (encoded != null) {
            val step = cipherStateA + 111
            cipherStateB = step % 128
            (encoded as java.lang.String).getBytes("")
        } else {
            null
        }
        val chars: CharArray?
        if (text != null) {
            val step = cipherStateB + 49
            cipherStateA = step % 128
            chars = text.toCharArray()
            val nextStep = cipherStateA + 1
            cipherStateB = nextStep % 128
        } else {
            chars = null
        }
        val cursor = ArrayCursor()
        // When the alphabet is set, its characters are mapped through a reflected one-argument
        // method into a new array; that array replaces the local reference only.
        var alphabet = alphabetTable
        if (alphabet != null) {
            val step = cipherStateB + 65
            cipherStateA = step % 128
            val length = alphabet.size
            val decoded = CharArray(length)
            var i = if (step % 2 != 0) 1 else 0
            while (i < length) {
                val c = alphabet[i]
                val value: Char = try {
                    val args = arrayOf<Any?>(c.code)
                    val cache = ReflectionCache.methodCache
                    var method = cache[-1903672821]
                    if (method == null) {
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val owner = ReflectionCache.loadClass(
                            (TextUtils.lastIndexOf("", '0', 0) + 5105).toChar(),
                            (android.os.Process.myTid() shr 22) + 911,
                            36 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(6, 0, 0, nameOut)
                        method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                        cache[-1903672821] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                decoded[i] = value
                i++
            }
            alphabet = decoded
        }
        // The shift subtracted from every output character comes from a reflected method applied
        // to alphabetShift, resolved once and cached like the others.
        val shiftSeed = alphabetShift
        val shift: Int = try {
            val args = arrayOf<Any?>(shiftSeed)
            val cache = ReflectionCache.methodCache
            var method = cache[821754110]
            if (method == null) {
                val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                val elapsed = SystemClock.elapsedRealtime()
                method = (ReflectionCache.loadClass(
                    (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1).toChar(),
                    (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 229,
                    35 - (if (elapsedRealtimeBelowZero(elapsed)) -1 else if (elapsed == 0L) 0 else 1)
                ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                cache[821754110] = method
            }
            (method as Method).invoke(null, *args) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // All three input paths share one formula: output position p reads input element n - 1 -
        // p, so the result comes out reversed, and the alphabet character found there minus shift
        // is the output. Example with n = 3: position 0 reads element 2 and position 2 reads
        // element 0.
        if (decodeFromBytes) {
            cursor.length = bytes!!.size
            val decoded = CharArray(cursor.length)
            cursor.position = 0
            while (true) {
                // In the bytes path the signed byte value plus offset indexes the alphabet, so a
                // byte above 127 arrives as a negative number before offset is added.
                val position = cursor.position
                var end = cursor.length
                if (position >= end) {
                    out[0] = String(decoded)
                    return
                }
                val step = cipherStateA + 77
                cipherStateB = step % 128
                end--
                decoded[position] = (alphabet!![bytes[end - position] + offset].code - shift).toChar()
                try {
                    // The reflected method given the cursor twice advances cursor.position; the
                    // loop depends on it to finish.
                    val args = arrayOf<Any?>(cursor, cursor)
                    val cache = ReflectionCache.methodCache
                    var method = cache[-1784288645]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            (ImageFormat.getBitsPerPixel(0) + 1).toChar(),
                            2478 - TextUtils.indexOf("", '0', 0),
                            (ViewConfiguration.getScrollDefaultDelay() shr 16) + 34
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(7, 0, 0, nameOut)
                        method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        cache[-1784288645] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        // decodeFromChars false selects the indices path, which moves its position locally and
        // subtracts offset from each index instead of adding it.
        if (!decodeFromChars) {
            cursor.length = indices!!.size
            val decoded = CharArray(cursor.length)
            var position = 0
            while (true) {
                cursor.position = position
                position = cursor.position
                var end = cursor.length
                if (position >= end) {
                    break
                }
                end--
                decoded[position] = (alphabet!![indices[end - position] - offset].code - shift).toChar()
                position++
            }
            out[0] = String(decoded)
            return
        }
        // The chars path subtracts offset from each character code before indexing the alphabet
        // and advances through the same cached reflected method as the bytes path.
        cursor.length = chars!!.size
        val decoded = CharArray(cursor.length)
        cursor.position = 0
        while (true) {
            val position = cursor.position
            var end = cursor.length
            if (position >= end) {
                val decodedText = String(decoded)
                val step = cipherStateB + 95
                cipherStateA = step % 128
                out[0] = decodedText
                return
            }
            val step = cipherStateA + 83
            cipherStateB = step % 128
            end--
            decoded[position] = (alphabet!![chars[end - position].code - offset].code - shift).toChar()
            try {
                val args = arrayOf<Any?>(cursor, cursor)
                val cache = ReflectionCache.methodCache
                var method = cache[-1784288645]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(
                        (ImageFormat.getBitsPerPixel(0) + 1).toChar(),
                        2479 - View.combineMeasuredStates(0, 0),
                        (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 34
                    ) as Class<*>
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(7, 0, 0, nameOut)
                    method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                    cache[-1784288645] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
    }

    private fun elapsedRealtimeBelowZero(elapsed: Long): Boolean {
        return elapsed < 0L
    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved first. The
     * separator is appended before the prefix test, so /a/rules2/x is not taken as inside
     * /a/rules, and the directory itself does not count as inside.
     */
    private fun isInsideDir(dir: File, file: File): Boolean {
        val basePath = dir.canonicalPath
        val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
        return file.canonicalPath.startsWith(prefix)
    }

    // Routes to the cipher stream factory or to the rules directory lookup, depending on the mixed arguments.
    @JvmStatic
    fun dispatch(args: Array<Any?>, first: Int, second: Int, third: Int): Any {
        // The branch test reduces, bit by bit, to first + second whatever third is: each of the
        // eight bit combinations of first, second and third gives the first bit plus the second
        // bit. rulesDir passes -1004235793 and 1004235794, which sum to 1 and reach the directory
        // branch; openCipherStream passes -220253031 and 220253031, which sum to 0 and build a
        // cipher stream.
        val notSecond = second.inv()
        val notThird = third.inv()
        val mixed = (notSecond or first).inv()
        val result: Any
        if (first * 465 + second * -463 + ((notThird or first).inv() or ((notSecond or notThird).inv() or mixed)) * 464 +
            (notSecond or (first.inv() or third)) * -464 + ((first or third).inv() or mixed) * 464 != 1
        ) {
            result = createCipherStream(args)
        } else {
            // Directory branch: args[0] must be a Context; the directory name is decoded and
            // Context.getDir opens it in MODE_PRIVATE, creating it when it does not exist yet.
            val context = args[0] as Context
            val step = flowStateB + 53
            flowStateA = step % 128
            val out = arrayOfNulls<Any>(1)
            // The length used to decode the directory name depends on the parity of the stepped
            // counter.
            if (step % 2 != 0) {
                val value = TypedValue.complexToFloat(0)
                val nameLength = 104 / (if (value > 2.0f) 1 else if (value == 2.0f) 0 else -1)
                decodeTea("", nameLength, out)
            } else {
                val value = TypedValue.complexToFloat(0)
                val nameLength = (if (value > 0.0f) 1 else if (value == 0.0f) 0 else -1) + 12
                decodeTea("", nameLength, out)
            }
            result = context.getDir((out[0] as String).intern(), Context.MODE_PRIVATE)
        }
        return result
    }

    /**
     * Installs a newer rules archive. Any exception thrown inside the runCatching block, including
     * the IllegalArgumentException for text that fails the pattern, is caught, logged with its
     * stack trace and returned as a failed Result.
     */
    fun installRules(rules: ABFlags.PodiumRules): Result<Unit> {
        val result = runCatching {
            val version = rules.version
            val sdk = OzLivenessSDK
            // readInstalledVersion returns null on any read or parse failure, and a decoded
            // default string is then compared instead.
            var installedVersion = readInstalledVersion(sdk.requireContext)
            if (installedVersion == null) {
                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                val fallbackLength = (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 4
                val out = arrayOfNulls<Any>(1)
                decodeTea("", fallbackLength, out)
                installedVersion = (out[0] as String).intern()
            }
            // Nothing is installed unless version.compareTo(installedVersion) is positive; an
            // equal or lower version leaves the directory untouched and the Result is a success.
            if (version.compareTo(installedVersion) > 0) {
                val tagOut = arrayOfNulls<Any>(1)
                decodeIndexed(null, KeyEvent.normalizeMetaState(0) + 127, null, "", tagOut)
                val tag = (tagOut[0] as String).intern()
                val messageOut = arrayOfNulls<Any>(1)
                decodeIndexed(null, 127 - ExpandableListView.getPackedPositionGroup(0L), null, "", messageOut)
                EventLogger.log(tag, (messageOut[0] as String).intern())
                val base64 = rules.base64
                val patternOut = arrayOfNulls<Any>(1)
                decodeIndexed(null, (ViewConfiguration.getTapTimeout() shr 16) + 127, null, "", patternOut)
                val pattern = (patternOut[0] as String).intern()
                // Regex.matches requires the whole Base64 text to match the decoded pattern, not
                // just a part of it; a mismatch throws before anything is decoded or written.
                if (!Regex(pattern).matches(base64)) {
                    val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                    val messageLength = 34 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1)
                    val errorOut = arrayOfNulls<Any>(1)
                    decodeTea("", messageLength, errorOut)
                    throw IllegalArgumentException((errorOut[0] as String).intern())
                }
                val step = flowStateA + 107
                flowStateB = step % 128
                val context = sdk.requireContext
                // Base64.decode throws IllegalArgumentException on malformed input, which
                // runCatching turns into a failed Result like any other error here.
                val archive = Base64.decode(rules.base64, Base64.NO_WRAP)
                // Unpacking overwrites files with the same names and deletes nothing, so files
                // that the new archive lacks stay in the directory.
                unpackArchive(context, archive)
            }
        }
        val error = result.exceptionOrNull()
        if (error != null) {
            val tagOut = arrayOfNulls<Any>(1)
            decodeIndexed(null, View.getDefaultSize(0, 0) + 127, null, "", tagOut)
            val tag = (tagOut[0] as String).intern()
            val builder = StringBuilder()
            // The logged text is the message, or an empty first line when it is null, followed by
            // the stack trace frames joined with a decoded separator.
            var message = error.message
            if (message == null) {
                val step = flowStateA + 1
                flowStateB = step % 128
                message = ""
            }
            val details = builder.append(message).append('\n')
            val stackTrace = error.stackTrace
            val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
            val separatorLength = (if (zoomTimeout < 0L) -1 else if (zoomTimeout == 0L) 0 else 1) + 126
            val separatorOut = arrayOfNulls<Any>(1)
            decodeIndexed(null, separatorLength, null, "", separatorOut)
            SdkLogger.logError(tag, details.append(stackTrace.joinToString((separatorOut[0] as String).intern())).toString())
        }
        val step = flowStateA + 23
        flowStateB = step % 128
        if (step % 2 != 0) {
            return result
        }
        throw NullPointerException()
    }

    /**
     * Reads a JSON object whose top-level keys each map to a ConfigEntry, preferring the copy in
     * the rules directory and otherwise reading an app asset through openKeyedStream.
     */
    fun loadConfigEntries(context: Context): Map<String, ConfigEntry> {
        val dir = rulesDir(context)
        val table = byteTable!!
        val nameOut = arrayOfNulls<Any>(1)
        // The same decodeBytes arguments are used again for the asset name, so the stored file and
        // the asset share one name.
        decodeBytes((table[28] + 1).toByte().toInt(), (table[40] - 1).toByte().toInt(), (-table[19]).toByte().toInt(), nameOut)
        val candidate = File(dir, nameOut[0] as String)
        // The candidate is dropped only when it does not exist and its length is 0 or less;
        // File.length returns 0 for a missing file, so this amounts to using the file whenever it
        // exists.
        val file: File? = if (!candidate.exists() && candidate.length() <= 0L) {
            null
        } else {
            val step = flowStateB + 123
            flowStateA = step % 128
            candidate
        }
        val bytes: ByteArray
        if (file != null) {
            // The stored copy is read as plain bytes, while the asset copy passes through
            // openKeyedStream before parsing.
            bytes = FileInputStream(file).use { it.readBytes() }
            val step = flowStateA + 91
            flowStateB = step % 128
        } else {
            val assets = context.assets
            val assetOut = arrayOfNulls<Any>(1)
            decodeBytes((table[28] + 1).toByte().toInt(), (table[40] - 1).toByte().toInt(), (-table[19]).toByte().toInt(), assetOut)
            val assetName = assetOut[0] as String
            val stream: InputStream = try {
                val args = arrayOf<Any?>(assetName)
                val classSeed = table[62]
                val classOut = arrayOfNulls<Any>(1)
                // The method that opens the asset is found by reflection: a class name and a
                // method name are decoded from byteTable, and the method is called on
                // context.assets with the asset name as its only argument.
                decodeBytes((byteMask and 0xf7).toByte().toInt(), classSeed.toInt(), classSeed.toInt(), classOut)
                val owner = Class.forName(classOut[0] as String)
                val methodSeed = (-table[5]).toByte()
                val methodOut = arrayOfNulls<Any>(1)
                decodeBytes(table[12].toInt(), methodSeed.toInt(), methodSeed.toInt(), methodOut)
                owner.getMethod(methodOut[0] as String, String::class.java).invoke(assets, *args) as InputStream
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val packedGroup = ExpandableListView.getPackedPositionForGroup(0)
            // The key value is 629178990 minus the sign of the packed group position, and the
            // block size is 16 plus the tap timeout shifted right by 16; any tap timeout below
            // 65536 adds 0, giving 16.
            val decoded = openKeyedStream(
                stream,
                629178990 - (if (packedGroup < 0L) -1 else if (packedGroup == 0L) 0 else 1),
                ((ViewConfiguration.getTapTimeout() shr 16) + 16).toShort()
            )
            bytes = decoded.readBytes()
            val step = flowStateB + 125
            flowStateA = step % 128
        }
        val podiumConfiguration = String(bytes, Charsets.UTF_8)
        val gson = Gson()
        // Gson parses the whole text as one JsonObject and then deserializes each key's element on
        // its own; associateWith keeps the key order of the JSON object in the returned map.
        val root = gson.fromJson(podiumConfiguration, JsonObject::class.java)
        val entries = root.keySet().associateWith { key ->
            gson.fromJson(root.get(key), ConfigEntry::class.java)
        }
        val step = flowStateB + 103
        flowStateA = step % 128
        return entries
    }

    /**
     * Reads the action's rules file from the rules directory once hasAllRuleFiles confirms that it
     * and every file it references exist; otherwise it unpacks an archive into the directory and
     * calls itself to retry the read.
     */
    fun loadActionRules(context: Context, action: OzAction): ActionRules {
        val step = flowStateA + 103
        flowStateB = step % 128
        if (step % 2 != 0) {
            val rules: ActionRules
            if (hasAllRuleFiles(context, action)) {
                // This Gson routes every RuleElement through deserializeRuleElement, so an element
                // can pull its JSON from a separate file in the rules directory.
                val gson = GsonBuilder()
                    .registerTypeAdapter(RuleElement::class.java, JsonDeserializer<RuleElement> { json, type, deserializationContext ->
                        deserializeRuleElement(context, json, type, deserializationContext)
                    })
                    .create()
                val dir = rulesDir(context)
                val rulesFileName = action.rulesFileName
                val suffixLength = 4 - MotionEvent.axisFromString("")
                val out = arrayOfNulls<Any>(1)
                decodeTea("", suffixLength, out)
                // The path is the action's name, taken from rulesFileName, plus a decoded suffix.
                val path = rulesFileName + (out[0] as String).intern()
                rules = gson.fromJson(File(dir, path).readText(), ActionRules::class.java)
            } else {
                val assets = context.assets
                val table = byteTable!!
                val first = table[62]
                val second = table[14]
                val out = arrayOfNulls<Any>(1)
                decodeBytes(first.toInt(), (first.toInt() or 0xf).toByte().toInt(), second.toInt(), out)
                val assetName = out[0] as String
                val assetStep = flowStateB + 5
                flowStateA = assetStep % 128
                val stream: InputStream = try {
                    val args = arrayOf<Any?>(assetName)
                    val classSeed = table[62]
                    val classOut = arrayOfNulls<Any>(1)
                    decodeBytes((byteMask and 0xf7).toByte().toInt(), classSeed.toInt(), classSeed.toInt(), classOut)
                    val owner = Class.forName(classOut[0] as String)
                    val methodSeed = (-table[5]).toByte()
                    val methodOut = arrayOfNulls<Any>(1)
                    decodeBytes(table[12].toInt(), methodSeed.toInt(), methodSeed.toInt(), methodOut)
                    owner.getMethod(methodOut[0] as String, String::class.java).invoke(assets, *args) as InputStream
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val elapsed = SystemClock.elapsedRealtime()
                val streamSeed = (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1) + 768783434
                val blockLength = 4 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
                val archive = dispatch(arrayOf(), -220253031, 220253031, streamSeed) as InputStream
                // The accepted archive entries are written into the rules directory before the
                // recursive call rereads the files.
                unpackArchive(context, archive.readBytes())
                rules = loadActionRules(context, action)
                val reloadStep = flowStateA + 47
                flowStateB = reloadStep % 128
            }
            val endStep = flowStateB + 121
            flowStateA = endStep % 128
            if (endStep % 2 != 0) {
                val quotient = 49 / 0
                return rules
            }
            return rules
        }
        hasAllRuleFiles(context, action)
        throw NullPointerException()
    }

    /**
     * Installs byteTable and byteMask; byteMask 42 masked with 0xf7 gives the 34 used as the
     * offset for the asset class name.
     */
    @JvmStatic
    fun initByteTable() {
        byteTable = byteArrayOf()
        byteMask = 42
    }

    /**
     * Packs its arguments in the order createCipherStream unpacks them, with this object first;
     * first + second is 0, so dispatch builds a cipher stream.
     */
    private fun openCipherStream(input: InputStream, key: ByteArray, rounds: Int, mode: Int): InputStream {
        return dispatch(arrayOf(this, input, key, rounds, mode), -220253031, 220253031, rounds) as InputStream
    }

    /**
     * The third argument has no effect on the branch; first + second is 1, so dispatch returns the
     * private rules directory as a File.
     */
    private fun rulesDir(context: Context): File {
        return dispatch(arrayOf(context), -1004235793, 1004235794, System.currentTimeMillis().toInt()) as File
    }

    /**
     * Builds the cipher stream from args laid out as owner, input, key, rounds and mode. Only a
     * copy of the key is masked with mixSeed and mixKey, so the caller's array stays as passed;
     * the round schedule comes from RoundKeys.expand(rounds), and the block decoder is wrapped in
     * DecodingInputStream before it is returned.
     */
    private fun createCipherStream(args: Array<Any?>): Any {
        val owner = args[0] as RulesStorage
        val input = args[1] as InputStream
        val key = args[2] as ByteArray
        val rounds = (args[3] as Number).toInt()
        val mode = (args[4] as Number).toInt()
        val length = key.size
        val keyCopy = ByteArray(length)
        System.arraycopy(key, 0, keyCopy, 0, length)
        KeyScrambler.mask(keyCopy, mixSeed, mixKey)
        val schedule = RoundKeys.expand(rounds)
        val stream = DecodingInputStream(BlockDecoder(input, mode, keyCopy, schedule))
        val step = flowStateB + 43
        flowStateA = step % 128
        if (step % 2 == 0) {
            return stream
        }
        throw NullPointerException()
    }

    /**
     * Reads one string field from a JSON file in the rules directory; a missing file, malformed
     * JSON or an absent key ends in runCatching's failure branch, and null is returned.
     */
    fun readInstalledVersion(context: Context): String? {
        val result = runCatching {
            val dir = rulesDir(context)
            val nameLength = 12 - KeyEvent.getDeadChar(0, 0)
            val nameOut = arrayOfNulls<Any>(1)
            decodeTea("", nameLength, nameOut)
            val fileName = (nameOut[0] as String).intern()
            val json = JsonParser.parseString(File(dir, fileName).readText()).asJsonObject
            val keyOut = arrayOfNulls<Any>(1)
            decodeIndexed(null, 127 - (ViewConfiguration.getKeyRepeatTimeout() shr 16), null, "", keyOut)
            json.get((keyOut[0] as String).intern()).asString
        }
        val version: String? = if (result.isFailure) {
            val step = flowStateA + 29
            flowStateB = step % 128
            null
        } else {
            result.getOrNull()
        }
        val step = flowStateB + 103
        flowStateA = step % 128
        if (step % 2 == 0) {
            return version
        }
        throw NullPointerException()
    }

    /**
     * Installs the decodeTea round keys and the decodeIndexed alphabet and shift; with both flags
     * true, decodeIndexed takes its bytes path.
     */
    @JvmStatic
    fun initCharKeys() {
        roundKey2 = '\u7d8a'
        roundKey3 = '\u8aab'
        roundKey0 = '\uc4f9'
        roundKey1 = '\u87cd'
        alphabetTable = charArrayOf()
        alphabetShift = -448221405
        decodeFromChars = true
        decodeFromBytes = true
    }

    // Resolves a rule element either from the file it references or from the inline JSON.
    private fun deserializeRuleElement(
        context: Context,
        json: JsonElement,
        type: Type,
        deserializationContext: JsonDeserializationContext
    ): RuleElement {
        // If the object carries the decoded reference key, its string value plus a decoded suffix
        // names a file in the rules directory whose JSON is parsed instead of the inline object;
        // without that key the inline JSON is parsed as it stands. All parsing here uses
        // GsonProvider's instance, not the Gson built in loadActionRules that registered this
        // deserializer.
        val step = flowStateA + 33
        flowStateB = step % 128
        val element: RuleElement = run resolve@{
            val reference: JsonElement?
            if (step % 2 == 0) {
                // json must be a JSON object; asJsonObject throws IllegalStateException for any
                // other element.
                val jsonObject = json.asJsonObject
                val keyLength = 98 shl (ViewConfiguration.getTouchSlop() shr 106)
                val out = arrayOfNulls<Any>(1)
                decodeTea("", keyLength, out)
                reference = jsonObject.get((out[0] as String).intern())
                if (reference == null) {
                    return@resolve GsonProvider.getGson().fromJson(json, RuleElement::class.java)
                }
            } else {
                val jsonObject = json.asJsonObject
                val keyLength = 7 - (ViewConfiguration.getTouchSlop() shr 8)
                val out = arrayOfNulls<Any>(1)
                decodeTea("", keyLength, out)
                reference = jsonObject.get((out[0] as String).intern())
                if (reference == null) {
                    return@resolve GsonProvider.getGson().fromJson(json, RuleElement::class.java)
                }
            }
            val fileName = reference.asString
            if (fileName != null) {
                val gson = GsonProvider.getGson()
                val dir = rulesDir(context)
                val suffixLength = TextUtils.indexOf("", "") + 5
                val out = arrayOfNulls<Any>(1)
                decodeTea("", suffixLength, out)
                val path = fileName + (out[0] as String).intern()
                // Gson returns null for an empty file, and that case falls back to the inline
                // JSON; a missing file throws from readText instead.
                gson.fromJson(File(dir, path).readText(), RuleElement::class.java)
                    ?: GsonProvider.getGson().fromJson(json, RuleElement::class.java)
            } else {
                GsonProvider.getGson().fromJson(json, RuleElement::class.java)
            }
        }
        val endStep = flowStateA + 7
        flowStateB = endStep % 128
        if (endStep % 2 != 0) {
            return element
        }
        throw NullPointerException()
    }

    // Checks that the action's rules file and every file it references are present.
    private fun hasAllRuleFiles(context: Context, action: OzAction): Boolean {
        // Returns false when the action's rules file is missing. Otherwise it scans the file with
        // a decoded regex, treats each match's first group as a referenced name, and returns false
        // at the first name whose file, the name plus a decoded suffix, is absent; a rules file
        // with no matches counts as complete.
        val dir = rulesDir(context)
        val rulesFileName = action.rulesFileName
        val suffixLength = KeyEvent.getModifierMetaStateMask().toByte() + 6
        var allPresent = true
        val out = arrayOfNulls<Any>(1)
        decodeTea("", suffixLength, out)
        val path = rulesFileName + (out[0] as String).intern()
        val file = File(dir, path)
        if (file.exists()) {
            val patternLength = 33 - ((android.os.Process.getThreadPriority(0) + 20) shr 6)
            val patternOut = arrayOfNulls<Any>(1)
            decodeTea("", patternLength, patternOut)
            val pattern = (patternOut[0] as String).intern()
            // findAll yields matches lazily, so the scan stops as soon as one referenced file is
            // found missing.
            val iterator = Regex(pattern).findAll(file.readText()).map(MatchGroupExtractor).iterator()
            while (iterator.hasNext()) {
                val name = iterator.next()
                val referencedDir = rulesDir(context)
                val uptime = SystemClock.uptimeMillis()
                val referencedSuffixLength = (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) + 4
                val referencedOut = arrayOfNulls<Any>(1)
                decodeTea("", referencedSuffixLength, referencedOut)
                val referencedPath = name + (referencedOut[0] as String).intern()
                if (File(referencedDir, referencedPath).exists()) {
                    continue
                }
                val missingStep = flowStateB + 93
                flowStateA = missingStep % 128
                allPresent = false
                break
            }
            val step = flowStateA + 25
            flowStateB = step % 128
            return allPresent
        }
        val step = flowStateB + 91
        flowStateA = step % 128
        if (step % 2 != 0) {
            val quotient = 54 / 0
            return false
        }
        return false
    }

    private fun openKeyedStream(input: InputStream, value: Int, blockSize: Short): InputStream {
        val keys = IntArray(2)
        val seed = streamKey
        // keys[0] is the high 32 bits of streamKey XOR value and keys[1] the low 32 bits XOR
        // value, so the caller's value alters both halves alike; a value of 0 leaves both halves
        // as they are.
        keys[0] = (seed ushr 32).toInt() xor value
        keys[1] = value xor seed.toInt()
        val stream = DecodingInputStream(KeyedBlockDecoder(input, keys, streamMode, streamTable, blockSize.toInt(), streamRounds))
        val step = flowStateA + 71
        flowStateB = step % 128
        return stream
    }

    /**
     * The parity of flowStateA + 107 picks the stream settings: an even step gives mode 1, 4
     * rounds and mix seed 115, an odd step mode 0, 2 rounds and seed 23, while streamKey and
     * mixKey are the same on both paths. During init flowStateA is 0, so the step is 107 and the
     * odd settings apply.
     */
    @JvmStatic
    fun initStreamKeys() {
        val step = flowStateA + 107
        flowStateB = step % 128
        val branch = if (step % 2 == 0) 65 else 56
        streamKey = 336144587548058976L
        val seed: Int
        if (branch != 65) {
            streamMode = 0
            streamRounds = 2
            mixKey = -3589047783812425739L
            seed = 23
        } else {
            streamMode = 1
            streamRounds = 4
            mixKey = -3589047783812425739L
            seed = 115
        }
        mixSeed = seed.toByte()
    }

    // Builds a reflected method name from the name table and stores it in out[0].
    private fun decodeName(first: Int, second: Int, third: Int, out: Array<Any?>) {
        // Writes 1 - 3 * third bytes: the first is 121 - 2 * first, and each later one is the
        // previous minus nameTable[index], reading upward from 4 - 3 * second. With third 0 only
        // one byte is produced and the table is never read; decodeName(6, 0, 0), for example,
        // yields the byte 109.
        var index = 4 - second * 3
        val length = 1 - third * 3
        var value = 121 - first * 2
        val table = nameTable
        val bytes = ByteArray(length)
        val last = length - 1
        var position = 0
        if (table == null) {
            val previous = index
            index++
            value = previous + -last
        }
        while (true) {
            bytes[position] = value.toByte()
            if (position == last) {
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            position++
            val b = table!![index]
            index++
            value += -b
        }
    }

    /**
     * Installs nameTable and the nameSeed of 227 that decodeTea masks with 0xe.
     */
    @JvmStatic
    fun initNameTable() {
        nameTable = byteArrayOf()
        nameSeed = 227
    }
}

/*
 * Produces a compact JSON Web Signature for a message. signJws fills a jose4j JsonWebSignature
 * with the payload, an algorithm header, one extra header and a private key built from PKCS#8
 * data. The algorithm name, header text, Base64 key data and key-factory name are all built at run
 * time by decodeString instead of being written as literals. decodeString reads a slice of
 * charTable and passes each char through three static methods found by reflection and cached in
 * ReflectionCache.methodCache. The object initializer runs initByteTable and initCharTable first,
 * so the tables, sessionSeed and seedOffset are set before any string is built.
 */
package io.unico.internal

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.Base64
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method
import java.nio.ByteBuffer
import java.security.KeyFactory
import java.security.spec.PKCS8EncodedKeySpec

import org.jose4j.jws.JsonWebSignature
import io.unico.sdk.capture.ReflectionCache

object JwsSigner {
    /**
     * Read only by decodeText and set by initByteTable; when it is null, decodeText adds the
     * output length to its first byte.
     */
    private var byteTable: ByteArray? = null
    /**
     * Passed as the seed argument to the second reflective step for every character; assigned in
     * initCharTable.
     */
    private var sessionSeed: Long = 0
    /**
     * Its low three bits (seedOffset and 7) give the first two arguments of decodeText when the
     * second method name is resolved; with 25 that is first = 1 and second = 0.
     */
    private var seedOffset: Int = 0

    /**
     * The lateinit char source that decodeString slices by offset and length; reading it before
     * initCharTable runs throws UninitializedPropertyAccessException.
     */
    private lateinit var charTable: CharArray
    /**
     * recursionIndex and nextIndex are each recomputed modulo 128 from the other inside the decode
     * loops and never feed into a decoded string.
     */
    private var recursionIndex: Int = 1
    private var nextIndex: Int = 0
    private var requestCounter: Int = 0
    private var listenerCounter: Int = 1

    private val initialTag: String

    private var holder: Holder

    class Holder

    /**
     * The order matters: decodeString below reads charTable and sessionSeed, so both table
     * initializers must finish first.
     */
    init {
        initByteTable()
        initCharTable()
        // Each platform value in these decode calls is reduced to -1, 0 or 1 by a sign test and
        // then added into the key, length or offset.
        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val tagKey = (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1).toChar()
        val tagLength = TextUtils.indexOf("", "") + 1624
        val tagOffset = 10 - TextUtils.indexOf("", '0')
        val tagArgs = arrayOfNulls<Any>(1)
        decodeString(tagKey, tagLength, tagOffset, tagArgs)
        // intern returns the pooled canonical instance of the decoded text.
        initialTag = (tagArgs[0] as String).intern()
        holder = Holder()
        val counter = listenerCounter + 103
        requestCounter = counter % 128
    }

    /**
     * Each decodeString call writes its string into slot 0 of a fresh one-element array. The key
     * must be set on jws before compactSerialization is read, because that read performs the
     * signing.
     */
    @JvmStatic
    fun signJws(msg: String): String {
        val jws = JsonWebSignature()
        jws.payload = msg

        val algKey = (15365 - (ViewConfiguration.getScrollDefaultDelay() shr 16)).toChar()
        val algLength = 5 - KeyEvent.keyCodeFromString("")
        val algOffset = TextUtils.getTrimmedLength("")
        val algArgs = arrayOfNulls<Any>(1)
        decodeString(algKey, algLength, algOffset, algArgs)
        // Becomes the alg header, which selects the signature algorithm jose4j applies.
        jws.algorithmHeaderValue = (algArgs[0] as String).intern()

        val packedChild = ExpandableListView.getPackedPositionForChild(0, 0)
        val headerNameKey = ((if (packedChild < 0L) -1 else if (packedChild == 0L) 0 else 1) + 1).toChar()
        val headerNameLength = 2 - ImageFormat.getBitsPerPixel(0)
        val headerNameOffset = 5 - TextUtils.indexOf("", "")
        val headerNameArgs = arrayOfNulls<Any>(1)
        decodeString(headerNameKey, headerNameLength, headerNameOffset, headerNameArgs)
        val headerName = (headerNameArgs[0] as String).intern()

        val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
        val headerValueKey = (39886 - (if (zoomTimeout < 0L) -1 else if (zoomTimeout == 0L) 0 else 1)).toChar()
        val headerValueLength = Drawable.resolveOpacity(0, 0) + 3
        val complex = TypedValue.complexToFloat(0)
        val headerValueOffset = (if (complex > 0.0f) 1 else if (complex == 0.0f) 0 else -1) + 8
        val headerValueArgs = arrayOfNulls<Any>(1)
        decodeString(headerValueKey, headerValueLength, headerValueOffset, headerValueArgs)
        // Adds one extra protected header whose name and value are both decoded above.
        jws.setHeader(headerName, (headerValueArgs[0] as String).intern())

        val friction = ViewConfiguration.getScrollFriction()
        val keyDataKey = ((if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1) - 1).toChar()
        val keyDataLength = View.MeasureSpec.makeMeasureSpec(0, 0) + 1624
        val keyDataOffset = (ViewConfiguration.getTapTimeout() shr 16) + 11
        val keyDataArgs = arrayOfNulls<Any>(1)
        decodeString(keyDataKey, keyDataLength, keyDataOffset, keyDataArgs)
        // Base64.DEFAULT decoding throws IllegalArgumentException on malformed input; the
        // resulting bytes are the PKCS#8 encoding of the private key.
        val pkcs8Spec = PKCS8EncodedKeySpec(Base64.decode((keyDataArgs[0] as String).intern(), Base64.DEFAULT))

        val keyAlgKey = (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar()
        val keyAlgLength = 2 - ExpandableListView.getPackedPositionChild(0L)
        val keyAlgOffset = View.resolveSizeAndState(0, 0, 0) + 1635
        val keyAlgArgs = arrayOfNulls<Any>(1)
        decodeString(keyAlgKey, keyAlgLength, keyAlgOffset, keyAlgArgs)
        // getInstance throws NoSuchAlgorithmException for an unknown name; generatePrivate on the
        // next line throws InvalidKeySpecException if the bytes do not fit that key type.
        val keyFactory: KeyFactory = KeyFactory.getInstance((keyAlgArgs[0] as String).intern())
        jws.key = keyFactory.generatePrivate(pkcs8Spec)

        // jose4j signs here and returns header.payload.signature in Base64url; it throws
        // JoseException if the key does not suit the alg header.
        val compactSerialization: String = jws.compactSerialization
        val counter = listenerCounter + 81
        requestCounter = counter % 128
        if (counter % 2 != 0) {
            val check = 3 / 0
        }
        return compactSerialization
    }

    // Decodes a slice of the char table through reflectively resolved helpers and stores the result in array[0].
    private fun decodeString(byte_1: Char, byte_2: Int, byte_3: Int, array: Array<Any?>) {
        // The cursor drives both loops, but no shown line changes cursor.index inside them. The
        // third reflective method receives the cursor twice, so each loop ends only when that call
        // moves index up to byte_2.
        val cursor = DecodeCursor()
        // One long per output char. byte_2 is the output length and byte_3 the start in charTable;
        // for example, length 5 at offset 11 reads charTable[11] through charTable[15].
        val values = LongArray(byte_2)

        cursor.index = 0
        while (cursor.index < byte_2) {
            val index = cursor.index
            recursionIndex = (nextIndex + 51) % 128
            val tableChar = charTable[byte_3 + index]

            // First step: the char code goes through a one-int static method. It is resolved once,
            // then reused from the cache under its fixed key.
            val mixed = try {
                val cache = ReflectionCache.methodCache
                var method = cache[886793594]
                if (method == null) {
                    val classKey = ExpandableListView.getPackedPositionGroup(0L).toChar()
                    val classLength = -16777183 - Color.rgb(0, 0, 0)
                    val packedGroup = ExpandableListView.getPackedPositionForGroup(0)
                    method = (ReflectionCache.loadClass(classKey, classLength,
                        34 - (if (packedGroup < 0L) -1 else if (packedGroup == 0L) 0 else 1)) as Class<*>)
                        .getMethod("", Int::class.javaPrimitiveType)
                    cache[886793594] = method
                }
                (method as Method).invoke(null, tableChar.code) as Long
            } catch (e: Throwable) {
                // Method.invoke wraps exceptions in InvocationTargetException; rethrowing the
                // cause surfaces the original exception to the caller.
                throw e.cause ?: e
            }

            val position = cursor.index.toLong()
            // Second step: the first result, the loop position, sessionSeed and byte_1 together
            // produce the value stored for this index.
            val seed = sessionSeed
            val voice = try {
                val cache = ReflectionCache.methodCache
                var method = cache[-83422514]
                if (method == null) {
                    val cpuTime = android.os.Process.getElapsedCpuTime()
                    val classKey = ((if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1) + 49407).toChar()
                    val classLength = MotionEvent.axisFromString("") + 1501
                    val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    val loaded = ReflectionCache.loadClass(classKey, classLength,
                        (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 38) as Class<*>
                    val first = (seedOffset and 7).toByte()
                    val second = (first - 1).toByte()
                    val nameArgs = arrayOfNulls<Any>(1)
                    // Decodes the method name from byteTable; it must match a public method on the
                    // loaded class with four primitive parameters, or getMethod throws
                    // NoSuchMethodException.
                    decodeText(first.toShort(), second.toShort(), second.toShort(), nameArgs)
                    method = loaded.getMethod(nameArgs[0] as String,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType)
                    cache[-83422514] = method
                }
                (method as Method).invoke(null, mixed, position, seed, byte_1.code) as Long
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            values[index] = voice

            // Third step: it takes the cursor as both arguments and is the only place the shown
            // loop can advance.
            try {
                val cache = ReflectionCache.methodCache
                var method = cache[890162517]
                if (method == null) {
                    val classKey = (Color.argb(0, 0, 0, 0) + 22860).toChar()
                    val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    val length = PointF.length(0.0f, 0.0f)
                    val loaded = ReflectionCache.loadClass(classKey,
                        (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 1682,
                        (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 35) as Class<*>
                    val nameArgs = arrayOfNulls<Any>(1)
                    decodeText(0, 0, 0, nameArgs)
                    method = loaded.getMethod(nameArgs[0] as String, Any::class.java, Any::class.java)
                    cache[890162517] = method
                }
                (method as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // The second pass turns each stored long into a char; toInt then toChar keeps the low 16
        // bits, so 0x10041L becomes char code 0x0041.
        val decodeChars = CharArray(byte_2)
        cursor.index = 0
        while (cursor.index < byte_2) {
            val index = cursor.index
            nextIndex = (recursionIndex + 113) % 128
            decodeChars[index] = values[index].toInt().toChar()
            try {
                val cache = ReflectionCache.methodCache
                // Uses the same cache key as the first loop, so the method resolved there is
                // reused and the fallback runs only if that entry is missing.
                var method = cache[890162517]
                if (method == null) {
                    val length = PointF.length(0.0f, 0.0f)
                    val classKey = (22860 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1)).toChar()
                    val classLength = (android.os.Process.myPid() shr 22) + 1682
                    val length1 = PointF.length(0.0f, 0.0f)
                    val loaded = ReflectionCache.loadClass(classKey, classLength,
                        (if (length1 > 0.0f) 1 else if (length1 == 0.0f) 0 else -1) + 35) as Class<*>
                    val nameArgs = arrayOfNulls<Any>(1)
                    decodeText(0, 0, 0, nameArgs)
                    method = loaded.getMethod(nameArgs[0] as String, Any::class.java, Any::class.java)
                    cache[890162517] = method
                }
                (method as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // The caller reads the finished string back from array[0].
        array[0] = String(decodeChars)
    }

    @JvmStatic
    fun initCharTable() {
        // ByteBuffer defaults to big-endian, so every two ISO-8859-1 bytes form one char; filling
        // 1638 chars needs 3276 bytes, and get throws BufferUnderflowException on fewer.
        val decodeChars = CharArray(1638)
        ByteBuffer.wrap("".toByteArray(Charsets.ISO_8859_1))
            .asCharBuffer().get(decodeChars, 0, 1638)
        charTable = decodeChars
        // The fixed seed later passed to every second-step call in decodeString.
        sessionSeed = 1263708385984043954L
    }

    /**
     * Builds byte_2 * 4 + 1 bytes. The first byte is byte_1 * 4 + 97, and each later byte adds the
     * next byteTable entry to the running total, starting at index 4 - byte_3 * 4. For example,
     * byte_2 = 2 yields 9 bytes.
     */
    private fun decodeText(byte_1: Short, byte_2: Short, byte_3: Short, array: Array<Any?>) {
        val table = byteTable
        var position = 3 - byte_3 * 4
        val bytes = ByteArray(byte_2 * 4 + 1)
        val max = bytes.size - 1
        var i2 = byte_1 * 4 + 97
        var i = 0
        if (table == null) {
            i2 += max
        }
        while (true) {
            position++
            bytes[i] = i2.toByte()
            if (i == max) {
                // ISO-8859-1 maps each byte to exactly one char, so the string length equals
                // bytes.size.
                array[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            val next = table!![position]
            i++
            i2 += next
        }
    }

    @JvmStatic
    fun initByteTable() {
        // Replaces any earlier table with an empty array and sets the offset that decodeString
        // masks with 7.
        byteTable = ByteArray(0)
        seedOffset = 25
    }
}

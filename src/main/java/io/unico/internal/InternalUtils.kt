/*
 * Shared internal helpers: a Gson instance with media adapters, a bridge from coroutines to
 * listener callbacks, and size, regex, connectivity and file-hash utilities, plus private string
 * decoders. Several public helpers get literal text (a regex suffix, a system service name, a
 * default digest algorithm) at call time from decodeString or decodeKeyed rather than from
 * constants. Both decoders walk a char buffer position by position and hand the per-position
 * arithmetic to static methods loaded through ReflectionLoader. Each Method is cached in
 * ReflectionLoader.methodCache under a fixed integer key, and decodeMethodName builds the method
 * names from KEY_BYTES.
 */
package io.unico.internal

import android.content.Context
import android.graphics.Color
import android.graphics.PointF
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.Size
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import io.unico.liveness.sdk.core.Cancelable
import io.unico.liveness.sdk.core.StatusListener
import io.unico.liveness.sdk.core.model.OzAbstractMedia
import io.unico.liveness.sdk.exceptions.OzException
import java.io.File
import java.lang.reflect.Method
import java.security.MessageDigest
import java.util.Date
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import io.unico.sdk.capture.ReflectionCache as ReflectionLoader
import io.unico.internal.OzAbstractMediaSerializer as MediaSerializer
import io.unico.internal.getJWTToken as MediaDeserializer
import kotlinx.coroutines.Job

// Key material used by the string decoders below.
private val KEY_BYTES = byteArrayOf()
/**
 * KEY_MASK is only read through bitwise AND: masked with 7 it gives 3, and masked with 6 it gives
 * 2, the base values passed to decodeMethodName.
 */
private const val KEY_MASK = 43
private const val CIPHER_SALT = 7498066776678920516L
private const val CIPHER_INT_KEY = 1832792986
private const val CIPHER_CHAR_KEY = '\u339a'
private const val STRING_KEY = 4865297918335996353L

/**
 * One shared instance, with both adapters registered for the exact OzAbstractMedia type;
 * registerTypeAdapter matches that declared type only, not its subclasses.
 */
val gson: Gson = GsonBuilder()
    .registerTypeAdapter(OzAbstractMedia::class.java, MediaSerializer())
    .registerTypeAdapter(OzAbstractMedia::class.java, MediaDeserializer())
    .create()

/**
 * Floors the timestamp to a 31-second window and returns that window's start in seconds, e.g.
 * 62,500 ms gives 62500 / 31000 = 2, then 2 * 31 = 62; every instant in the same window returns
 * the same value.
 */
fun toTimeStep(date: Date): Long {
    val inputDateTime = date.time
    return (inputDateTime / 31000 * 31)
}

/**
 * Runs [onResponse] in this scope and reports its outcome to [handler] on [coroutineContext].
 */
fun <T> CoroutineScope.launchWithListener(
    onResponse: suspend () -> T,
    handler: StatusListener<T>?,
    coroutineContext: CoroutineContext = Dispatchers.Main,
    onError: (Throwable) -> OzException = { it as? OzException ?: OzException(it.message, it) }
): Cancelable {
    // onResponse runs on the receiver scope's own dispatcher, and only the callback switches to
    // coroutineContext. A null handler still runs the work but reports nothing. The default
    // onError passes an OzException through unchanged and wraps any other throwable, keeping its
    // message and cause.
    return launch {
        runCatching { onResponse() }
            .onSuccess { withContext(coroutineContext) { handler?.onSuccess(it) } }
            .onFailure { withContext(coroutineContext) { handler?.onError(onError(it)) } }
    }.toCancelable()
}

/** A [Cancelable] that cancels this job. */
fun Job.toCancelable(): Cancelable = object : Cancelable {
    // Delegates straight to Job.cancel, so repeated calls do nothing once the job is cancelled.
    override fun cancel() = this@toCancelable.cancel()
}

/**
 * Swaps width and height, e.g. 1920x1080 becomes 1080x1920.
 */
fun swapDimensions(frame: Size): Size {
    return Size(frame.height, frame.width)
}

/**
 * Returns the first capture group of the pattern built from [prefix] found in [text], or null.
 */
fun findFirstGroup(prefix: String, text: String): String? {
    // The pattern is prefix followed by a suffix decoded at call time; prefix is not escaped, so
    // regex metacharacters in it keep their meaning, and a new Regex is compiled on each call.
    val regex = Regex(prefix + decodeString("", AndroidCharacter.getMirror('0').code - 47))
    // Null when nothing matches or when the pattern has no first group.
    return regex.find(text)?.groupValues?.getOrNull(1)
}

fun isNetworkConnected(context: Context): Boolean {
    // The service name comes from decodeString, and the cast assumes the returned service is a
    // ConnectivityManager.
    val connectivityManager =
        context.getSystemService(decodeString("", (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 1)) as android.net.ConnectivityManager
    // No active network, or no capabilities for it, counts as offline.
    val network = connectivityManager.activeNetwork ?: return false
    val activeNetwork = connectivityManager.getNetworkCapabilities(network) ?: return false
    // Only these four transports count as connected; validated internet access is not checked.
    return when {
        activeNetwork.hasTransport(android.net.NetworkCapabilities.TRANSPORT_WIFI) -> true
        activeNetwork.hasTransport(android.net.NetworkCapabilities.TRANSPORT_CELLULAR) -> true
        activeNetwork.hasTransport(android.net.NetworkCapabilities.TRANSPORT_ETHERNET) -> true
        activeNetwork.hasTransport(android.net.NetworkCapabilities.TRANSPORT_BLUETOOTH) -> true
        else -> false
    }
}

/**
 * Hex digest of the file's content, or null if hashing fails.
 */
fun File.hashHex(
    algorithm: String = decodeKeyed(
        294921121 - TextUtils.lastIndexOf("", '0', 0, 0),
        "",
        "",
        "",
        (59367 - TextUtils.indexOf("", '0')).toChar()
    )
): String? {
    // Any failure, such as an unknown algorithm name or an I/O error, becomes null; the default
    // algorithm name is produced by decodeKeyed when the parameter is evaluated.
    return runCatching {
        val digest = MessageDigest.getInstance(algorithm)
        // Reads in 8 KB chunks so the file is never held whole in memory; use closes the stream
        // even when a read throws.
        inputStream().use { fis ->
            val buffer = ByteArray(8192)
            var bytesRead = fis.read(buffer)
            while (bytesRead != -1) {
                digest.update(buffer, 0, bytesRead)
                bytesRead = fis.read(buffer)
            }
        }
        // Each byte becomes two lowercase hex digits, with negative bytes shown unsigned, e.g. 10
        // gives 0a and -1 gives ff.
        digest.digest().joinToString("") { byte ->
            "%02x".format(byte)
        }
    }.getOrNull()
}

// Decodes a protected string using a per-position key schedule.
private fun decodeKeyed(shift: Int, keyText: String, cipherText: String, tableText: String, seed: Char): String {
    val table = tableText.toCharArray()
    val cipher = cipherText.toCharArray()
    val key = keyText.toCharArray()
    val cursor = CursorState()
    val keyCopy = key.copyOf()
    val tableCopy = table.copyOf()
    // Only key slot 0 and table slot 2 depend on seed and shift; all other starting values come
    // straight from keyText and tableText.
    keyCopy[0] = (keyCopy[0].code xor seed.code).toChar()
    tableCopy[2] = (tableCopy[2].code + shift).toChar()
    val out = CharArray(cipher.size)
    // cursor is shared with the reflective methods, which read and may change it, so position is
    // set here and advanced only at the end of each pass; output has one char per cipher char.
    cursor.position = 0
    while (cursor.position < cipher.size) {
        try {
            // Resolved once and stored under a fixed key, so later passes and later calls skip
            // loadClass and getMethod.
            var tableLookup = ReflectionLoader.methodCache[428235435]
            if (tableLookup == null) {
                val owner = ReflectionLoader.loadClass(
                    Color.alpha(0).toChar(),
                    2248 - SystemClock.elapsedRealtimeNanos().compareTo(0L),
                    50 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
                ) as Class<*>
                tableLookup = owner.getMethod(decodeMethodName(0, -1, 0), Any::class.java)
                ReflectionLoader.methodCache[428235435] = tableLookup
            }
            // tableIndex and keyIndex are both derived from cursor alone, by static methods
            // invoked with a null receiver.
            val tableIndex = (tableLookup as Method).invoke(null, cursor) as Int

            var keyLookup = ReflectionLoader.methodCache[-1711647489]
            if (keyLookup == null) {
                keyLookup = (ReflectionLoader.loadClass(
                    ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 43197).toChar(),
                    309 - (ViewConfiguration.getTapTimeout() shr 16),
                    TypedValue.complexToFloat(0).compareTo(0.0f) + 32
                ) as Class<*>).getMethod("", Any::class.java)
                ReflectionLoader.methodCache[-1711647489] = keyLookup
            }
            val keyIndex = (keyLookup as Method).invoke(null, cursor) as Int

            // step gets the key char at position mod 4 scaled by 32718 and the table char at
            // tableIndex, and updates cursor; its return value is ignored, and cursor.current is
            // read afterwards.
            val stepValue = keyCopy[cursor.position % 4].code * 32718
            val stepChar = tableCopy[tableIndex]
            var step = ReflectionLoader.methodCache[-990976189]
            if (step == null) {
                val owner = ReflectionLoader.loadClass(
                    (TextUtils.indexOf("", "", 0, 0) + 46516).toChar(),
                    2441 - KeyEvent.keyCodeFromString(""),
                    39 - SystemClock.elapsedRealtime().compareTo(0L)
                ) as Class<*>
                // low is 3 and high is -1, so decodeMethodName gets base 3, start -1 and
                // lengthFactor 0, which yields a one-char name.
                val low = (KEY_MASK and 7).toByte()
                val high = (low - 4).toByte()
                val intType = Int::class.javaPrimitiveType
                step = owner.getMethod(
                    decodeMethodName(low.toInt(), high.toInt(), (high + 1).toByte().toInt()),
                    Any::class.java,
                    intType,
                    intType
                )
                ReflectionLoader.methodCache[-990976189] = step
            }
            (step as Method).invoke(null, cursor, stepValue, stepChar.code)

            val mixValue = keyCopy[keyIndex].code * 32718
            val mixChar = tableCopy[tableIndex]
            var mix = ReflectionLoader.methodCache[-472419909]
            if (mix == null) {
                val owner = ReflectionLoader.loadClass(
                    (Color.argb(0, 0, 0, 0) + 39440).toChar(),
                    PointF.length(0.0f, 0.0f).compareTo(0.0f) + 2035,
                    (ViewConfiguration.getScrollDefaultDelay() shr 16) + 35
                ) as Class<*>
                val low = KEY_BYTES.size.toByte()
                val high = (low - 5).toByte()
                val intType = Int::class.javaPrimitiveType
                mix = owner.getMethod(
                    decodeMethodName(low.toInt(), high.toInt(), (high + 1).toByte().toInt()),
                    intType,
                    intType
                )
                ReflectionLoader.methodCache[-472419909] = mix
            }
            // The mixed char replaces the table entry at keyIndex, so later positions see a
            // changed table.
            val mixed = (mix as Method).invoke(null, mixValue, mixChar.code) as Char

            tableCopy[keyIndex] = mixed
            // The key slot takes cursor.current as set by step, so the key schedule changes at
            // every position.
            keyCopy[keyIndex] = cursor.current
            val keyChar = keyCopy[keyIndex]
            val position = cursor.position
            // All mask pairs are fixed, so the output char is the cipher char XOR the current key
            // char XOR one constant term, cut to 16 bits by toInt().toChar().
            val combined = keyChar.code.toLong() xor cipher[position].code.toLong() xor
                (CIPHER_SALT xor 0x19c905af6d3e339aL)
            out[position] = ((CIPHER_INT_KEY.toLong() xor 0x19c905af6d3e339aL).toInt().toLong() xor combined xor
                (CIPHER_CHAR_KEY.code.toLong() xor 0x19c905af6d3e339aL).toInt().toChar().code.toLong()).toInt().toChar()
            cursor.position = position + 1
        } catch (e: Throwable) {
            // Method.invoke wraps failures in InvocationTargetException; rethrowing the cause
            // surfaces the invoked method's own exception.
            throw e.cause ?: e
        }
    }
    return String(out)
}

// Decodes a protected string; the first four decoded chars are key material and are skipped.
private fun decodeString(cipherText: String, key: Int): String {
    val cipher = cipherText.toCharArray()
    val state = BufferState()
    // prepare builds the working buffer from the cipher and key; its first four chars serve as a
    // rotating key and are dropped from the result.
    val decoded = BufferState.prepare(STRING_KEY xor 0x3aafdcb9cab8a846L, cipher, key)
    state.index = 4
    while (state.index < decoded.size) {
        val index = state.index
        state.offset = index - 4
        // Each char is XORed with the key char at index mod 4, e.g. index 5 uses decoded[1] and
        // index 8 uses decoded[0], then passed to mix with its zero-based output offset and
        // STRING_KEY.
        val mixed = (decoded[index].code xor decoded[index % 4].code).toLong()
        try {
            var mix = ReflectionLoader.methodCache[1498316305]
            if (mix == null) {
                val owner = ReflectionLoader.loadClass(
                    (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar(),
                    1013 - ViewConfiguration.getZoomControlsTimeout().compareTo(0L),
                    31 - (KeyEvent.getMaxKeyCode() shr 16)
                ) as Class<*>
                // low is 2 and high is -1, giving decodeMethodName base 2, start -1 and
                // lengthFactor 0.
                val low = (KEY_MASK and 6).toByte()
                val high = (low - 3).toByte()
                val longType = Long::class.javaPrimitiveType
                mix = owner.getMethod(
                    decodeMethodName(low.toInt(), high.toInt(), (high + 1).toByte().toInt()),
                    longType,
                    longType,
                    longType
                )
                ReflectionLoader.methodCache[1498316305] = mix
            }
            decoded[index] = (mix as Method).invoke(null, mixed, (index - 4).toLong(), STRING_KEY) as Char

            var advance = ReflectionLoader.methodCache[-1689208409]
            if (advance == null) {
                advance = (ReflectionLoader.loadClass(
                    (MotionEvent.axisFromString("") + 19062).toChar(),
                    SystemClock.uptimeMillis().compareTo(0L) + 2947,
                    44 - (ViewConfiguration.getLongPressTimeout() shr 16)
                ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                ReflectionLoader.methodCache[-1689208409] = advance
            }
            (advance as Method).invoke(null, state, state)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }
    // Skips the four key chars, so the result is four chars shorter than the buffer.
    return String(decoded, 4, decoded.size - 4)
}

// Builds the name of a reflectively resolved decoder method from the key bytes.
private fun decodeMethodName(base: Int, start: Int, lengthFactor: Int): String {
    // Length is 1 - 4 * lengthFactor, so a factor of 0 gives one char and -1 gives five.
    val length = 1 - lengthFactor * 4
    // Each later char adds the next KEY_BYTES entry to the previous value; since index is
    // incremented before use, reads start at start + 5, e.g. base 3 and start -1 give a first
    // value of 114 and a first read of KEY_BYTES[4].
    var value = base * 2 + 108
    var index = start + 4
    val out = ByteArray(length)
    val last = length - 1
    var i = 0
    while (true) {
        index++
        out[i] = value.toByte()
        if (i == last) {
            // Bytes are mapped unsigned, so each char lies in 0..255 even when the running sum
            // wraps past 127.
            return String(CharArray(out.size) { (out[it].toInt() and 0xff).toChar() })
        }
        val b = KEY_BYTES[index]
        i++
        value += b
    }
}

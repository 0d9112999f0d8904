/*
 * Sets up a capture session client. Construction loads the remote, license, config and core
 * modules into the shared service locator. The session is looked up lazily on first fetch, so it
 * is only resolved after the modules are loaded. A private helper rebuilds string literals
 * character by character through methods looked up by reflection and cached in a shared table.
 */
package io.unico.sdk.capture

import android.content.Context
import android.graphics.Color
import android.os.Process
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import io.unico.sdk.capture.ServiceLocator as DependencyContainer

/**
 * Registers the capture modules in the dependency container and resolves the capture session on first use.
 */
class CaptureSessionClient(
    context: Context,
    licenseId: String,
    baseUrl: String,
    errorHandlerConfig: Boolean
) {

    /**
     * Runs before any member access, so the container holds all four modules before the lazy
     * session resolves.
     */
    init {
        DependencyContainer.loadModules(
            listOf(
                RemoteModule.create(context, baseUrl),
                LicenseModule.create(context, licenseId),
                ConfigModule.create(context, licenseId, errorHandlerConfig),
                CoreModule.create()
            )
        )
    }

    /**
     * Resolved once. If the container has no CaptureSession, the first access throws
     * NotImplementedError with a message starting with the class's simple name.
     */
    private val captureSession: CaptureSession by lazy {
        DependencyContainer.getOrNull(CaptureSession::class) as CaptureSession?
            ?: throw NotImplementedError(
                CaptureSession::class.simpleName + decodeString("", -Process.getGidForName("")).intern()
            )
    }

    /**
     * The first call also triggers the lazy lookup above.
     */
    suspend fun fetch(): String =
        captureSession.fetch()
}

private const val STRING_KEY = 8984375739926494768L

private val methodNameTable: ByteArray? = byteArrayOf()

// Decodes an obfuscated string literal; each character is mixed through methods resolved by reflection
private fun decodeString(encoded: String, seed: Int): String {
    val source = encoded.toCharArray()
    val state = DecodeState()
    val chars = DecodeState.transform(STRING_KEY xor 0x9e339bfded3e5b77uL.toLong(), source, seed)
    // The first four transformed characters act as a key, so decoding starts at index 4. For
    // example, position 9 is XORed with chars[1] and gets offset 5.
    state.index = 4
    while (state.index < chars.size) {
        val position = state.index
        state.offset = position - 4
        val mixed = (chars[position].code xor chars[position % 4].code).toLong()
        val offset = state.offset.toLong()
        val methods = ReflectionCache.methods
        try {
            // Handles are cached under fixed keys, so the class load and getMethod run only on the
            // first character.
            var mixMethod = methods[1091062713]
            if (mixMethod == null) {
                val target = ReflectionCache.loadClass(
                    3162 - TextUtils.indexOf("", ""),
                    TextUtils.getCapsMode("", 0, 0).toChar(),
                    View.resolveSize(0, 0) + 37
                ) as Class<*>
                val primitiveLong = Long::class.javaPrimitiveType
                mixMethod = target.getMethod(decodeMethodName(0, 0, 0), primitiveLong, primitiveLong, primitiveLong)
                methods[1091062713] = mixMethod
            }
            chars[position] = (mixMethod as Method).invoke(null, mixed, offset, STRING_KEY) as Char
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        try {
            var advanceMethod = methods[27327316]
            if (advanceMethod == null) {
                val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                val sign = if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1
                advanceMethod = (ReflectionCache.loadClass(
                    (ViewConfiguration.getPressedStateDuration() shr 16) + 3354,
                    (-16777216 - Color.rgb(0, 0, 0)).toChar(),
                    sign + 54
                ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                methods[27327316] = advanceMethod
            }
            (advanceMethod as Method).invoke(null, state, state)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }
    // Drops the four key characters, so the result is four shorter than the transformed array.
    return String(chars, 4, chars.size - 4)
}

// Builds the name of the reflectively looked-up mixing method
private fun decodeMethodName(first: Int, second: Int, length: Short): String {
    val table = methodNameTable
    val size = length * 2 + 1
    var tableIndex = 4 - second * 3
    var value = 106 - first * 2
    val bytes = ByteArray(size)
    val last = size - 1
    var position = 0
    if (table == null) {
        val step = tableIndex
        tableIndex++
        value += step
    }
    // Each byte is the running value before the next table entry is added. The loop returns after
    // writing the last position, so a one-byte result reads no table entry.
    while (true) {
        bytes[position] = value.toByte()
        val next = position + 1
        if (position == last) {
            // Masking with 0xff reads each byte as 0–255 instead of a sign-extended value.
            return String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
        }
        value += table!![tableIndex]
        tableIndex++
        position = next
    }
}

/*
 * Holds an immutable set of three values, a bundle identifier, a build version and an optional
 * string, and gives them value equality and a text form. equals and hashCode both use all three
 * fields, and a null string is allowed. toString builds its three labels at call time through
 * decodeString. decodeString transforms a char buffer by calling helper methods that it finds by
 * reflection and stores in ReflectionCache, so later calls skip the lookup. decodeBytes produces
 * the name of one of those methods.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration

import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache as DynamicLoader

/**
 *  Esta classe trata-se de uma classe imutável contendo três valores de configuração.
 *
 *  @property identifier o identificador do bundle.
 *  @property buildInfo a versão do build.
 *  @property value um valor textual opcional.
 */
class SdkConfiguration internal constructor(private val identifier: BundleIdentifier, private val buildInfo: BuildVersion, private val value: String?){
    companion object {
        private val key = 6604464937013553439L
        private val encodedKeyBytes: ByteArray? = byteArrayOf()

        // Builds a string from the encoded byte table; every byte becomes one char in the range 0..255.
        private fun decodeBytes(n: Int, offset: Int, length: Int, result: Array<Any?>) {
            // For the call made in decodeString, with all three arguments 0, xorSum starts at 106,
            // size is 1 and ki is 3.
            var xorSum = length * 4 + 106
            val bytes = encodedKeyBytes
            val size = offset * 2 + 1
            var ki = 3 - n * 2
            val data = ByteArray(size)
            val last = size - 1
            if (bytes == null) {
                xorSum += last
            }
            var idx = 0
            // When size is 1, last is 0, so the first pass stores one byte and returns before any
            // table byte is read.
            while (true) {
                ki++
                data[idx] = xorSum.toByte()
                if (idx == last) {
                    result[0] = String(CharArray(size) { (data[it].toInt() and 0xff).toChar() })
                    return
                }
                idx++
                xorSum += bytes!![ki]
            }
        }

        // Decodes an encoded string; the first four chars of the intermediate buffer are skipped in the result.
        private fun decodeString(input: String?, lenHint: Int, result: Array<Any?>) {
            val chars = input?.toCharArray()
            val st = DecodeState()
            val intermediate = DecodeState.prepareChars(key xor -0x61cc640212c1a489L, chars, lenHint)
            // Positions 0 to 3 hold the four chars that every later char is combined with, so the
            // transform starts at 4.
            st.position = 4
            while (st.position < intermediate.size) {
                val i = st.position
                st.index = i - 4
                // Positions cycle through those four key chars through i % 4; for example,
                // position 6 uses position 2.
                val xorKeyByte = (intermediate[i].code xor intermediate[i % 4].code).toLong()
                val counter = st.index.toLong()
                // The order of these three Long values must match the three Long.TYPE parameters
                // given to getMethod below.
                val tmp = arrayOf(xorKeyByte, counter, key)
                val cache = DynamicLoader.methodCache
                try {
                    // The method is looked up only when the cache has no entry for this key; once
                    // stored, every later char and call reuses it.
                    var method = cache[1091062713] as Method?
                    if (method == null) {
                        val loaded = DynamicLoader.loadClass(
                            java.lang.Long.signum(SystemClock.elapsedRealtimeNanos()) + 3161,
                            View.MeasureSpec.getSize(0).toChar(),
                            37 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
                        ) as Class<*>
                        val methodName = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, 0, methodName)
                        method = loaded.getMethod(methodName[0] as String, java.lang.Long.TYPE, java.lang.Long.TYPE, java.lang.Long.TYPE)
                        cache[1091062713] = method
                    }
                    val decodedChar = method!!.invoke(null, *tmp) as Char
                    intermediate[i] = decodedChar
                } catch (e: Throwable) {
                    // Throws the cause when there is one, so an exception thrown inside the
                    // invoked method reaches the caller instead of its reflective wrapper.
                    throw e.cause ?: e
                }
                try {
                    var advance = cache[27327316] as Method?
                    if (advance == null) {
                        advance = (DynamicLoader.loadClass(
                            3354 - TextUtils.getOffsetBefore("", 0),
                            View.combineMeasuredStates(0, 0).toChar(),
                            Color.blue(0) + 54
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[27327316] = advance
                    }
                    // Nothing else in the loop body changes st.position, so the loop ends only if
                    // this call moves it forward.
                    advance!!.invoke(null, st, st)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            result[0] = String(intermediate, 4, intermediate.size - 4)
        }
    }

    /**
     * This method is responsible for recovering the bundle identifier.
     *
     * @returns the bundle identifier.
     */
    fun getBundleIdentifier(): BundleIdentifier = identifier

    /**
     * This method is responsible for recovering the optional string value.
     *
     * @returns the current string value.
     */
    fun getStringValue(): String? = value

    /**
     * This method is responsible for recovering the build version.
     *
     * @returns the build version.
     */
    fun getBuild(): BuildVersion = buildInfo

    final override fun equals(other: Any?): Boolean {
        return when {
            // A same-reference check short-circuits before the field comparisons; the string field
            // may be null on either side.
            this === other -> true
            other !is SdkConfiguration -> false
            identifier != other.identifier -> false
            buildInfo != other.buildInfo -> false
            value != other.value -> false
            else -> true
        }
    }

    override fun hashCode(): Int {
        var result = identifier.hashCode()
        result = 31 * result + buildInfo.hashCode()
        // A null string contributes 0, so two instances that are equal with null values still hash
        // the same.
        result = 31 * result + (value?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        val prefix = arrayOfNulls<Any>(1)
        // Each label is decoded again on every call; only the reflected methods are cached, not
        // the resulting strings.
        decodeString("", KeyEvent.getModifierMetaStateMask().toByte() + 1, prefix)
        val identifierPart = (prefix[0] as String).intern() + identifier
        val separator = arrayOfNulls<Any>(1)
        decodeString("", -1 - ImageFormat.getBitsPerPixel(0), separator)
        val buildPart = (separator[0] as String).intern() + buildInfo
        val valueLabel = arrayOfNulls<Any>(1)
        decodeString("", ViewConfiguration.getJumpTapTimeout() shr 16, valueLabel)
        // A null value is printed as the text "null" by string concatenation.
        return identifierPart + buildPart + (valueLabel[0] as String).intern() + value + ""
    }
}

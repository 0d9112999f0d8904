/*
 * Holds a rules configuration that Gson fills from the podium_version, rules_version, action,
 * constants, callbacks, stages and capture keys, and exposes three of those fields through
 * getters. Equality and hashing use all seven fields, so two configs match only when every field
 * matches. toString joins the field values with seven labels, each produced by decryptText into a
 * one-slot array. decryptText depends on the companion's seed and on methods it resolves by
 * reflection and keeps in ReflectionCache.methodCache. It asks decryptBytes for one of those
 * method names.
 */
package io.unico.internal

import android.graphics.PointF
import android.os.Process
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import com.google.gson.JsonElement
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache

/**
 * Rules configuration read from its JSON keys.
 */
data class RulesConfig(

        /**
         * Podium version
         */
        @field:SerializedName("podium_version")
        private val podiumVersion: String,

        /**
         * Rules version
         */
        @field:SerializedName("rules_version")
        private val rulesVersion: String,

        /**
         * Action string
         */
        @field:SerializedName("action")
        private val action: String,

        /**
         * Constants
         */
        @field:SerializedName("constants")
        private val constants: List<JsonElement>,

        /**
         * List of callback names
         */
        @field:SerializedName("callbacks")
        private val callbacks: List<String>,

        /**
         * Stages.
         */
        @field:SerializedName("stages")
        private val stages: StepConfigSet,

        /**
         * Capture entries.
         */
        @field:SerializedName("capture")
        private val capture: List<CaptureItem>

) {

    /**
     * Returns the entries read from the capture key, not the rules_version string.
     */
    fun getRulesVersionList(): List<CaptureItem> {
        return capture
    }

    fun getConstants(): List<JsonElement> {
        return constants
    }

    fun getStages(): StepConfigSet {
        return stages
    }

    /**
     * Identity is the fast path; after that the fields are compared one by one, and the first
     * mismatch returns false.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RulesConfig) return false

        if (podiumVersion != other.podiumVersion) return false
        if (rulesVersion != other.rulesVersion) return false
        if (action != other.action) return false
        if (constants != other.constants) return false
        if (callbacks != other.callbacks) return false
        if (stages != other.stages) return false
        if (capture != other.capture) return false

        return true
    }

    /**
     * Folds the seven field hashes with multiplier 31, using the same fields equals compares, so
     * equal configs give equal hashes.
     */
    override fun hashCode(): Int {
        var result = podiumVersion.hashCode()
        result = 31 * result + rulesVersion.hashCode()
        result = 31 * result + action.hashCode()
        result = 31 * result + constants.hashCode()
        result = 31 * result + callbacks.hashCode()
        result = 31 * result + stages.hashCode()
        result = 31 * result + capture.hashCode()
        return result
    }

    /**
     * Each label is decoded into its own one-element array, with an offset taken from a platform
     * call.
     */
    override fun toString(): String {
        val podiumLabel = arrayOfNulls<Any>(1)
        decryptText("", TextUtils.getTrimmedLength(""), podiumLabel)
        val length = PointF.length(0.0f, 0.0f)
        val sign = if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1
        val rulesLabel = arrayOfNulls<Any>(1)
        decryptText("", sign, rulesLabel)
        val actionLabel = arrayOfNulls<Any>(1)
        decryptText("", ViewConfiguration.getJumpTapTimeout() shr 16, actionLabel)
        val constantsLabel = arrayOfNulls<Any>(1)
        decryptText("", -1 - MotionEvent.axisFromString(""), constantsLabel)
        val callbacksLabel = arrayOfNulls<Any>(1)
        decryptText("", Gravity.getAbsoluteGravity(0, 0), callbacksLabel)
        val stagesLabel = arrayOfNulls<Any>(1)
        decryptText("", TextUtils.getTrimmedLength(""), stagesLabel)
        val captureLabel = arrayOfNulls<Any>(1)
        decryptText("", ViewConfiguration.getMaximumFlingVelocity() shr 16, captureLabel)
        // The casts rely on decryptText having filled slot 0, which it does unless it throws;
        // intern returns the pooled copy of each label.
        return ((podiumLabel[0] as String).intern() + podiumVersion
                + (rulesLabel[0] as String).intern() + rulesVersion
                + (actionLabel[0] as String).intern() + action
                + (constantsLabel[0] as String).intern() + constants
                + (callbacksLabel[0] as String).intern() + callbacks
                + (stagesLabel[0] as String).intern() + stages
                + (captureLabel[0] as String).intern() + capture
                + "")
    }

    companion object {
        /**
         * Mixed into the key given to CipherState.prepare and passed as the third argument of
         * every per-character call; the shown code never reassigns it.
         */
        private var seed = 2095351470438642900L

        /**
         * Read by decryptBytes; when it is null, the starting value is replaced by the length
         * minus that value before the loop.
         */
        private var keyBytes: ByteArray? = byteArrayOf()

        /**
         * Decodes an obfuscated string and stores it in out[0].
         */
        private fun decryptText(text: String?, offset: Int, out: Array<Any?>) {
            val chars = text?.toCharArray()
            val state = CipherState()
            // prepare returns a char array whose first four entries are mixers: the loop starts at
            // 4 and the final string skips them.
            val decoded = CipherState.prepare(seed xor 0x3aafdcb9cab8a846L, chars, offset)
            state.index = 4
            while (state.index < decoded.size) {
                val index = state.index
                val position = index - 4
                state.offset = position
                // Each character is XORed with one of the first four entries, chosen by index
                // modulo 4; for example, index 6 pairs with entry 2.
                val mixed = (decoded[index].code xor decoded[index % 4].code).toLong()
                val cache = ReflectionCache.methodCache
                val charValue: Char
                try {
                    // On a cache miss, loads the owner class and resolves a static method taking
                    // three longs. It is stored under the same key, so later characters reuse it.
                    var method = cache[1498316305]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                                (ViewConfiguration.getEdgeSlop() shr 16).toChar(),
                                (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 1012,
                                31 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decryptBytes(0, 0, 0, nameOut)
                        method = owner.getMethod(nameOut[0] as String,
                                Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType)
                        cache[1498316305] = method
                    }
                    charValue = (method as Method).invoke(null, mixed, position.toLong(), seed) as Char
                } catch (e: Throwable) {
                    // Reflection wraps errors thrown by the target in InvocationTargetException,
                    // so the cause is rethrown to surface the real error.
                    throw e.cause ?: e
                }
                // The first four entries are never rewritten, so every position mixes with the
                // same four values.
                decoded[index] = charValue
                try {
                    // The loop body never changes state.index itself, so the loop ends only if
                    // this call updates it.
                    var method = cache[-1689208409]
                    if (method == null) {
                        method = (ReflectionCache.loadClass(
                                (KeyEvent.getModifierMetaStateMask().toByte() + 19062).toChar(),
                                2948 - (Process.getThreadPriority(0) + 20 shr 6),
                                43 - ExpandableListView.getPackedPositionChild(0L)) as Class<*>)
                                .getMethod("", Any::class.java, Any::class.java)
                        cache[-1689208409] = method
                    }
                    // Advances the cipher state to the next character
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Drops the four leading entries; a decoded array of exactly four yields an empty
            // string.
            out[0] = String(decoded, 4, decoded.size - 4)
        }

        /**
         * Decodes an obfuscated byte sequence and stores it in out[0].
         */
        private fun decryptBytes(lengthSeed: Int, indexSeed: Short, valueSeed: Short, out: Array<Any?>) {
            val key = keyBytes
            // The seeds set the start: keyIndex is 3 - 4*indexSeed, length is 1 - 3*lengthSeed and
            // the first value is 112 - 2*valueSeed. With all seeds 0, as decryptText passes them,
            // length is 1, so only the first value is written and key is never indexed.
            var keyIndex = 3 - indexSeed * 4
            val length = 1 - lengthSeed * 3
            var current = 112 - valueSeed * 2
            val result = ByteArray(length)
            var position = 0
            if (key == null) {
                current = length + -current
            }

            // Each later byte is the previous value minus the next key byte, truncated when
            // stored. keyIndex is incremented before the read, so with indexSeed 0 the first key
            // byte read is at index 4.
            while (true) {
                result[position] = current.toByte()
                position++
                if (position == length) break
                keyIndex++
                current += -key!![keyIndex]
            }

            // ISO-8859-1 maps each byte to the char with the same unsigned value, giving one char
            // per byte.
            out[0] = String(result, Charsets.ISO_8859_1)
        }
    }
}

/*
 * Holds one analysis result as a parcelable record: optional resolution, analysis type, an
 * on-device flag, the source media and an optional confidence score. The companion object keeps
 * three key fields and two routines that build text at run time. decodeString turns a walk over a
 * byte table into a string, and decryptString runs a per-character loop through helper methods
 * looked up by reflection and cached in ReflectiveLoader.methodCache. toString calls decryptString
 * once per label and joins each label with the matching field value. The companion's init block
 * sets the keys before any of this can run.
 */
package io.unico.liveness.sdk.analysis.entity

import android.graphics.Color
import android.os.Parcelable
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.internal.DecryptionState
import kotlinx.parcelize.Parcelize
import java.lang.reflect.Method
import kotlin.math.sign
import io.unico.sdk.capture.ReflectionCache as ReflectiveLoader

/**
 * Parcelize generates the Parcelable plumbing from the constructor properties, and JvmOverloads
 * adds a Java constructor without confidenceScore, which then defaults to null.
 */
@Parcelize
data class ResultMedia @JvmOverloads constructor(
    val resolution: Resolution?,
    val type: Analysis.Type,
    val isOnDevice: Boolean,
    val sourceMedia: SourceMedia,
    val confidenceScore: Float? = null
) : Parcelable {
    /**
     * Initialising the companion runs initKeys once, before decryptString can read the key fields.
     */
    companion object {
        /**
         * These three keys are each XORed with the same 64-bit mask in decryptString, so they only
         * mean something once initKeys has set them.
         */
        private var xorKeyInt = 0
        private var xorKeyLong = 0L
        private var xorKeyChar = '\u0000'

        /**
         * Byte table read by decodeString; its size is also passed as a seed when the first helper
         * method name is built.
         */
        private val encryptedBytes = byteArrayOf()
        private const val CACHE_SIZE: Int = 211

        init {
            initKeys()
        }

        /**
         * JvmStatic exposes this as a static method to Java callers; calling it again only
         * rewrites the same values.
         */
        @JvmStatic
        fun initKeys() {
            xorKeyLong = 1858022572277248922L
            xorKeyInt = 1832792986
            xorKeyChar = '\u18f4'
        }

        /**
         * Asks ReflectiveLoader for a class picked by a key character, an offset and a length, and
         * casts the result to Class.
         */
        private fun loadClass(classKey: Char, offset: Int, length: Int): Class<*> {
            return ReflectiveLoader.loadClass(classKey, offset, length) as Class<*>
        }

        // Builds a method name from the encrypted byte table.
        private fun decodeString(offsetSeed: Short, valueSeed: Short, lengthSeed: Byte, result: Array<Any?>) {
            // The seeds fix where the walk starts, the first byte value and the output length. For
            // example, seeds 0, 1, 0 give index 4, value 114 and size 1, so one byte is written
            // and the table is never read.
            var index = offsetSeed * 4 + 4
            val table = encryptedBytes
            var value = 116 - valueSeed * 2
            val size = lengthSeed * 3 + 1
            val decoded = ByteArray(size)
            var position = -1
            val last = size - 1
            while (true) {
                position++
                decoded[position] = value.toByte()
                if (position == last) {
                    // The hibyte constructor of java.lang.String builds each char with a high byte
                    // of 0, so every output char is in 0..255.
                    result[0] = java.lang.String(decoded, 0).toString()
                    return
                } else {
                    // Each next byte is the running value plus the next table entry, so the output
                    // is a running sum over the table.
                    value = table[index] + value
                    index += 1
                }
            }
        }

        // Decodes an obfuscated string literal through reflectively loaded helper methods.
        private fun decryptString(keyOffset: Int, seed: String?, data: String?, key: String?, seedMask: Char, result: Array<Any?>) {
            val keyChars = key!!.toCharArray()
            val dataChars = data!!.toCharArray()
            val seedSource = seed!!.toCharArray()
            val length = seedSource.size
            val seedChars = CharArray(length)
            val keyLength = keyChars.size
            val workingKey = CharArray(keyLength)
            // The seed and key are copied into working arrays that the loop changes freely.
            System.arraycopy(seedSource, 0, seedChars, 0, length)
            System.arraycopy(keyChars, 0, workingKey, 0, keyLength)
            // Only the first seed char is masked and only the third key char is shifted, so a key
            // shorter than three chars fails here.
            seedChars[0] = (seedChars[0].code xor seedMask.code).toChar()
            workingKey[2] = (workingKey[2].code + keyOffset).toChar()
            val dataLength = dataChars.size
            val output = CharArray(dataLength)
            val state = DecryptionState()
            // Methods are cached under fixed integer ids, so the class lookup and getMethod run
            // only on the first pass, and later characters reuse them.
            val methodCache = ReflectiveLoader.methodCache
            state.index = 0
            while (state.index < dataLength) {
                try {
                    var keyIndexMethod = methodCache[428235435]
                    if (keyIndexMethod == null) {
                        // The class key, offset and length come from fixed numbers combined with
                        // framework call results.
                        val loadedClass = loadClass(
                            (-1 - TextUtils.lastIndexOf("", '0')).toChar(),
                            2247 - (ViewConfiguration.getScrollBarSize() shr 8),
                            TextUtils.indexOf("", '0', 0, 0) + 51
                        )
                        val tableLength = encryptedBytes.size.toByte()
                        val methodName = arrayOfNulls<Any>(1)
                        decodeString(0.toShort(), tableLength.toShort(), (tableLength - 4).toByte(), methodName)
                        keyIndexMethod = loadedClass.getMethod(methodName[0] as String, Any::class.java)
                        methodCache[428235435] = keyIndexMethod
                    }
                    // The helper reads the shared state object and returns the working-key index
                    // for this character.
                    val keyIndex = (keyIndexMethod as Method).invoke(null, state) as Int

                    var seedIndexMethod = methodCache[-1711647489]
                    if (seedIndexMethod == null) {
                        val loadedClass = loadClass(
                            (43197 - TextUtils.indexOf("", "", 0)).toChar(),
                            (ViewConfiguration.getPressedStateDuration() shr 16) + 309,
                            31 - TextUtils.indexOf("", '0', 0)
                        )
                        seedIndexMethod = loadedClass.getMethod("", Any::class.java)
                        methodCache[-1711647489] = seedIndexMethod
                    }
                    // A second helper gives the seed slot that is read now and overwritten after
                    // the mix.
                    val seedIndex = (seedIndexMethod as Method).invoke(null, state) as Int

                    val seedProduct = seedChars[state.index % 4].code * 32718
                    val keyChar = workingKey[keyIndex]
                    var updateMethod = methodCache[-990976189]
                    if (updateMethod == null) {
                        val loadedClass = loadClass(
                            (46515 - MotionEvent.axisFromString("")).toChar(),
                            2440 - KeyEvent.getModifierMetaStateMask().toByte(),
                            38 - ExpandableListView.getPackedPositionForGroup(0).sign
                        )
                        val methodName = arrayOfNulls<Any>(1)
                        decodeString(0.toShort(), 1.toShort(), 0.toByte(), methodName)
                        updateMethod = loadedClass.getMethod(
                            methodName[0] as String,
                            Any::class.java,
                            Int::class.java,
                            Int::class.java
                        )
                        methodCache[-990976189] = updateMethod
                    }
                    (updateMethod as Method).invoke(null, state, seedProduct, keyChar.code)

                    val stateProduct = seedChars[seedIndex].code * 32718
                    val mixedKeyChar = workingKey[keyIndex]
                    var mixMethod = methodCache[-472419909]
                    if (mixMethod == null) {
                        val loadedClass = loadClass(
                            (39440 - Color.green(0)).toChar(),
                            2035 - ExpandableListView.getPackedPositionGroup(0L),
                            36 - SystemClock.elapsedRealtime().sign
                        )
                        val methodName = arrayOfNulls<Any>(1)
                        decodeString(0.toShort(), 0.toShort(), 0.toByte(), methodName)
                        mixMethod = loadedClass.getMethod(methodName[0] as String, Int::class.java, Int::class.java)
                        methodCache[-472419909] = mixMethod
                    }
                    // The mixed char replaces workingKey[seedIndex], so later characters see a
                    // changed key.
                    val mixedChar = (mixMethod as Method).invoke(null, stateProduct, mixedKeyChar.code) as Char

                    workingKey[seedIndex] = mixedChar
                    val current = state.current
                    seedChars[seedIndex] = current
                    val position = state.index
                    // The output char is the state char XOR the data char XOR the three masked key
                    // terms; the final toInt().toChar() keeps only the low 16 bits.
                    output[position] = ((current.code xor dataChars[position].code).toLong()
                            xor (xorKeyLong xor 0x19c905af6d3e339aL)
                            xor (xorKeyInt.toLong() xor 0x19c905af6d3e339aL).toInt().toLong()
                            xor (xorKeyChar.code.toLong() xor 0x19c905af6d3e339aL).toInt().toChar().code.toLong())
                        .toInt().toChar()
                    // The index is advanced here rather than by the helpers, so the loop ends
                    // after dataLength passes.
                    state.index = position + 1
                } catch (e: Throwable) {
                    // Reflective calls wrap failures in InvocationTargetException, so the cause is
                    // rethrown when there is one.
                    throw e.cause ?: e
                }
            }
            result[0] = String(output)
        }
    }

    /**
     * Builds the text as label, value pairs in a fixed order: resolution, type, on-device flag,
     * source media, then confidence score.
     */
    override fun toString(): String {
        val prefixResult = arrayOfNulls<Any>(1)
        // Each label call passes its own key offset and seed mask, computed from framework values,
        // so each label comes out of the same routine with different parameters.
        decryptString(
            (ViewConfiguration.getEdgeSlop() shr 16) + 17958684,
            "",
            "",
            "\u0000\u0000\u0000\u0000",
            TextUtils.indexOf("", "", 0).toChar(),
            prefixResult
        )
        // intern returns the canonical pooled instance of the decoded label.
        val prefix = (prefixResult[0] as String).intern()
        // A null resolution gives the text null here rather than an exception.
        val resolutionText = resolution.toString()

        val typeLabelResult = arrayOfNulls<Any>(1)
        decryptString(
            (ViewConfiguration.getLongPressTimeout() shr 16) - 637462153,
            "",
            "",
            "\u0000\u0000\u0000\u0000",
            (48 - AndroidCharacter.getMirror('0').code).toChar(),
            typeLabelResult
        )
        val typeLabel = (typeLabelResult[0] as String).intern()
        val typeText = type.toString()

        val onDeviceLabelResult = arrayOfNulls<Any>(1)
        decryptString(
            -767806046 - View.resolveSize(0, 0),
            "",
            "",
            "\u0000\u0000\u0000\u0000",
            (19855 - TextUtils.getTrimmedLength("")).toChar(),
            onDeviceLabelResult
        )
        val onDeviceLabel = (onDeviceLabelResult[0] as String).intern()
        val onDevice = isOnDevice

        val sourceMediaLabelResult = arrayOfNulls<Any>(1)
        decryptString(
            ViewConfiguration.getDoubleTapTimeout() shr 16,
            "",
            "",
            "\u0000\u0000\u0000\u0000",
            (1841 - (ViewConfiguration.getTapTimeout() shr 16)).toChar(),
            sourceMediaLabelResult
        )
        val sourceMediaLabel = (sourceMediaLabelResult[0] as String).intern()
        val sourceMediaText = sourceMedia.toString()

        val confidenceLabelResult = arrayOfNulls<Any>(1)
        decryptString(
            ViewConfiguration.getMaximumFlingVelocity() shr 16,
            "",
            "",
            "\u0000\u0000\u0000\u0000",
            (Color.argb(0, 0, 0, 0) + 34599).toChar(),
            confidenceLabelResult
        )
        // A null confidenceScore is appended as null, because string concatenation renders null
        // references that way.
        return prefix + resolutionText + typeLabel + typeText + onDeviceLabel + onDevice + sourceMediaLabel +
                sourceMediaText + (confidenceLabelResult[0] as String).intern() + confidenceScore + ""
    }
}

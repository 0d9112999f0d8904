/*
 * Builds a text description of a face-capture screen's UI customization settings. The data class
 * holds ten appearance properties, and its toString override joins a label string before each
 * property's own text. Each label is not written in the source: it is produced at run time by
 * decodeChars or decodeWithKey. Both decoders run their per-character steps through helper methods
 * that are looked up by reflection on first use and then kept in ReflectionCache.methods under
 * fixed integer ids. decodeName supplies the method names for most of those lookups.
 */
package io.unico.liveness.sdk.customization

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import io.unico.internal.CipherState
import io.unico.internal.DecoderState
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache

data class UICustomization @JvmOverloads constructor(
    val toolbarCustomization: ToolbarCustomization = ToolbarCustomization(),
    val centerHintCustomization: CenterHintCustomization = CenterHintCustomization(),
    val hintAnimation: HintAnimation = HintAnimation(),
    val faceFrameCustomization: FaceFrameCustomization = FaceFrameCustomization(),
    val versionLabelCustomization: VersionLabelCustomization = VersionLabelCustomization(),
    val backgroundCustomization: BackgroundCustomization = BackgroundCustomization(),
    var hideStatusBar: Boolean = true,
    var dialogStyle: Int? = null,
    var antiScamCustomization: AntiScamCustomization? = null,
    var logoCustomization: LogoCustomization? = null
) {

    /**
     * Output order is fixed: toolbar, center hint, hint animation, face frame, version label,
     * background, hideStatusBar, dialogStyle, antiScam, logo. Each value is preceded by its
     * decoded label, and every label is decoded again on each call.
     */
    override fun toString(): String {
        // Only the sign of this reading is used. The if-chain turns it into -1, 0 or 1, so the
        // length passed to decodeChars is 36 moved by at most one.
        val elapsed = SystemClock.elapsedRealtimeNanos()
        val toolbarOut = arrayOfNulls<Any>(1)
        decodeChars(
            (Drawable.resolveOpacity(0, 0) + 43977).toChar(),
            (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1) + 36,
            Gravity.getAbsoluteGravity(0, 0),
            toolbarOut
        )
        // The decoder writes its result into slot 0 of the one-element array. intern() then
        // returns the pooled copy of that string, so repeated calls yield the same String
        // instance.
        val toolbarPrefix = (toolbarOut[0] as String).intern()
        val toolbarText = toolbarCustomization.toString()

        val centerHintOut = arrayOfNulls<Any>(1)
        decodeChars(
            (TextUtils.indexOf("", "") + 18560).toChar(),
            Color.argb(0, 0, 0, 0) + 26,
            (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 37,
            centerHintOut
        )
        val centerHintPrefix = (centerHintOut[0] as String).intern()
        val centerHintText = centerHintCustomization.toString()

        val hintAnimationOut = arrayOfNulls<Any>(1)
        val pointLength = PointF.length(0.0f, 0.0f)
        decodeChars(
            (40373 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).toChar(),
            16 - TextUtils.getCapsMode("", 0, 0),
            (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 63,
            hintAnimationOut
        )
        val hintAnimationPrefix = (hintAnimationOut[0] as String).intern()
        val hintAnimationText = hintAnimation.toString()

        val faceFrameOut = arrayOfNulls<Any>(1)
        // Unlike the other labels, this one goes through the keyed decoder. The arguments are, in
        // order, the key char, the text to decode, a shift applied to table entry 2, the four-char
        // table and the seed.
        decodeWithKey(
            TextUtils.getCapsMode("", 0, 0).toChar(),
            "",
            View.MeasureSpec.getSize(0) + 832062298,
            "\u0000\u0000\u0000\u0000",
            "",
            faceFrameOut
        )
        val faceFramePrefix = (faceFrameOut[0] as String).intern()
        val faceFrameText = faceFrameCustomization.toString()

        val versionLabelOut = arrayOfNulls<Any>(1)
        decodeChars(
            (23995 - TextUtils.indexOf("", "")).toChar(),
            28 - View.MeasureSpec.makeMeasureSpec(0, 0),
            TextUtils.indexOf("", '0', 0, 0) + 80,
            versionLabelOut
        )
        val versionLabelPrefix = (versionLabelOut[0] as String).intern()
        val versionLabelText = versionLabelCustomization.toString()

        val backgroundOut = arrayOfNulls<Any>(1)
        decodeWithKey(
            ((ViewConfiguration.getMaximumFlingVelocity() shr 16) + 36753).toChar(),
            "",
            TextUtils.indexOf("", ""),
            "\u0000\u0000\u0000\u0000",
            "",
            backgroundOut
        )
        val backgroundPrefix = (backgroundOut[0] as String).intern()
        val backgroundText = backgroundCustomization.toString()

        val hideStatusBarOut = arrayOfNulls<Any>(1)
        // As with the elapsed-time readings, only the sign of the CPU time reaches the decoder,
        // shifting the key char by at most one.
        val cpuTime = Process.getElapsedCpuTime()
        decodeWithKey(
            (27441 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1)).toChar(),
            "",
            Color.alpha(0),
            "\u0000\u0000\u0000\u0000",
            "",
            hideStatusBarOut
        )
        val hideStatusBarPrefix = (hideStatusBarOut[0] as String).intern()
        // The Boolean is appended directly during string concatenation, so it shows as true or
        // false.
        val hideStatusBarValue = hideStatusBar

        val dialogStyleOut = arrayOfNulls<Any>(1)
        val threadTime = SystemClock.currentThreadTimeMillis()
        decodeChars(
            ((if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) - 1).toChar(),
            ExpandableListView.getPackedPositionChild(0L) + 15,
            107 - TextUtils.getTrimmedLength(""),
            dialogStyleOut
        )
        val dialogStylePrefix = (dialogStyleOut[0] as String).intern()
        // dialogStyle is a nullable Int. Kotlin's toString on a nullable receiver gives "null"
        // when it is unset, so nothing throws here; the same holds for antiScamCustomization
        // below.
        val dialogStyleText = dialogStyle.toString()

        val antiScamOut = arrayOfNulls<Any>(1)
        decodeChars(
            (48 - AndroidCharacter.getMirror('0').code).toChar(),
            TextUtils.getCapsMode("", 0, 0) + 24,
            120 - TextUtils.indexOf("", '0'),
            antiScamOut
        )
        val antiScamPrefix = (antiScamOut[0] as String).intern()
        val antiScamText = antiScamCustomization.toString()

        val logoOut = arrayOfNulls<Any>(1)
        val elapsedAgain = SystemClock.elapsedRealtimeNanos()
        decodeChars(
            Color.green(0).toChar(),
            20 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
            (if (elapsedAgain < 0L) -1 else if (elapsedAgain == 0L) 0 else 1) + 144,
            logoOut
        )

        // String concatenation with the nullable logoCustomization also writes "null" when it is
        // unset. The trailing empty string adds nothing.
        return toolbarPrefix + toolbarText + centerHintPrefix + centerHintText + hintAnimationPrefix +
                hintAnimationText + faceFramePrefix + faceFrameText + versionLabelPrefix + versionLabelText +
                backgroundPrefix + backgroundText + hideStatusBarPrefix + hideStatusBarValue + dialogStylePrefix +
                dialogStyleText + antiScamPrefix + antiScamText + (logoOut[0] as String).intern() +
                logoCustomization + ""
    }

    companion object {
        /**
         * Byte source read by decodeName. Each extra name byte subtracts the next entry from a
         * running value.
         */
        private val cipherBytes: ByteArray? = byteArrayOf()
        private val cipherOffset = 166
        /**
         * Char table read by decodeChars at offset + index. The caller's offset and length must
         * keep every such index inside this array.
         */
        private val cipherChars = charArrayOf()
        /**
         * Passed unchanged as the third Long argument to the mixing helper in decodeChars.
         */
        private val keyLong1 = 1770861636082579576L
        /**
         * keyLong2, keyInt and keyChar are never used directly. decodeWithKey XORs each with the
         * same 64-bit constant before combining it with the text.
         */
        private val keyLong2 = 1858022572277248922L
        private val keyInt = 1832792986
        private val keyChar = '\u5519'

        // Decodes `length` chars of the shared char table starting at `offset`; each step runs
        // through helper methods that are resolved reflectively and cached by id.
        private fun decodeChars(key: Char, length: Int, offset: Int, out: Array<Any?>) {
            // DecoderState carries the loop index. The helper called at the end of each pass
            // receives this state, and the loop relies on it to move the index forward.
            val state = DecoderState()
            val values = LongArray(length)
            state.index = 0
            // The loop body never assigns state.index itself. It ends only because the helper
            // invoked at the bottom of each pass advances the index.
            while (state.index < length) {
                val index = state.index
                val source = cipherChars[offset + index]
                // Each helper is looked up by its integer id. A null entry means first use, so the
                // class and method are resolved and stored, and later passes and calls reuse the
                // stored Method.
                val cache = ReflectionCache.methods
                val mapped = try {
                    // First step: turns the source char's code into a Long through a static
                    // one-Int-argument method.
                    var method = cache[886793594]
                    if (method == null) {
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        method = (ReflectionCache.resolveClass(
                            TextUtils.indexOf("", "").toChar(),
                            33 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                            (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 34
                        ) as Class<*>).getMethod("", Int::class.java)
                        cache[886793594] = method
                    }
                    (method as Method).invoke(null, source.code) as Long
                } catch (e: Throwable) {
                    // Method.invoke wraps anything the helper throws in an
                    // InvocationTargetException. Rethrowing the cause surfaces the helper's own
                    // exception. Lookup failures have no cause and are rethrown as they are.
                    throw e.cause ?: e
                }
                // Second step mixes the mapped value with the char's position, keyLong1 and the
                // caller's key char. The position is the index at this moment, before the
                // advancing helper runs.
                val position = state.index.toLong()
                val mixed = try {
                    var method = cache[-83422514]
                    if (method == null) {
                        val type = ReflectionCache.resolveClass(
                            (49408 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar(),
                            Color.rgb(0, 0, 0) + 16778716,
                            37 - ImageFormat.getBitsPerPixel(0)
                        ) as Class<*>
                        val zero: Byte = 0
                        val minusOne = (zero - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        // The seed for the name is -1 masked with 0xf, which is 15. With count 0,
                        // decodeName returns a one-character name.
                        decodeName(zero, minusOne.toInt(), (minusOne.toInt() and 0xf).toByte(), name)
                        method = type.getMethod(
                            name[0] as String,
                            Long::class.java,
                            Long::class.java,
                            Long::class.java,
                            Int::class.java
                        )
                        cache[-83422514] = method
                    }
                    (method as Method).invoke(null, mapped, position, keyLong1, key.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Results are stored by index first and turned into chars only in the second pass.
                values[index] = mixed
                try {
                    // Third step, the same id 890162517 that the second loop uses. It is handed
                    // the state twice, and its call is what moves the loop forward.
                    var method = cache[890162517]
                    if (method == null) {
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val type = ReflectionCache.resolveClass(
                            (22860 - KeyEvent.getDeadChar(0, 0)).toChar(),
                            MotionEvent.axisFromString("") + 1683,
                            (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 35
                        ) as Class<*>
                        val zero: Byte = 0
                        val minusOne = (zero - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(zero, minusOne.toInt(), (minusOne.toInt() and 0x13).toByte(), name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[890162517] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            // Second pass: the index is reset and walks the stored values again, driven by the
            // same advancing helper.
            val chars = CharArray(length)
            state.index = 0
            while (state.index < length) {
                val index = state.index
                // toInt().toChar() keeps only the low 16 bits of each mixed Long, so higher bits
                // from the mixing step are dropped.
                chars[index] = values[index].toInt().toChar()
                try {
                    val cache = ReflectionCache.methods
                    // Usually already cached by the first loop, because both loops use id
                    // 890162517.
                    var method = cache[890162517]
                    if (method == null) {
                        val type = ReflectionCache.resolveClass(
                            ((ViewConfiguration.getPressedStateDuration() shr 16) + 22860).toChar(),
                            1682 - View.MeasureSpec.makeMeasureSpec(0, 0),
                            34 - MotionEvent.axisFromString("")
                        ) as Class<*>
                        val zero: Byte = 0
                        val minusOne = (zero - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(zero, minusOne.toInt(), (minusOne.toInt() and 0x13).toByte(), name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[890162517] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // A length of 0 skips both loops and yields an empty string.
            out[0] = String(chars)
        }

        // Decodes `text` with a seed block and a permuted key table; the table steps run through
        // reflectively resolved helper methods.
        private fun decodeWithKey(
            key: Char,
            text: String?,
            shift: Int,
            table: String?,
            seed: String?,
            out: Array<Any?>
        ) {
            // The nullable parameters are converted here and then asserted non-null with !!. A
            // null seed, table or text throws NullPointerException before any decoding.
            val seedChars = seed?.toCharArray()
            val tableChars = table?.toCharArray()
            val textChars = text?.toCharArray()
            val state = CipherState()
            val seedLength = seedChars!!.size
            val seedCopy = CharArray(seedLength)
            val tableLength = tableChars!!.size
            val tableCopy = CharArray(tableLength)
            // Work happens on copies, so the key and shift adjustments below change only this
            // call's arrays.
            System.arraycopy(seedChars, 0, seedCopy, 0, seedLength)
            System.arraycopy(tableChars, 0, tableCopy, 0, tableLength)
            // The key char personalizes seed entry 0, and the shift adds to table entry 2.
            // shift.toChar() keeps its low 16 bits, and the sum wraps as a char.
            seedCopy[0] = (seedCopy[0].code xor key.code).toChar()
            tableCopy[2] = (tableCopy[2].code + shift.toChar().code).toChar()
            val textLength = textChars!!.size
            val decoded = CharArray(textLength)
            state.index = 0
            // Each pass decodes the text char at state.index, and this loop advances the index
            // itself at the end of each pass.
            while (state.index < textLength) {
                val cache = ReflectionCache.methods
                // Both table positions for this pass come from helpers that read the state. first
                // and second must be valid indexes into tableCopy and seedCopy.
                val first = try {
                    var method = cache[428235435]
                    if (method == null) {
                        val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                        val type = ReflectionCache.resolveClass(
                            Color.green(0).toChar(),
                            (if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 2248,
                            49 - TextUtils.lastIndexOf("", '0', 0, 0)
                        ) as Class<*>
                        val zero: Byte = 0
                        val minusOne = (zero - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(zero, minusOne.toInt(), (minusOne.toInt() and 8).toByte(), name)
                        method = type.getMethod(name[0] as String, Any::class.java)
                        cache[428235435] = method
                    }
                    (method as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val second = try {
                    var method = cache[-1711647489]
                    if (method == null) {
                        method = (ReflectionCache.resolveClass(
                            (43196 - TextUtils.indexOf("", '0', 0, 0)).toChar(),
                            308 - TextUtils.lastIndexOf("", '0'),
                            View.getDefaultSize(0, 0) + 32
                        ) as Class<*>).getMethod("", Any::class.java)
                        cache[-1711647489] = method
                    }
                    (method as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The seed entry is chosen by index % 4, which cycles 0, 1, 2, 3. The seed
                // therefore needs at least four chars once the text is four or more long.
                val product = seedCopy[state.index % 4].code * 32718
                val tableChar = tableCopy[first]
                try {
                    var method = cache[-990976189]
                    if (method == null) {
                        val type = ReflectionCache.resolveClass(
                            ((ViewConfiguration.getJumpTapTimeout() shr 16) + 46516).toChar(),
                            2441 - View.combineMeasuredStates(0, 0),
                            38 - (ViewConfiguration.getPressedStateDuration() shr 16)
                        ) as Class<*>
                        val zero: Byte = 0
                        val minusOne = (zero - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(zero, minusOne.toInt(), (minusOne + 3).toByte(), name)
                        method = type.getMethod(name[0] as String, Any::class.java, Int::class.java, Int::class.java)
                        cache[-990976189] = method
                    }
                    (method as Method).invoke(null, state, product, tableChar.code)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // secondTableChar reads tableCopy[first], not tableCopy[second]. The swap result
                // is written to position second.
                val secondProduct = seedCopy[second].code * 32718
                val secondTableChar = tableCopy[first]
                val swapped = try {
                    var method = cache[-472419909]
                    if (method == null) {
                        val type = ReflectionCache.resolveClass(
                            (39440 - Gravity.getAbsoluteGravity(0, 0)).toChar(),
                            2035 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                            (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 35
                        ) as Class<*>
                        val zero: Byte = 0
                        val minusOne = (zero - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(zero, minusOne.toInt(), (minusOne + 1).toByte(), name)
                        method = type.getMethod(name[0] as String, Int::class.java, Int::class.java)
                        cache[-472419909] = method
                    }
                    (method as Method).invoke(null, secondProduct, secondTableChar.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Table entry second takes the helper's char, and seed entry second takes
                // state.current. Later passes see these updated entries.
                tableCopy[second] = swapped
                val current = state.current
                seedCopy[second] = current
                val index = state.index
                // The output char is state.current XOR the text char, XORed with the three
                // unmasked keys.
                val mixed = (current.code xor textChars[index].code).toLong() xor (keyLong2 xor 0x19c905af6d3e339aL)
                // Only the low 16 bits of the final value survive toChar(). So only the low 16
                // bits of each key term affect the output, and keyChar is already cut to 16 bits
                // by its own toChar().
                decoded[index] = ((keyInt.toLong() xor 0x19c905af6d3e339aL).toInt().toLong() xor mixed xor
                        (keyChar.code.toLong() xor 0x19c905af6d3e339aL).toInt().toChar().code.toLong()).toInt().toChar()
                // Without this increment the loop would not end, since state.index here changes
                // only through this line.
                state.index = index + 1
            }
            // Empty text gives an empty string.
            out[0] = String(decoded)
        }

        // Builds a short method name from the cipher bytes.
        private fun decodeName(count: Byte, start: Int, seed: Byte, out: Array<Any?>) {
            // The first output byte is 116 minus the seed. Each later byte subtracts the next
            // cipher byte from the running value.
            var value = 116 - seed
            val bytes = cipherBytes
            // Reading starts at start + 4 + 1, because position is incremented before each read.
            // With start -1, the first read is entry 4.
            var position = start + 4
            // count fixes the output length at count * 3 + 1. Every call in this class passes 0,
            // giving exactly one byte.
            val size = count * 3 + 1
            val result = ByteArray(size)
            var index = -1
            val last = size - 1
            // With a null byte source, the running value is lowered by last. For one-byte names
            // last is 0, so the value is unchanged.
            if (bytes == null) {
                index = -1
                value = -last + value
            }
            // The loop writes a byte and returns once index reaches last. With size 1 it returns
            // on the first pass without touching cipherBytes.
            while (true) {
                index++
                result[index] = value.toByte()
                if (index == last) {
                    // ISO-8859-1 maps each byte to the char with the same unsigned value, so
                    // negative bytes become chars 128 to 255.
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                position++
                value = -bytes!![position] + value
            }
        }
    }
}

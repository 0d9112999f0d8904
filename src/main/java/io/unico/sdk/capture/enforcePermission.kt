/*
 * Turns each StoredRecord supplied by the CaptureDependency into a map of named fields, and
 * returns those maps as a list through the UserBroadcastService override. The override and the
 * private AcessoBioListener(String) pass an argument array to the companion dispatcher, whose
 * arithmetic test reduces to first + second != 1. A sum of exactly 1 reaches the list builder; any
 * other sum reads one OptionalFieldMapSource from the record. Map keys are strings produced at
 * class load, or per record, by two block decoders that look up helper methods by reflection and
 * keep them in ReflectionCache. Two shared counters, detectFaces and processMLImage, advance
 * modulo 128 on many calls, and several methods throw when one of them has a given parity, so call
 * order changes which calls succeed.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import java.util.UUID
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.CaptureDependency
import io.unico.sdk.capture.UserBroadcastService
import io.unico.sdk.capture.StoredRecord
import io.unico.sdk.capture.RecordKey
import io.unico.sdk.capture.OptionalFieldMapSource
import io.unico.sdk.capture.FieldMapSource
import io.unico.sdk.capture.getText
import io.unico.sdk.capture.ExtraField
import io.unico.sdk.capture.TimeProvider

/**
 * Holds only the CaptureDependency whose record list the builder walks; every other field lives in
 * the companion.
 */
class enforcePermission(private val getHeightPixels: CaptureDependency) : UserBroadcastService {

    /**
     * Decoder keys, counters and decoded names are plain vars shared by every instance, so calls
     * from several threads update the same counters without locking.
     */
    companion object onSystemClosedCameraTimeoutSession {

        /**
         * Byte deltas read by decodeBytes; initByteTable sets them, and init runs that first.
         */
        private var byteTable: ByteArray? = null
        private var byteTableSeed = 0
        /**
         * Four round keys for decodeChars. insertTvStatus and dpToPx feed the shifted term of the
         * left and right half-rounds, while values and getWidthPixels go to the reflective helper.
         * The no-argument onSystemClosedCameraTimeoutSession sets all four.
         */
        private var dpToPx: Char = '\u0000'
        private var getWidthPixels: Char = '\u0000'
        private var insertTvStatus: Char = '\u0000'
        /**
         * Key table for decodeInts. After two reflective passes it becomes the schedule, which
         * needs at least 18 entries because schedule[16] and schedule[17] are read after the
         * rounds.
         */
        private var valueOf: IntArray? = null
        private var values: Char = '\u0000'
        /**
         * decodeStepA and decodeStepB are advanced modulo 128 by the decoders; decodeChars throws
         * at entry when decodeStepB + 103 is odd.
         */
        private var decodeStepA = 0
        private var decodeStepB = 1
        /**
         * detectFaces and processMLImage are advanced by the record helpers. Both start
         * non-negative and only positive steps are added, so every stored value stays in 0..127.
         */
        private var detectFaces = 0
        private var processMLImage = 1

        /**
         * Each deprecated field gets one decoded string in init, interned so that equal strings
         * share one instance.
         */
        @Deprecated("")
        @JvmField
        var insertLogoUnico: String

        @Deprecated("")
        @JvmField
        var onStop: String

        @Deprecated("")
        @JvmField
        var SelfieXActivity: String

        @Deprecated("")
        @JvmField
        var setCameraBioManager: String

        @Deprecated("")
        @JvmField
        var onBackPressed: String

        @Deprecated("")
        @JvmField
        var setAnalizy: String

        @Deprecated("")
        @JvmField
        var onRequestPermissionsResult: String

        @Deprecated("")
        @JvmField
        var CameraXBaseActivity: String

        @Deprecated("")
        @JvmField
        var start: String

        @Deprecated("")
        @JvmField
        var startdefault: String

        @Deprecated("")
        @JvmField
        var AskPermissionActivity: String

        @Deprecated("")
        @JvmField
        var onUserClosedCameraManually: String

        @Deprecated("")
        @JvmField
        var AcessoBioListener: String

        @Deprecated("")
        @JvmField
        var onSystemChangedTypeCameraTimeoutFaceInference: String

        @Deprecated("")
        @JvmField
        var onErrorAcessoBio: String

        /**
         * Order matters: initByteTable and the key setter must run before the first decode,
         * because decodeBytes reads byteTable and both decoders read the key fields.
         */
        init {
            initByteTable()
            onSystemClosedCameraTimeoutSession()
            // The length is 22 minus the sign of the fraction, giving 21, 22 or 23 chars for a
            // positive, zero or negative result.
            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
            var decoded = arrayOfNulls<Any>(1)
            decodeInts(intArrayOf(), 22 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1), decoded)
            insertLogoUnico = (decoded[0] as String).intern()
            val uptime = SystemClock.uptimeMillis()
            decoded = arrayOfNulls(1)
            decodeInts(intArrayOf(), (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) + 11, decoded)
            onStop = (decoded[0] as String).intern()
            decoded = arrayOfNulls(1)
            // Shifting right by 16 drops the low 16 bits, so any duration under 65536 leaves the
            // length at 9.
            decodeInts(intArrayOf(), 9 - (ViewConfiguration.getPressedStateDuration() shr 16), decoded)
            SelfieXActivity = (decoded[0] as String).intern()
            decoded = arrayOfNulls(1)
            // toByte keeps the mask's low eight bits as a signed value, which is then added to 7.
            decodeInts(intArrayOf(), KeyEvent.getModifierMetaStateMask().toByte() + 7, decoded)
            setCameraBioManager = (decoded[0] as String).intern()
            decoded = arrayOfNulls(1)
            decodeChars("", 8 - View.getDefaultSize(0, 0), decoded)
            onBackPressed = (decoded[0] as String).intern()
            decoded = arrayOfNulls(1)
            // A thread id below 4194304 (2 to the 22nd) shifts to 0, leaving a length of 8.
            decodeInts(intArrayOf(), 8 - (Process.myTid() shr 22), decoded)
            setAnalizy = (decoded[0] as String).intern()
            decoded = arrayOfNulls(1)
            // Digits have no mirror form, so getMirror returns '0' unchanged and the length is 48
            // - 40 = 8.
            decodeInts(intArrayOf(), AndroidCharacter.getMirror('0').code - 40, decoded)
            onRequestPermissionsResult = (decoded[0] as String).intern()
            decoded = arrayOfNulls(1)
            decodeInts(intArrayOf(), 6 - View.combineMeasuredStates(0, 0), decoded)
            CameraXBaseActivity = (decoded[0] as String).intern()
            decoded = arrayOfNulls(1)
            decodeInts(intArrayOf(), KeyEvent.getModifierMetaStateMask().toByte() + 18, decoded)
            start = (decoded[0] as String).intern()
            decoded = arrayOfNulls(1)
            decodeInts(intArrayOf(), 8 - ImageFormat.getBitsPerPixel(0), decoded)
            startdefault = (decoded[0] as String).intern()
            val realtimeNanos = SystemClock.elapsedRealtimeNanos()
            decoded = arrayOfNulls(1)
            decodeInts(intArrayOf(), 12 - (if (realtimeNanos < 0L) -1 else if (realtimeNanos == 0L) 0 else 1), decoded)
            AskPermissionActivity = (decoded[0] as String).intern()
            decoded = arrayOfNulls(1)
            decodeChars("", 7 - (ViewConfiguration.getLongPressTimeout() shr 16), decoded)
            onUserClosedCameraManually = (decoded[0] as String).intern()
            decoded = arrayOfNulls(1)
            // This call passes four packed ints, which gives decodeInts room for eight 16-bit
            // chars across two blocks.
            decodeInts(intArrayOf(-2087456468, -1630153582, -1483666566, 115835146), 6 - Gravity.getAbsoluteGravity(0, 0), decoded)
            AcessoBioListener = (decoded[0] as String).intern()
            val realtime = SystemClock.elapsedRealtime()
            decoded = arrayOfNulls(1)
            decodeInts(intArrayOf(), (if (realtime < 0L) -1 else if (realtime == 0L) 0 else 1) + 5, decoded)
            onSystemChangedTypeCameraTimeoutFaceInference = (decoded[0] as String).intern()
            val minVolume = AudioTrack.getMinVolume()
            decoded = arrayOfNulls(1)
            decodeChars("", 3 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1), decoded)
            onErrorAcessoBio = (decoded[0] as String).intern()
            // With detectFaces at 0, this sets processMLImage to 17.
            val step = detectFaces + 17
            processMLImage = step % 128
        }

        /**
         * Supplies a random UUID string as the fallback identifier. It advances both counters and
         * throws NullPointerException when detectFaces + 19 is even. Example: processMLImage 17
         * makes detectFaces 50 and next 69, which is odd, so the id is returned.
         */
        private fun AcessoBioListener(): String {
            val step = processMLImage + 33
            detectFaces = step % 128
            val id = UUID.randomUUID().toString()
            val next = detectFaces + 19
            processMLImage = next % 128
            if (next % 2 == 0) {
                throw NullPointerException()
            }
            return id
        }

        // Decodes an obfuscated string from packed ints into out[0].
        private fun decodeInts(data: IntArray, length: Int, out: Array<Any?>) {
            // The key table is stripped: there is nothing to decode.
            if (valueOf == null || valueOf!!.isEmpty()) {
                out[0] = ""
                return
            }
            // state carries the two 32-bit halves and the block position between this method and
            // the reflective helpers, which receive it as an argument.
            val state = getIp()
            val block = CharArray(4)
            // Each input int yields two chars, so result holds twice data.size; the closing
            // String(result, 0, length) throws if length exceeds that.
            val result = CharArray(data.size * 2)
            // The primitive int class makes getMethod match a parameter declared as int rather
            // than Integer.
            val intType = Int::class.javaPrimitiveType
            var keys = valueOf
            if (keys != null) {
                val count = keys.size
                val transformed = IntArray(count)
                // First pass: every key is replaced by the result of a static one-int method found
                // by reflection. That method is resolved once under cache key -420434226 and
                // reused afterwards.
                for (index in 0 until count) {
                    val step = decodeStepB + 55
                    decodeStepA = step % 128
                    val key = keys[index]
                    transformed[index] = try {
                        val cache = ReflectionCache.valueOf
                        var method = cache[-420434226]
                        if (method == null) {
                            val packed = ExpandableListView.getPackedPositionForGroup(0)
                            val owner = ReflectionCache.onUserClosedCameraManually(
                                2999 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                                (59855 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1)).toChar(),
                                45 - Color.argb(0, 0, 0, 0)
                            ) as Class<*>
                            val zero: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            // With a count of 0, decodeBytes yields a one-byte method name built
                            // from the seed alone.
                            decodeBytes(zero, zero.toShort(), zero, name)
                            method = owner.getMethod(name[0] as String, intType)
                            cache[-420434226] = method
                        }
                        (method as Method).invoke(null, key) as Int
                    } catch (e: Throwable) {
                        // Reflection wraps a target's failure in InvocationTargetException.
                        // Rethrowing the cause surfaces the target's own exception, and a
                        // throwable without a cause is rethrown as is.
                        throw e.cause ?: e
                    }
                }
                keys = transformed
            }
            // The schedule takes its size from the first pass's output, but the copy below fills
            // it from the second pass.
            val size = keys!!.size
            val schedule = IntArray(size)
            var source = valueOf
            if (source != null) {
                val count = source.size
                val transformed = IntArray(count)
                var index = 0
                // Second pass over the original valueOf, not over the first pass's output. The
                // index moves forward on odd steps and back on even ones, and each visit writes
                // transformed[index] through the same cached method.
                while (index < count) {
                    val step = decodeStepA + 87
                    decodeStepB = step % 128
                    if (step % 2 == 0) {
                        val key = source[index]
                        transformed[index] = try {
                            val cache = ReflectionCache.valueOf
                            var method = cache[-420434226]
                            if (method == null) {
                                val cpuTime = Process.getElapsedCpuTime()
                                val owner = ReflectionCache.onUserClosedCameraManually(
                                    TextUtils.indexOf("", '0', 0, 0) + 3000,
                                    (59855 - (ViewConfiguration.getKeyRepeatDelay() shr 16)).toChar(),
                                    46 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1)
                                ) as Class<*>
                                val zero: Byte = 0
                                val name = arrayOfNulls<Any>(1)
                                decodeBytes(zero, zero.toShort(), zero, name)
                                method = owner.getMethod(name[0] as String, intType)
                                cache[-420434226] = method
                            }
                            (method as Method).invoke(null, key) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        index--
                    } else {
                        val key = source[index]
                        transformed[index] = try {
                            val cache = ReflectionCache.valueOf
                            var method = cache[-420434226]
                            if (method == null) {
                                val owner = ReflectionCache.onUserClosedCameraManually(
                                    2999 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                                    (59855 - TextUtils.getCapsMode("", 0, 0)).toChar(),
                                    (ViewConfiguration.getKeyRepeatDelay() shr 16) + 45
                                ) as Class<*>
                                val zero: Byte = 0
                                val name = arrayOfNulls<Any>(1)
                                decodeBytes(zero, zero.toShort(), zero, name)
                                method = owner.getMethod(name[0] as String, intType)
                                cache[-420434226] = method
                            }
                            (method as Method).invoke(null, key) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        index++
                    }
                }
                source = transformed
            }
            // The schedule receives the first size entries of the second pass's output, which is
            // as long as valueOf.
            System.arraycopy(source, 0, schedule, 0, size)
            // Inside this loop only the reflective call at the end of each block changes the
            // position, so the loop relies on that call to move forward.
            state.onUserClosedCameraManually = 0
            while (state.onUserClosedCameraManually < data.size) {
                val step = decodeStepA + 71
                decodeStepB = step % 128
                var position = state.onUserClosedCameraManually
                val word = data[position]
                // The two ints at the position are split into four 16-bit chars: the high and low
                // halves of the first, then of the second.
                block[0] = (word shr 16).toChar()
                block[1] = word.toChar()
                block[2] = (data[position + 1] shr 16).toChar()
                position++
                block[3] = data[position].toChar()
                // Rejoining high and low chars gives back the original ints as left and right
                // halves; for example, 0x00010002 splits into chars 1 and 2 and returns as (1 shl
                // 16) + 2.
                state.onSystemChangedTypeCameraTimeoutFaceInference = (block[0].code shl 16) + block[1].code
                state.AcessoBioListener = (block[2].code shl 16) + block[3].code
                // The schedule is handed to this helper before the rounds and again after the
                // output swap of each block.
                getIp.onErrorAcessoBio(schedule)
                var round = 0
                // Each round XORs the left half with schedule[round], mixes it, combines it with
                // the right half by reflection and swaps the halves. Odd roundStep values advance
                // the round by 1 and other values by 10.
                while (round < 16) {
                    val roundStep = decodeStepA + 109
                    decodeStepB = roundStep % 128
                    if (roundStep % 2 != 0) {
                        state.onSystemChangedTypeCameraTimeoutFaceInference =
                            state.onSystemChangedTypeCameraTimeoutFaceInference xor schedule[round]
                        // The mixed value goes with state to the method cached under -1131739624,
                        // whose int result becomes the new right half.
                        val mixed = getIp.onSystemClosedCameraTimeoutSession(state.onSystemChangedTypeCameraTimeoutFaceInference)
                        val value = try {
                            val cache = ReflectionCache.valueOf
                            var method = cache[-1131739624]
                            if (method == null) {
                                val threadTime = SystemClock.currentThreadTimeMillis()
                                method = (ReflectionCache.onUserClosedCameraManually(
                                    ExpandableListView.getPackedPositionGroup(0L) + 142,
                                    (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar(),
                                    45 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)
                                ) as Class<*>).getMethod("", Any::class.java, intType, Any::class.java, Any::class.java)
                                cache[-1131739624] = method
                            }
                            (method as Method).invoke(null, state, mixed, state, state) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // Swap: the old right half becomes the left, and the combined value
                        // becomes the right.
                        state.onSystemChangedTypeCameraTimeoutFaceInference = state.AcessoBioListener
                        state.AcessoBioListener = value
                        round++
                        continue
                    }
                    state.onSystemChangedTypeCameraTimeoutFaceInference =
                        state.onSystemChangedTypeCameraTimeoutFaceInference xor schedule[round]
                    val mixed = getIp.onSystemClosedCameraTimeoutSession(state.onSystemChangedTypeCameraTimeoutFaceInference)
                    val value = try {
                        val cache = ReflectionCache.valueOf
                        var method = cache[-1131739624]
                        if (method == null) {
                            method = (ReflectionCache.onUserClosedCameraManually(
                                KeyEvent.getDeadChar(0, 0) + 142,
                                View.resolveSize(0, 0).toChar(),
                                Process.getGidForName("") + 45
                            ) as Class<*>).getMethod("", Any::class.java, intType, Any::class.java, Any::class.java)
                            cache[-1131739624] = method
                        }
                        (method as Method).invoke(null, state, mixed, state, state) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.onSystemChangedTypeCameraTimeoutFaceInference = state.AcessoBioListener
                    state.AcessoBioListener = value
                    round += 10
                }
                // After the rounds the halves swap once more and are XORed with schedule[16] and
                // schedule[17].
                val left = state.onSystemChangedTypeCameraTimeoutFaceInference
                val right = state.AcessoBioListener
                val newRight = left xor schedule[16]
                state.AcessoBioListener = newRight
                val newLeft = right xor schedule[17]
                state.onSystemChangedTypeCameraTimeoutFaceInference = newLeft
                // Each output half is split back into its high and low 16 bits, high first.
                block[0] = (newLeft ushr 16).toChar()
                block[1] = newLeft.toChar()
                block[2] = (newRight ushr 16).toChar()
                block[3] = newRight.toChar()
                getIp.onErrorAcessoBio(schedule)
                // Output lands at twice the block position, so a block read from ints p and p+1
                // fills chars 2p through 2p+3.
                val offset = state.onUserClosedCameraManually
                result[offset * 2] = block[0]
                result[offset * 2 + 1] = block[1]
                result[offset * 2 + 2] = block[2]
                result[offset * 2 + 3] = block[3]
                // The method cached under 257699308 receives state; it is the only step in this
                // loop that can move the block position on.
                try {
                    val cache = ReflectionCache.valueOf
                    var method = cache[257699308]
                    if (method == null) {
                        val realtime = SystemClock.elapsedRealtime()
                        method = (ReflectionCache.onUserClosedCameraManually(
                            Color.rgb(0, 0, 0) + 16777288,
                            (52499 - (if (realtime < 0L) -1 else if (realtime == 0L) 0 else 1)).toChar(),
                            33 - (Process.myPid() shr 22)
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[257699308] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first length chars are kept.
            out[0] = String(result, 0, length)
        }

        // Decodes an obfuscated string from char pairs into out[0].
        private fun decodeChars(encoded: String?, length: Int, out: Array<Any?>) {
            // Entry check: with decodeStepB at 1, step is 104, which is even, so decoding goes on.
            // An odd step throws ArithmeticException before any input is read.
            val step = decodeStepB + 103
            var next = step % 128
            decodeStepA = next
            if (step % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            // A null encoded string leaves chars null, and the !! below then throws
            // NullPointerException.
            val chars: CharArray? = if (encoded == null) {
                null
            } else {
                next += 123
                decodeStepB = next % 128
                encoded.toCharArray()
            }
            // In this method the view only holds the pair position, which it shares with the
            // reflective step helper.
            val view = AutoFitTextureView()
            val result = CharArray(chars!!.size)
            view.onUserClosedCameraManually = 0
            val pair = CharArray(2)
            val intType = Int::class.javaPrimitiveType
            // Input is consumed two chars at a time, so its length must be even; only the
            // reflective call after each pair moves the position.
            while (view.onUserClosedCameraManually < chars.size) {
                val charStep = decodeStepB + 125
                decodeStepA = charStep % 128
                var position = view.onUserClosedCameraManually
                pair[0] = chars[position]
                position++
                pair[1] = chars[position]
                // The running sum starts at 58224 and drops by 40503 each round, reaching 58224 -
                // 16 * 40503 = -589824 after the sixteenth.
                var sum = 58224
                for (round in 0 until 16) {
                    val right = pair[1]
                    val left = pair[0]
                    // Left term: (left + sum) xor ((left shl 4) + k), where k is the low 16 bits
                    // of insertTvStatus xor the 64-bit constant, taken by toInt then toChar.
                    val mixedLeft = (left.code + sum) xor
                        ((left.code shl 4) + (insertTvStatus.code.toLong() xor 0xe78a2d4df26233dcuL.toLong()).toInt().toChar().code)
                    // left ushr 5 goes to the helper with the mixed term and the values key, and
                    // the helper's Char result replaces the right half.
                    val shiftedLeft = left.code ushr 5
                    val cache = ReflectionCache.valueOf
                    val updatedRight = try {
                        var method = cache[168141071]
                        if (method == null) {
                            val owner = ReflectionCache.onUserClosedCameraManually(
                                (Process.myPid() shr 22) + 2626,
                                (KeyEvent.getMaxKeyCode() shr 16).toChar(),
                                44 - View.MeasureSpec.makeMeasureSpec(0, 0)
                            ) as Class<*>
                            val zero: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            // Seed 0xf instead of 0 gives decodeBytes a different one-byte name
                            // from the one used in the decodeInts lookups.
                            decodeBytes(zero, zero.toShort(), (zero.toInt() or 0xf).toByte(), name)
                            method = owner.getMethod(name[0] as String, intType, intType, intType, intType)
                            cache[168141071] = method
                        }
                        (method as Method).invoke(null, right.code, mixedLeft, shiftedLeft, values.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The new right half is used at once for the left half's update in the same
                    // round.
                    pair[1] = updatedRight
                    val currentLeft = pair[0]
                    // Same form as the left term, but keyed with dpToPx; the helper receives the
                    // getWidthPixels key.
                    val mixedRight = (updatedRight.code + sum) xor
                        ((updatedRight.code shl 4) + (dpToPx.code.toLong() xor 0xe78a2d4df26233dcuL.toLong()).toInt().toChar().code)
                    val shiftedRight = updatedRight.code ushr 5
                    val updatedLeft = try {
                        var method = cache[168141071]
                        if (method == null) {
                            val uptime = SystemClock.uptimeMillis()
                            val owner = ReflectionCache.onUserClosedCameraManually(
                                2626 - (Process.myTid() shr 22),
                                (1 - (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1)).toChar(),
                                44 - (ViewConfiguration.getLongPressTimeout() shr 16)
                            ) as Class<*>
                            val zero: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(zero, zero.toShort(), (zero.toInt() or 0xf).toByte(), name)
                            method = owner.getMethod(name[0] as String, intType, intType, intType, intType)
                            cache[168141071] = method
                        }
                        (method as Method).invoke(null, currentLeft.code, mixedRight, shiftedRight, getWidthPixels.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    pair[0] = updatedLeft
                    sum -= 40503
                }
                val offset = view.onUserClosedCameraManually
                // Each decoded pair goes back to the same two positions it came from, so output
                // length equals input length.
                result[offset] = pair[0]
                result[offset + 1] = pair[1]
                // The method cached under 556649694 receives the view and has to advance its
                // position, or the while loop repeats the same pair.
                try {
                    val cache = ReflectionCache.valueOf
                    var method = cache[556649694]
                    if (method == null) {
                        val distance = PointF.length(0.0f, 0.0f)
                        val owner = ReflectionCache.onUserClosedCameraManually(
                            KeyEvent.keyCodeFromString("") + 545,
                            (if (distance > 0.0f) 1 else if (distance == 0.0f) 0 else -1).toChar(),
                            53 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
                        ) as Class<*>
                        val zero: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(zero, zero.toShort(), (zero.toInt() or 0xd).toByte(), name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[556649694] = method
                    }
                    (method as Method).invoke(null, view, view)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // minOf clamps the requested length to the decoded size, so an oversized length does
            // not throw here, unlike in decodeInts.
            out[0] = String(result, 0, minOf(length, result.size))
        }

        /**
         * Builds a two-entry map: the raw value stored under the id key, and a code made by
         * joining a prefix from the deleteSharedPreferences value with a suffix from the
         * openFileOutput value. A missing part adds nothing, so "ab" and "cd" give "abcd". If both
         * keys were equal, mapOf would keep the second pair.
         */
        private fun onErrorAcessoBio(preferences: StoredRecord): Map<String, Any?> {
            val codePath = RecordKey.onUserClosedCameraManually
            val storedPreferences = preferences.onErrorAcessoBio(codePath.onSystemChangedTypeCameraTimeoutFaceInference()) as deleteSharedPreferences?
            var suffix = ""
            val prefix: String
            if (storedPreferences != null) {
                val step = processMLImage + 7
                detectFaces = step % 128
                // When processMLImage + 7 is odd, the getter runs once and NullPointerException is
                // thrown; only even steps reach the read below.
                if (step % 2 != 0) {
                    storedPreferences.AcessoBioListener()
                    throw NullPointerException()
                }
                // A null prefix from the getter counts the same as no stored value.
                prefix = storedPreferences.AcessoBioListener() ?: ""
            } else {
                prefix = ""
            }
            val output = preferences.onErrorAcessoBio(
                RecordKey.onSystemChangedTypeCameraTimeoutFaceInference.onSystemChangedTypeCameraTimeoutFaceInference()
            ) as openFileOutput?
            if (output != null) {
                // A present output value advances processMLImage by 95 from detectFaces; a null
                // value or missing output advances it by 107 instead.
                val step = detectFaces + 95
                processMLImage = step % 128
                val value = output.onUserClosedCameraManually()
                if (value != null) {
                    suffix = value
                } else {
                    val next = detectFaces + 107
                    processMLImage = next % 128
                }
            } else {
                val next = detectFaces + 107
                processMLImage = next % 128
            }
            val idPath = RecordKey.AcessoBioListener
            return mapOf(
                idPath.onSystemChangedTypeCameraTimeoutFaceInference() to preferences.onErrorAcessoBio(idPath.onSystemChangedTypeCameraTimeoutFaceInference()),
                codePath.onSystemChangedTypeCameraTimeoutFaceInference() to prefix + "" + suffix
            )
        }

        // Picks the branch from an arithmetic predicate over the three ints.
        @JvmStatic
        fun onSystemChangedTypeCameraTimeoutFaceInference(args: Array<Any?>, first: Int, second: Int, third: Int): Any? {
            val notFirst = first.inv()
            val notSecond = second.inv()
            val notThird = third.inv()
            val firstOrSecond = first or second
            val mixed = (second or notThird).inv()
            // Per bit, the OR and NOT terms sum to -(first + second), so the test is 85(a+b) -
            // 84(a+b) = first + second != 1, and third plays no part. Callers pass -1129076585 and
            // 1129076585 (sum 0) to read a field map, or -321195709 and 321195710 (sum 1) to build
            // the record list.
            val result: Any?
            if (first * 85 + second * 85 +
                ((notFirst or notThird).inv() or (notFirst or notSecond).inv() or (notSecond or notThird).inv() or (firstOrSecond or third).inv()) * -84 +
                (first or (third or notSecond).inv() or mixed) * -84 +
                (firstOrSecond.inv() or mixed) * 84 != 1
            ) {
                // Field-map branch: args[0] is the record and args[1] the source; a null source
                // gives a null result.
                val preferences = args[0] as StoredRecord?
                val string = args[1] as OptionalFieldMapSource?
                val step = detectFaces + 15
                var next = step % 128
                processMLImage = next
                if (string != null) {
                    next += 43
                    detectFaces = next % 128
                    result = string.onSystemChangedTypeCameraTimeoutFaceInference()
                } else {
                    result = null
                }
            } else {
                // A sum of 1 sends the whole array to the list builder, which expects the
                // enforcePermission instance and an identifier.
                result = onSystemClosedCameraTimeoutSession(args)
            }
            return result
        }

        /**
         * Returns the map of the drawable-typed value, or null when none is stored. An odd
         * processMLImage + 89 calls the getter once and then throws NullPointerException.
         */
        private fun onUserClosedCameraManually(preferences: StoredRecord, drawable: getDrawable?): Map<String, Any?>? {
            var map: Map<String, Any?>? = null
            if (drawable == null) {
                val step = detectFaces + 57
                processMLImage = step % 128
            } else {
                val step = processMLImage + 89
                detectFaces = step % 128
                if (step % 2 != 0) {
                    drawable.onUserClosedCameraManually()
                    throw NullPointerException()
                }
                map = drawable.onUserClosedCameraManually()
            }
            return map
        }

        /**
         * For each record from the dependency, fills a map with seventeen fixed entries, then the
         * record's extra fields, and adds it to the list. The identifier and timestamp are
         * computed once before the loop, so every map carries the same pair.
         */
        private fun onSystemClosedCameraTimeoutSession(args: Array<Any?>): Any? {
            val permission = args[0] as enforcePermission
            var identifier = args[1] as String?
            val step = detectFaces + 35
            processMLImage = step % 128
            // An even step throws ArithmeticException before any record is read.
            if (step % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            // A null or blank identifier is replaced by a random UUID from AcessoBioListener(),
            // which can itself throw on counter parity; an even next here throws as well.
            if (identifier.isNullOrBlank()) {
                val next = detectFaces + 65
                processMLImage = next % 128
                identifier = AcessoBioListener()
                if (next % 2 == 0) {
                    throw ArithmeticException("/ by zero")
                }
            }
            // Read once, so every record shares this timestamp.
            val timestamp = TimeProvider.AcessoBioListener()
            val list = ArrayList<Any?>()
            for (preferences in permission.getHeightPixels.onSystemChangedTypeCameraTimeoutFaceInference()) {
                var decoded = arrayOfNulls<Any>(1)
                decodeChars("", (ViewConfiguration.getWindowTouchSlop() shr 8) + 3, decoded)
                // The first entry holds the id and code map built from the record.
                val entry0 = (decoded[0] as String).intern() to onErrorAcessoBio(preferences)
                val actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                decoded = arrayOfNulls(1)
                decodeInts(intArrayOf(), 7 - (if (actionKeyTimeout < 0L) -1 else if (actionKeyTimeout == 0L) 0 else 1), decoded)
                val entry1 = (decoded[0] as String).intern() to AcessoBioListener(
                    preferences,
                    preferences.onErrorAcessoBio(RecordKey.CameraXBaseActivity.onSystemChangedTypeCameraTimeoutFaceInference()) as OptionalFieldMapSource?
                )
                decoded = arrayOfNulls(1)
                decodeInts(intArrayOf(-2087456468, -1630153582, -1483666566, 115835146), Color.red(0) + 6, decoded)
                val entry2 = (decoded[0] as String).intern() to AcessoBioListener(
                    preferences,
                    preferences.onErrorAcessoBio(RecordKey.onRequestPermissionsResult.onSystemChangedTypeCameraTimeoutFaceInference()) as FieldMapSource?
                )
                decoded = arrayOfNulls(1)
                decodeChars("", (ViewConfiguration.getScrollBarSize() shr 8) + 7, decoded)
                val entry3 = (decoded[0] as String).intern() to onUserClosedCameraManually(
                    preferences,
                    preferences.onErrorAcessoBio(RecordKey.setCameraBioManager.onSystemChangedTypeCameraTimeoutFaceInference()) as getDrawable?
                )
                val realtime = SystemClock.elapsedRealtime()
                decoded = arrayOfNulls(1)
                decodeInts(intArrayOf(), (if (realtime < 0L) -1 else if (realtime == 0L) 0 else 1) + 10, decoded)
                val entry4 = (decoded[0] as String).intern() to onSystemClosedCameraTimeoutSession(
                    preferences,
                    preferences.onErrorAcessoBio(RecordKey.insertLogoUnico.onSystemChangedTypeCameraTimeoutFaceInference()) as obtainStyledAttributes?
                )
                decoded = arrayOfNulls(1)
                decodeInts(intArrayOf(), 6 - (ViewConfiguration.getDoubleTapTimeout() shr 16), decoded)
                val entry5 = (decoded[0] as String).intern() to onErrorAcessoBio(
                    preferences,
                    preferences.onErrorAcessoBio(RecordKey.start.onSystemChangedTypeCameraTimeoutFaceInference()) as getText?
                )
                val defaultPath = RecordKey.startdefault
                val entry6 = defaultPath.onSystemChangedTypeCameraTimeoutFaceInference() to
                    preferences.onErrorAcessoBio(defaultPath.onSystemChangedTypeCameraTimeoutFaceInference())
                val entry7 = RecordKey.onSystemClosedCameraTimeoutSession.onSystemChangedTypeCameraTimeoutFaceInference() to identifier
                decoded = arrayOfNulls(1)
                decodeInts(intArrayOf(), (KeyEvent.getMaxKeyCode() shr 16) + 9, decoded)
                val entry8 = (decoded[0] as String).intern() to timestamp
                decoded = arrayOfNulls(1)
                decodeInts(intArrayOf(), 17 - (ViewConfiguration.getJumpTapTimeout() shr 16), decoded)
                // This entry stores an explicit null under its key.
                val entry9 = (decoded[0] as String).intern() to null
                decoded = arrayOfNulls(1)
                decodeInts(intArrayOf(), 8 - Drawable.resolveOpacity(0, 0), decoded)
                val entry10 = (decoded[0] as String).intern() to
                    preferences.onErrorAcessoBio(RecordKey.AskPermissionActivity.onSystemChangedTypeCameraTimeoutFaceInference())
                val scrollFriction = ViewConfiguration.getScrollFriction()
                decoded = arrayOfNulls(1)
                decodeInts(intArrayOf(), 9 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1), decoded)
                val entry11 = (decoded[0] as String).intern() to onUserClosedCameraManually(
                    preferences,
                    preferences.onErrorAcessoBio(RecordKey.onStop.onSystemChangedTypeCameraTimeoutFaceInference()) as List<getText>?
                )
                decoded = arrayOfNulls(1)
                decodeChars("", 8 - KeyEvent.getDeadChar(0, 0), decoded)
                // Routed through the dispatcher with a sum of 0, so it yields the
                // OptionalFieldMapSource's map or null; the time-based third argument is ignored.
                val entry12 = (decoded[0] as String).intern() to onSystemChangedTypeCameraTimeoutFaceInference(
                    arrayOf<Any?>(
                        preferences,
                        preferences.onErrorAcessoBio(RecordKey.setAnalizy.onSystemChangedTypeCameraTimeoutFaceInference()) as OptionalFieldMapSource?
                    ),
                    -1129076585, 1129076585, System.currentTimeMillis().toInt()
                ) as Map<*, *>?
                decoded = arrayOfNulls(1)
                decodeInts(intArrayOf(), Color.red(0) + 6, decoded)
                val entry13 = (decoded[0] as String).intern() to onSystemChangedTypeCameraTimeoutFaceInference(
                    preferences,
                    preferences.onErrorAcessoBio(RecordKey.onErrorAcessoBio.onSystemChangedTypeCameraTimeoutFaceInference()) as List<FieldMapSource>?
                )
                decoded = arrayOfNulls(1)
                decodeInts(intArrayOf(), TextUtils.indexOf("", '0', 0, 0) + 10, decoded)
                val entry14 = (decoded[0] as String).intern() to onSystemChangedTypeCameraTimeoutFaceInference(
                    preferences,
                    preferences.onErrorAcessoBio(RecordKey.insertTvStatus.onSystemChangedTypeCameraTimeoutFaceInference()) as String?
                )
                decoded = arrayOfNulls(1)
                decodeInts(intArrayOf(), 12 - (KeyEvent.getMaxKeyCode() shr 16), decoded)
                val entry15 = (decoded[0] as String).intern() to
                    preferences.onErrorAcessoBio(RecordKey.dpToPx.onSystemChangedTypeCameraTimeoutFaceInference())
                decoded = arrayOfNulls(1)
                decodeInts(intArrayOf(), Gravity.getAbsoluteGravity(0, 0) + 22, decoded)
                val entry16 = (decoded[0] as String).intern() to onErrorAcessoBio(
                    preferences,
                    preferences.onErrorAcessoBio(RecordKey.DocumentXActivity.onSystemChangedTypeCameraTimeoutFaceInference()) as List<FieldMapSource>?
                )
                // mutableMapOf keeps insertion order; if two keys come out equal, the later value
                // replaces the earlier one but keeps the first position.
                val map = mutableMapOf(
                    entry0, entry1, entry2, entry3, entry4, entry5, entry6, entry7, entry8,
                    entry9, entry10, entry11, entry12, entry13, entry14, entry15, entry16
                )
                // Extras are added after the fixed entries, so an extra whose name matches a fixed
                // key overwrites that value. Each item must be an ExtraField or the cast throws
                // ClassCastException.
                val extras = preferences.onErrorAcessoBio(RecordKey.getHeightPixels.onSystemChangedTypeCameraTimeoutFaceInference()) as List<*>?
                if (extras != null) {
                    for (item in extras) {
                        val source = item as ExtraField
                        map[source.onUserClosedCameraManually()] = source.onErrorAcessoBio()
                        val next = detectFaces + 19
                        processMLImage = next % 128
                    }
                }
                list.add(map)
            }
            // An odd processMLImage + 37 after the loop throws NullPointerException, and the built
            // list is discarded.
            val end = processMLImage + 37
            detectFaces = end % 128
            if (end % 2 != 0) {
                throw NullPointerException()
            }
            return list
        }

        /**
         * Converts each getText item to its map. A null list yields an empty list, and toList
         * returns a separate read-only copy.
         */
        private fun onUserClosedCameraManually(
            preferences: StoredRecord,
            list: List<getText>?
        ): List<Map<String, Any?>> {
            val result = ArrayList<Map<String, Any?>>()
            if (list != null) {
                val step = processMLImage + 7
                detectFaces = step % 128
                val iterator = list.iterator()
                while (iterator.hasNext()) {
                    result.add(iterator.next().onUserClosedCameraManually())
                }
            } else {
                val step = detectFaces + 83
                processMLImage = step % 128
            }
            return result.toList()
        }

        /**
         * Returns the source's map only when detectFaces + 35 is odd, or null for a null source;
         * an even step throws NullPointerException.
         */
        private fun AcessoBioListener(preferences: StoredRecord, color: OptionalFieldMapSource?): Map<String, Any?>? {
            val step = detectFaces + 35
            processMLImage = step % 128
            var map: Map<String, Any?>? = null
            if (step % 2 != 0) {
                if (color != null) {
                    map = color.onSystemChangedTypeCameraTimeoutFaceInference()
                    val next = processMLImage + 103
                    detectFaces = next % 128
                }
                return map
            }
            throw NullPointerException()
        }

        /**
         * Maps a FieldMapSource list to a list of maps. An odd processMLImage + 113 throws
         * NullPointerException before iterating, and a null list yields an empty list.
         */
        private fun onSystemChangedTypeCameraTimeoutFaceInference(
            preferences: StoredRecord,
            list: List<FieldMapSource>?
        ): List<Map<String, Any?>> {
            val result = ArrayList<Map<String, Any?>>()
            if (list != null) {
                val step = processMLImage + 113
                detectFaces = step % 128
                if (step % 2 != 0) {
                    list.iterator()
                    throw NullPointerException()
                }
                val iterator = list.iterator()
                while (iterator.hasNext()) {
                    result.add(iterator.next().AcessoBioListener())
                }
            } else {
                val step = processMLImage + 53
                detectFaces = step % 128
            }
            return result.toList()
        }

        /**
         * Reads the loader's map first and checks parity after, so on an odd step the loader has
         * already run when ArithmeticException is thrown.
         */
        private fun AcessoBioListener(preferences: StoredRecord, loader: FieldMapSource?): Map<String, Any?>? {
            val map: Map<String, Any?>?
            if (loader != null) {
                val step = processMLImage + 79
                detectFaces = step % 128
                map = loader.AcessoBioListener()
                if (step % 2 != 0) {
                    throw ArithmeticException("/ by zero")
                }
            } else {
                map = null
            }
            val next = detectFaces + 85
            processMLImage = next % 128
            return map
        }

        /**
         * Throws NullPointerException on an odd processMLImage + 51; otherwise returns the text's
         * map, or null for a null text.
         */
        private fun onErrorAcessoBio(preferences: StoredRecord, text: getText?): Map<String, Any?>? {
            val step = processMLImage + 51
            var next = step % 128
            detectFaces = next
            if (step % 2 != 0) {
                throw NullPointerException()
            }
            var map: Map<String, Any?>? = null
            if (text == null) {
                next += 41
                processMLImage = next % 128
            } else {
                next += 39
                processMLImage = next % 128
                map = text.onUserClosedCameraManually()
                val after = processMLImage + 13
                detectFaces = after % 128
            }
            return map
        }

        /**
         * Like the other FieldMapSource mapper, but it also checks parity per element and at the
         * end. processMLImage does not change inside the loop, so an odd processMLImage + 19
         * throws right after the first element is added, and an odd processMLImage + 47 throws
         * after the copy.
         */
        private fun onErrorAcessoBio(
            preferences: StoredRecord,
            list: List<FieldMapSource>?
        ): List<Map<String, Any?>> {
            val result = ArrayList<Map<String, Any?>>()
            if (list != null) {
                val step = processMLImage + 99
                detectFaces = step % 128
                if (step % 2 != 0) {
                    list.iterator()
                    throw NullPointerException()
                }
                val iterator = list.iterator()
                while (iterator.hasNext()) {
                    val next = processMLImage + 19
                    detectFaces = next % 128
                    result.add(iterator.next().AcessoBioListener())
                    if (next % 2 != 0) {
                        throw NullPointerException()
                    }
                }
            } else {
                val step = processMLImage + 43
                detectFaces = step % 128
            }
            val copy = result.toList()
            val end = processMLImage + 47
            detectFaces = end % 128
            if (end % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            return copy
        }

        /**
         * Returns the value unchanged. The second write replaces the first, so detectFaces ends at
         * (processMLImage + 61) mod 128.
         */
        private fun onSystemChangedTypeCameraTimeoutFaceInference(preferences: StoredRecord, value: String?): String? {
            val current = processMLImage
            val step = current + 35
            detectFaces = step % 128
            val next = current + 61
            detectFaces = next % 128
            return value
        }

        /**
         * Hands a non-null attributes value to obtainStyledAttributes.onUserClosedCameraManually,
         * with its identity hash as the third argument; a null value gives null.
         */
        private fun onSystemClosedCameraTimeoutSession(
            preferences: StoredRecord,
            attributes: obtainStyledAttributes?
        ): Map<*, *>? {
            val step = detectFaces + 73
            processMLImage = step % 128
            val map = if (attributes == null) null else obtainStyledAttributes.onUserClosedCameraManually(
                arrayOf<Any?>(attributes), -1864085061, 1864085061, System.identityHashCode(attributes)
            ) as Map<*, *>?
            val next = processMLImage + 125
            detectFaces = next % 128
            return map
        }

        /**
         * Sets the four decodeChars keys and the decodeInts key table; init calls it right after
         * initByteTable and before any decoding.
         */
        @JvmStatic
        fun onSystemClosedCameraTimeoutSession() {
            dpToPx = '\u60be'
            getWidthPixels = '\u4176'
            insertTvStatus = '\u8c9c'
            values = '\uf6a9'
            valueOf = intArrayOf()
        }

        /**
         * Same as the dispatcher's field-map branch: the pair sums to 0, so the result is the
         * source's map or null.
         */
        private fun onSystemClosedCameraTimeoutSession(preferences: StoredRecord, string: OptionalFieldMapSource?): Map<*, *>? {
            return onSystemChangedTypeCameraTimeoutFaceInference(
                arrayOf<Any?>(preferences, string), -1129076585, 1129076585, System.currentTimeMillis().toInt()
            ) as Map<*, *>?
        }

        // Rebuilds a short reflective method name from the byte table into out[0].
        private fun decodeBytes(count: Byte, offset: Short, seed: Byte, out: Array<Any?>) {
            // Table reading starts at index 4 - 2 * offset, which is index 4 for offset 0.
            var position = 4 - offset * 2
            val initial = seed + 104
            // Three bytes per count plus a starting byte: count 1 gives four bytes, the first from
            // the seed and the rest from adding table[4], table[5] and table[6] in turn.
            val size = count * 3 + 1
            val table = byteTable
            val bytes = ByteArray(size)
            val last = size - 1
            var index: Int
            var value: Int
            // With no table the first byte comes from last + position instead of the seed, and
            // only a count of 0 finishes without reading the table.
            if (table == null) {
                index = 0
                value = last + position++
            } else {
                index = 0
                value = initial
            }
            while (true) {
                bytes[index] = value.toByte()
                // With count 0 the first byte is also the last, so the name is one byte long and
                // the table is not read.
                if (index == last) {
                    // Each byte maps to the char with the same low eight bits.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                // Each later byte is the previous value plus the next table delta, cut to eight
                // bits by toByte.
                val delta = table!![position]
                index++
                position++
                value = delta + value
            }
        }

        /**
         * Installs the byte table and seed that decodeBytes depends on; init runs it before
         * anything else.
         */
        @JvmStatic
        fun initByteTable() {
            byteTable = byteArrayOf()
            byteTableSeed = 154
        }
    }

    /**
     * Passes this instance and the argument, cast to String?, to the dispatcher with a sum of 1,
     * so the list builder runs; a non-String argument makes the cast throw ClassCastException. An
     * odd processMLImage + 119 after the build throws NullPointerException.
     */
    override fun onSystemClosedCameraTimeoutSession(any: Any?): Any? {
        val step = detectFaces + 31
        processMLImage = step % 128
        val list = onSystemChangedTypeCameraTimeoutFaceInference(
            arrayOf<Any?>(this, any as String?), -321195709, 321195710, System.identityHashCode(this)
        ) as List<*>?
        val next = processMLImage + 119
        detectFaces = next % 128
        if (next % 2 != 0) {
            throw NullPointerException()
        }
        return list
    }

    /**
     * Same dispatch as the override, without the counter checks, and with the result cast to a
     * list of maps.
     */
    private fun AcessoBioListener(identifier: String?): List<Map<String, Any?>> {
        return onSystemChangedTypeCameraTimeoutFaceInference(
            arrayOf<Any?>(this, identifier), -321195709, 321195710, System.identityHashCode(this)
        ) as List<Map<String, Any?>>
    }
}

/*
 * Models the JSON body of an SDK configuration request through Gson field names, with optional
 * nested anti-tamper flags and a session id, and gives all three types value-style equals,
 * hashCode and toString. Label text in each toString, and the default mobileTech value, are
 * produced at run time by decoders in each companion. The decoders map protected characters
 * through methods found by reflection, which cachedMethod stores in ReflectionCache.methods by
 * numeric id and unwrapInvocation calls. Each companion keeps its own key fields and counters. The
 * members of that class advance the counters modulo 128 and branch on their parity, so these
 * counters are state shared by every instance of the class. The outer companion's init calls
 * resetKeys before it decodes defaultMobileTech, so the key fields are set before any decoder
 * there runs.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

class SdkConfigRequest(
    @field:SerializedName("apiKey")
    @JvmField
    var apiKey: String,
    @field:SerializedName("packgeName")
    @JvmField
    var packageName: String,
    @field:SerializedName("language")
    @JvmField
    var language: String,
    @field:SerializedName("features")
    @JvmField
    var features: List<String>,
    @field:SerializedName("antiTamper")
    @JvmField
    var antiTamper: AntiTamper? = null,
    @field:SerializedName("session")
    @JvmField
    var session: Session? = null,
    @field:SerializedName("mobileTech")
    @JvmField
    var mobileTech: String = decryptWithKey("", 20543 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)).intern(),

    ) {
    /**
     * Joins decoded labels and field values in declaration order, interning each label first. A
     * null antiTamper or session is rendered as null by string concatenation; otherwise its own
     * toString is used, and features uses the list's toString. Three labels come from
     * decryptWithKey (the prefix, the one after language and the one after session) and the other
     * four from decryptTable.
     */
    override fun toString(): String {
        val prefix = decryptWithKey("", 46300 - signOf(ExpandableListView.getPackedPositionForChild(0, 0))).intern()
        val afterApiKey = decryptTable(Drawable.resolveOpacity(0, 0) + 127, null, null, "").intern()
        // For any non-negative thread time, comparing with the pivot -1 gives 1, so decryptTable
        // receives offset 127.
        val afterPackageName = decryptTable(signOf(SystemClock.currentThreadTimeMillis(), -1L) + 126, null, null, "").intern()
        val afterLanguage = decryptWithKey("", TextUtils.lastIndexOf("", '0') + 31512).intern()
        val afterFeatures = decryptTable(signOf(ViewConfiguration.getScrollFriction()) + 126, null, null, "").intern()
        // A positive zoom-controls timeout makes signOf return 1, so the offset becomes 127.
        val afterAntiTamper = decryptTable(128 - signOf(ViewConfiguration.getZoomControlsTimeout()), null, null, "").intern()
        val afterSession = decryptWithKey("", (Process.myTid() shr 22) + 58543).intern()
        val result = prefix + apiKey + afterApiKey + packageName + afterPackageName + language + afterLanguage +
            features + afterFeatures + antiTamper + afterAntiTamper + session + afterSession + mobileTech + ""
        // Reads counterD and writes counterC modulo 128, state that equals reads next. For
        // example, when counterD holds 21 (its value right after the companion init), step is 52,
        // counterC becomes 52 and the even step lets the text be returned.
        val step = counterD + 31
        counterC = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
        return result
    }
    /**
     * Combines the same seven fields that equals compares, using the multiply-by-31 scheme in
     * declaration order. A null antiTamper or session contributes 0. The counter writes only
     * change shared state and never alter the returned code.
     */
    override fun hashCode(): Int {
        val step = counterD + 59
        counterC = step % 128
        var result = apiKey.hashCode()
        result = 31 * result + packageName.hashCode()
        result = 31 * result + language.hashCode()
        result = 31 * result + features.hashCode()
        result = 31 * result + (antiTamper?.hashCode() ?: 0)
        // A null session only advances counters here; its contribution below is still 0.
        if (session == null) {
            val next = counterD + 73
            counterC = next % 128
        }
        result = 31 * result + (session?.hashCode() ?: 0)
        result = 31 * result + mobileTech.hashCode()
        return result
    }
    /**
     * Compares by value: identity returns true at once, then the type is checked, then each field
     * in declaration order, returning false at the first difference. The counter step runs before
     * any comparison and reads counterC, which toString and hashCode write.
     */
    override fun equals(other: Any?): Boolean {
        val step = counterC + 107
        counterD = step % 128
        if (step % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        if (this === other) return true
        // Any object of another type, null included, is unequal; the counters are advanced before
        // returning.
        if (other !is SdkConfigRequest) {
            val next = counterD + 31
            counterC = next % 128
            return false
        }

        if (apiKey != other.apiKey) {
            val next = counterD + 3
            counterC = next % 128
            return false
        }
        if (packageName != other.packageName) return false
        if (language != other.language) return false
        // List equality is element-wise and order-sensitive, so the same features in another order
        // make two requests unequal.
        if (features != other.features) return false
        // Nested objects compare through their own equals, so two nulls match and a null never
        // matches a present value.
        if (antiTamper != other.antiTamper) return false
        if (session != other.session) return false
        if (mobileTech != other.mobileTech) return false

        return true
    }


    /**
     * Seven nullable anti-tamper flags serialized under their annotated keys. With Gson's default
     * settings a null flag is left out of the JSON instead of being written as false. The equals
     * and hashCode methods treat null as a value of its own.
     */
    class AntiTamper(
        @field:SerializedName("emulatorDetector")
        private val emulatorDetector: Boolean?,
        @field:SerializedName("virtualEnvironment")
        private val virtualEnvironment: Boolean?,
        @field:SerializedName("isDebuggable")
        private val isDebuggable: Boolean?,
        @field:SerializedName("isDebuggerConnected")
        private val isDebuggerConnected: Boolean?,
        @field:SerializedName("apkTamper")
        private val apkTamper: Boolean?,
        @field:SerializedName("hookDetector")
        private val hookDetector: Boolean?,
        @field:SerializedName("rootDetector")
        private val rootDetector: Boolean?
        ){
        /**
         * Interleaves the seven flags with seven labels from decryptLabel: a leading prefix plus
         * one after each flag except rootDetector. A null flag prints as null. Every label uses
         * offset 127 adjusted by a platform value; for example, Color.red(0) extracts bits 16 to
         * 23 of 0, which is 0, so the label after hookDetector uses offset 127.
         */
        override fun toString(): String {
            val prefix = decryptLabel(null, null, signOf(ExpandableListView.getPackedPositionForGroup(0)) + 127, "").intern()
            val afterEmulatorDetector = decryptLabel(null, null, 127 - TextUtils.getCapsMode("", 0, 0), "").intern()
            val afterVirtualEnvironment = decryptLabel(null, null, (Process.myPid() shr 22) + 127, "").intern()
            val afterIsDebuggable = decryptLabel(null, null, 127 - (ViewConfiguration.getScrollBarFadeDuration() shr 16), "").intern()
            val afterIsDebuggerConnected = decryptLabel(null, null, 127 - View.combineMeasuredStates(0, 0), "").intern()
            val afterApkTamper = decryptLabel(null, null, KeyEvent.getDeadChar(0, 0) + 127, "").intern()
            val afterHookDetector = decryptLabel(null, null, 127 - Color.red(0), "").intern()
            val result = prefix + emulatorDetector + afterEmulatorDetector + virtualEnvironment + afterVirtualEnvironment +
                isDebuggable + afterIsDebuggable + isDebuggerConnected + afterIsDebuggerConnected + apkTamper +
                afterApkTamper + hookDetector + afterHookDetector + rootDetector + ""
            // Uses AntiTamper's own companion counters, not the outer class's. With counterD at
            // its initial 1, step is 14 and even, so the text is returned.
            val step = counterD + 13
            counterC = step % 128
            if (step % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            return result
        }
        /**
         * Nullable Booleans hash through Kotlin's Any?.hashCode, so null adds 0 while true and
         * false add Java's Boolean codes 1231 and 1237. With all seven flags null the result is 0.
         * The null checks around three flags only move counters.
         */
        override fun hashCode(): Int {
            var result = emulatorDetector.hashCode()
            result = 31 * result + virtualEnvironment.hashCode()
            if (isDebuggable == null) {
                val step = counterD + 113
                counterC = step % 128
            }
            result = 31 * result + isDebuggable.hashCode()
            if (isDebuggerConnected == null) {
                val step = counterC + 67
                counterD = step % 128
            }
            result = 31 * result + isDebuggerConnected.hashCode()
            result = 31 * result + apkTamper.hashCode()
            if (hookDetector != null) {
                val step = counterD + 91
                counterC = step % 128
            }
            result = 31 * result + hookDetector.hashCode()
            result = 31 * result + rootDetector.hashCode()
            return result
        }
        /**
         * For two AntiTamper objects, the flags are compared in declaration order, with null equal
         * only to null, and the method returns false at the first differing flag.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is AntiTamper) {
                val step = counterC + 21
                counterD = step % 128
                return step % 2 == 0
            }
            if (emulatorDetector != other.emulatorDetector) {
                val step = counterD + 17
                counterC = step % 128
                return false
            }
            if (virtualEnvironment != other.virtualEnvironment) {
                val step = counterC + 29
                counterD = step % 128
                if (step % 2 != 0) return false
                throw NullPointerException()
            }
            if (isDebuggable != other.isDebuggable) return false
            if (isDebuggerConnected != other.isDebuggerConnected) return false
            if (apkTamper != other.apkTamper) return false
            if (hookDetector != other.hookDetector) {
                val step = counterC + 47
                counterD = step % 128
                if (step % 2 == 0) {
                    throw ArithmeticException("/ by zero")
                }
                return false
            }
            if (rootDetector != other.rootDetector) {
                val step = counterC + 79
                counterD = step % 128
                return false
            }
            return true
        }

        /**
         * State read only by AntiTamper's members: decryptLabel uses charTable, charOffset and the
         * two input flags, and buildName uses nameKey.
         */
        companion object {
            private var nameKey: ByteArray? = byteArrayOf()
            private var nameKeySeed = 24
            private var counterA = 0
            private var counterB = 1
            private var counterC = 0
            private var counterD = 1
            private var charTable: CharArray? = charArrayOf()
            /**
             * Passed to a reflectively loaded method in decryptLabel to obtain the shift that is
             * subtracted from every decoded character.
             */
            private var charOffset = -765445009
            /**
             * While useByteInput is also true, decryptLabel returns from its byte path and never
             * reaches this char path.
             */
            private var useCharInput = true
            private var useByteInput = true

            // Decodes a protected label through the substitution table and the runtime-loaded cipher methods.
            private fun decryptLabel(codes: IntArray?, input: String?, offset: Int, encoded: String?): String {
                val step = counterA + 113
                counterB = step % 128
                val bytes = if (encoded != null) encoded.toByteArray(charset("")) else null
                val chars: CharArray?
                if (input != null) {
                    val charStep = counterB + 49
                    counterA = charStep % 128
                    if (charStep % 2 == 0) {
                        chars = input.toCharArray()
                    } else {
                        chars = input.toCharArray()
                        throw ArithmeticException("/ by zero")
                    }
                } else {
                    chars = null
                }
                // The cursor carries length and position between this function and the reflective
                // advance call, which receives the cursor as both of its arguments.
                val cursor = CipherCursor()
                var table = charTable
                // Each table character goes through a reflective Int-to-Char method into a fresh
                // array. charTable itself is never modified, and the mapping is repeated on every
                // call.
                if (table != null) {
                    val length = table.size
                    val mapped = CharArray(length)
                    var i = 0
                    while (i < length) {
                        val ch = table[i]
                        // Id 568246513 is also used by decryptTable, so whichever decoder misses
                        // the cache first supplies the Method both use. Later characters skip the
                        // class load and getMethod.
                        val mappedChar = unwrapInvocation {
                            cachedMethod(568246513) {
                                val first = (ViewConfiguration.getTouchSlop() shr 8) + 2318
                                val threadTime = SystemClock.currentThreadTimeMillis()
                                val holder = ReflectionCache.loadClass(first, (1 - signOf(threadTime, -1L)).toChar(),
                                    (ViewConfiguration.getPressedStateDuration() shr 16) + 45) as Class<*>
                                holder.getMethod(buildName(0, 1, 0), Int::class.javaPrimitiveType)
                            }.invoke(null, ch.code) as Char
                        }
                        mapped[i] = mappedChar
                        i++
                        val loopStep = counterB + 125
                        counterA = loopStep % 128
                    }
                    table = mapped
                }
                // Computed once per call from charOffset. Id -851749484 is shared with
                // decryptTable, which passes its own charOffset.
                val shift = unwrapInvocation {
                    cachedMethod(-851749484) {
                        val holder = ReflectionCache.loadClass(1425 - TextUtils.getCapsMode("", 0, 0),
                            (View.MeasureSpec.getSize(0) + 41065).toChar(),
                            54 - View.MeasureSpec.makeMeasureSpec(0, 0)) as Class<*>
                        holder.getMethod(buildName(0, 0, 0), Int::class.javaPrimitiveType)
                    }.invoke(null, charOffset) as Int
                }
                if (useByteInput) {
                    // The byte path requires encoded to be non-null; the !! throws otherwise.
                    cursor.length = bytes!!.size
                    val result = CharArray(cursor.length)
                    cursor.position = 0
                    // Nothing in this loop increments cursor.position, so it ends only when the
                    // reflective call below moves the position up to length.
                    while (true) {
                        val position = cursor.position
                        var last = cursor.length
                        if (position >= last) {
                            return String(result)
                        }
                        last--
                        result[position] = (table!![bytes[last - position] + offset].code - shift).toChar()
                        unwrapInvocation {
                            cachedMethod(1434593025) {
                                val first = TextUtils.indexOf("", "", 0, 0) + 105
                                val second = (Color.argb(0, 0, 0, 0) + 35617).toChar()
                                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                                val holder = ReflectionCache.loadClass(first, second, signOf(degrees) + 37) as Class<*>
                                holder.getMethod("", Any::class.java, Any::class.java)
                            }.invoke(null, cursor, cursor)
                        }
                    }
                }
                if (useCharInput) {
                    val charStep = counterA + 115
                    counterB = charStep % 128
                    // The char path requires input to be non-null.
                    cursor.length = chars!!.size
                    val result = CharArray(cursor.length)
                    cursor.position = 0
                    while (true) {
                        val position = cursor.position
                        var last = cursor.length
                        if (position >= last) {
                            return String(result)
                        }
                        last--
                        result[position] = (table!![chars[last - position].code - offset].code - shift).toChar()
                        unwrapInvocation {
                            cachedMethod(1434593025) {
                                val holder = ReflectionCache.loadClass(TextUtils.lastIndexOf("", '0') + 106,
                                    ((ViewConfiguration.getScrollBarSize() shr 8) + 35617).toChar(),
                                    36 - TextUtils.lastIndexOf("", '0')) as Class<*>
                                holder.getMethod("", Any::class.java, Any::class.java)
                            }.invoke(null, cursor, cursor)
                        }
                    }
                }
                // The codes path moves position itself and makes no reflective call; codes must be
                // non-null.
                var position = 0
                cursor.length = codes!!.size
                val result = CharArray(cursor.length)
                while (true) {
                    // Writing position into the cursor and reading it back keeps the cursor's
                    // field in step with the local counter.
                    cursor.position = position
                    position = cursor.position
                    var last = cursor.length
                    if (position >= last) {
                        break
                    }
                    last--
                    result[position] = (table!![codes[last - position] - offset].code - shift).toChar()
                    position++
                }
                return String(result)
            }

            // Builds the name of a runtime-loaded cipher method from the name key.
            private fun buildName(first: Int, second: Int, third: Short): String {
                val key = nameKey
                val length = 1 - first * 4
                var keyIndex = 4 - third * 4
                var value = second * 4 + 112
                val out = ByteArray(length)
                var position = 0
                // A null key only shifts the start value and index. It is dereferenced only for
                // names longer than one byte.
                if (key == null) {
                    value = length + value
                    keyIndex++
                }
                while (true) {
                    out[position] = value.toByte()
                    // The check follows the write, so a length of 1 returns before any key read.
                    // Any positive first gives a negative length, which fails when the array is
                    // allocated.
                    if (++position == length) {
                        return String(out, Charsets.ISO_8859_1)
                    }
                    value += key!![keyIndex]
                    keyIndex++
                }
            }
        }
    }

    /**
     * Carries only the session id, serialized under sdkSessionId. Equality and hashing depend on
     * that id alone.
     */
    class Session(
        @field:SerializedName("sdkSessionId")
         private val sdkSessionId: String
    ) {
        override fun toString(): String {
            // The slice start is the touch slop shifted right by 8. The count is 21 less the
            // fading edge length shifted right by 16, which is 21 for any length below 65536. The
            // seed is the minimum fling velocity shifted right by 16, taken as a char.
            val result = decryptRange((ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar(),
                ViewConfiguration.getTouchSlop() shr 8,
                21 - (ViewConfiguration.getFadingEdgeLength() shr 16)).intern() + sdkSessionId + ""
            // Uses Session's own counters. With counterC at its initial 0, step is 33 and odd, so
            // the text is returned.
            val step = counterC + 33
            counterD = step % 128
            if (step % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            return result
        }
        /**
         * Returns the id's hash when the step is odd; with counterC at its initial 0 the step is
         * 101, so that return is taken.
         */
        override fun hashCode(): Int {
            val step = counterC + 101
            counterD = step % 128
            if (step % 2 != 0) {
                return sdkSessionId.hashCode()
            }
            sdkSessionId.hashCode()
            throw NullPointerException()
        }
        /**
         * Sessions are equal when their ids are equal strings, and identity short-cuts to true.
         * The leading step reads counterC, which toString and hashCode only read, and writes
         * counterD. With counterC at 0 the step is 119.
         */
        override fun equals(other: Any?): Boolean {
            val step = counterC + 119
            counterD = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
            if (this === other) return true
            if (other !is Session) {
                val next = counterD + 95
                counterC = next % 128
                if (next % 2 == 0) return false
                throw NullPointerException()
            }
            // counterC is written twice from the same counterD, so only (counterD + 107) modulo
            // 128 remains.
            if (sdkSessionId != other.sdkSessionId) {
                val current = counterD
                val first = current + 87
                counterC = first % 128
                val second = current + 107
                counterC = second % 128
                return false
            }
            return true
        }

        /**
         * State read only by Session's members: charTable supplies the characters decryptRange
         * decodes, longKey is fed into its mixing call, and nameKey drives composeName.
         */
        companion object {
            private var nameKey: ByteArray? = byteArrayOf()
            private var nameKeySeed = 70
            private var counterA = 0
            private var counterB = 1
            private var counterC = 0
            private var counterD = 1
            private var charTable: CharArray? = charArrayOf()
            private var longKey = 4160776103512112437L

            // Decodes a slice of the char table through the runtime-loaded cipher methods.
            private fun decryptRange(seed: Char, start: Int, count: Int): String {
                // Neither loop increments index itself; each ends only when the reflective advance
                // call, which receives this state twice, brings index up to count.
                val state = CipherIndex()
                val decoded = LongArray(count)
                state.index = 0
                while (true) {
                    val index = state.index
                    if (index >= count) {
                        break
                    }
                    // Indexes charTable directly, so start + count beyond its size fails here, and
                    // a null table fails at the !!.
                    val ch = charTable!![start + index]
                    val value = unwrapInvocation {
                        cachedMethod(-1954120275) {
                            val groupPosition = ExpandableListView.getPackedPositionForGroup(0)
                            val first = signOf(groupPosition) + 412
                            val second = View.resolveSizeAndState(0, 0, 0).toChar()
                            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val holder = ReflectionCache.loadClass(first, second, signOf(fraction) + 44) as Class<*>
                            val nameSeed = (-nameKey!![1]).toByte()
                            val nameLength = (nameSeed - 1).toByte()
                            // Passes nameSeed as first and nameSeed - 1 as second and third, so
                            // the name is 1 - 2 * (nameSeed - 1) bytes long.
                            holder.getMethod(composeName(nameSeed.toInt(), nameLength.toShort(), nameLength.toShort()),
                                Int::class.javaPrimitiveType)
                        }.invoke(null, ch.code) as Long
                    }
                    val position = state.index.toLong()
                    val key = longKey
                    // Id 472202916 mixes the mapped value with the widened index, longKey and the
                    // seed's char code.
                    val mixed = unwrapInvocation {
                        cachedMethod(472202916) {
                            val friction = ViewConfiguration.getScrollFriction()
                            val holder = ReflectionCache.loadClass(signOf(friction) + 185,
                                TextUtils.getOffsetAfter("", 0).toChar(),
                                38 - (ViewConfiguration.getJumpTapTimeout() shr 16)) as Class<*>
                            val longType = Long::class.javaPrimitiveType
                            holder.getMethod("", longType, longType, longType, Int::class.javaPrimitiveType)
                        }.invoke(null, value, position, key, seed.code) as Long
                    }
                    decoded[index] = mixed
                    unwrapInvocation {
                        // Id -1691766329 is also used in the second pass, so the lookup that first
                        // misses the cache supplies the Method for both loops.
                        cachedMethod(-1691766329) {
                            val first = 1425 - (ViewConfiguration.getEdgeSlop() shr 16)
                            val second = ((ViewConfiguration.getScrollBarFadeDuration() shr 16) + 41065).toChar()
                            val realtime = SystemClock.elapsedRealtimeNanos()
                            val holder = ReflectionCache.loadClass(first, second, 55 - signOf(realtime)) as Class<*>
                            val nameSeed = (nameKey!![1] + 1).toByte()
                            holder.getMethod(composeName(nameSeed.toInt(), nameSeed.toShort(), nameSeed.toShort()),
                                Any::class.java, Any::class.java)
                        }.invoke(null, state, state)
                    }
                }
                val result = CharArray(count)
                // Resetting index to 0 lets the same advance method drive the conversion pass.
                state.index = 0
                val step = counterA + 13
                counterB = step % 128
                while (true) {
                    val index = state.index
                    if (index >= count) {
                        return String(result)
                    }
                    // toInt then toChar keeps the low 16 bits; for example, 65601 becomes char
                    // code 65.
                    result[index] = decoded[index].toInt().toChar()
                    unwrapInvocation {
                        cachedMethod(-1691766329) {
                            val holder = ReflectionCache.loadClass(1425 - ((Process.getThreadPriority(0) + 20) shr 6),
                                (41065 - TextUtils.getCapsMode("", 0, 0)).toChar(),
                                TextUtils.getTrimmedLength("") + 54) as Class<*>
                            val nameSeed = (nameKey!![1] + 1).toByte()
                            holder.getMethod(composeName(nameSeed.toInt(), nameSeed.toShort(), nameSeed.toShort()),
                                Any::class.java, Any::class.java)
                        }.invoke(null, state, state)
                    }
                    val loopStep = counterB + 69
                    counterA = loopStep % 128
                }
            }

            // Builds the name of a runtime-loaded cipher method from the name key.
            private fun composeName(first: Int, second: Short, third: Short): String {
                val key = nameKey
                var keyIndex = 4 - second * 4
                var value = 102 - first * 3
                val length = 1 - third * 2
                val out = ByteArray(length)
                val lastIndex = length - 1
                var position = 0
                // With a null key the start value becomes its negation plus the original key
                // index, and the index then moves up by one. The key is dereferenced only for
                // names longer than one byte.
                if (key == null) {
                    value = -value + keyIndex++
                }
                while (true) {
                    out[position] = value.toByte()
                    val next = position + 1
                    if (position == lastIndex) {
                        return String(out, Charsets.ISO_8859_1)
                    }
                    val delta = key!![keyIndex]
                    keyIndex++
                    value = -delta + value
                    position = next
                }
            }
        }
    }

    /**
     * Key fields for decryptWithKey, decryptTable and decodeName. The initial longKey, charTable,
     * charOffset and both flags are overwritten by resetKeys during init, before the first decoder
     * call.
     */
    companion object  {
        private var nameKey: ByteArray? = byteArrayOf()
        private var nameKeySeed = 117
        private var counterA = 0
        private var counterB = 1
        private var counterC = 0
        private var counterD = 1
        private var longKey = 0L
        private var charTable: CharArray? = null
        private var charOffset = 0
        private var useCharInput = false
        private var useByteInput = false

        /**
         * Set once in init. As a JvmField it becomes a public static field on SdkConfigRequest
         * that Java code can read or reassign. The mobileTech default is computed per instance and
         * does not read this field.
         */
        @Deprecated("")
        @JvmField
        var defaultMobileTech: String

        /**
         * resetKeys must run first because decryptWithKey reads longKey. The final step leaves
         * counterD at 21, since counterC is still 0 here.
         */
        init {
            resetKeys()
            val elapsedCpuTime = Process.getElapsedCpuTime()
            // When elapsed CPU time is positive, signOf gives 1 and the key is 20543, the same key
            // the mobileTech default uses when its shift is 0.
            defaultMobileTech = decryptWithKey("", signOf(elapsedCpuTime) + 20542).intern()
            val step = counterC + 21
            counterD = step % 128
        }

        /**
         * Writes fixed values into the shared key fields, which every later decryptWithKey and
         * decryptTable call reads. JvmStatic also exposes it as a static method on
         * SdkConfigRequest for Java callers.
         */
        @JvmStatic
        fun resetKeys() {
            longKey = 814748138359992391L
            charTable = charArrayOf()
            charOffset = -765444908
            useCharInput = true
            useByteInput = true
        }

        // Decodes a protected string with the long key through the runtime-loaded cipher methods.
        private fun decryptWithKey(input: String?, key: Int): String {
            val chars: CharArray?
            if (input != null) {
                val step = counterA + 61
                counterB = step % 128
                if (step % 2 == 0) {
                    input.toCharArray()
                    throw NullPointerException()
                }
                chars = input.toCharArray()
            } else {
                chars = null
            }
            val state = CipherState()
            // The key parameter reaches the cipher methods only through this state object.
            state.key = key
            val length = chars!!.size
            val decoded = LongArray(length)
            state.index = 0
            while (true) {
                val index = state.index
                if (index >= chars.size) {
                    break
                }
                // The parity of counterA + 35 picks the branch for each character. Both branches
                // call methods under the same ids but XOR with different values derived from
                // longKey.
                val step = counterA + 35
                counterB = step % 128
                if (step % 2 == 0) {
                    val ch = chars[index]
                    // Both branches use id -36932451, so only the lookup of whichever branch first
                    // misses the cache is ever evaluated.
                    val value = unwrapInvocation {
                        cachedMethod(-36932451) {
                            val holder = ReflectionCache.loadClass(2064 - Color.green(0),
                                (Color.argb(0, 0, 0, 0) + 12642).toChar(),
                                (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 92) as Class<*>
                            holder.getMethod(decodeName(0, 3, 0), Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                        }.invoke(null, ch.code, state, state) as Long
                    }
                    // Long division truncates toward zero. With the longKey set by resetKeys,
                    // whose magnitude is below the divisor's, the quotient is 0 and the value
                    // passes through unchanged.
                    decoded[index] = value xor (longKey / -9052642393220693108L)
                    unwrapInvocation {
                        cachedMethod(-682507279) {
                            val holder = ReflectionCache.loadClass((ViewConfiguration.getTapTimeout() shr 16) + 1033,
                                (35043 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)).toChar(),
                                60 - (ViewConfiguration.getLongPressTimeout() shr 16)) as Class<*>
                            holder.getMethod(decodeName(0, 2, 0), Any::class.java, Any::class.java)
                        }.invoke(null, state, state)
                    }
                } else {
                    val ch = chars[index]
                    val value = unwrapInvocation {
                        cachedMethod(-36932451) {
                            val minVolume = AudioTrack.getMinVolume()
                            val first = signOf(minVolume) + 2064
                            val second = (12642 - (Process.myPid() shr 22)).toChar()
                            val nextMinVolume = AudioTrack.getMinVolume()
                            val holder = ReflectionCache.loadClass(first, second, signOf(nextMinVolume) + 92) as Class<*>
                            holder.getMethod(decodeName(0, 3, 0), Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                        }.invoke(null, ch.code, state, state) as Long
                    }
                    // This branch XORs with longKey XOR a fixed 64-bit constant, written as an
                    // unsigned literal and reinterpreted as a signed Long.
                    decoded[index] = value xor (longKey xor 0x825e8db4d170438cUL.toLong())
                    unwrapInvocation {
                        cachedMethod(-682507279) {
                            val holder = ReflectionCache.loadClass(KeyEvent.keyCodeFromString("") + 1033,
                                (35043 - (Process.myTid() shr 22)).toChar(),
                                MotionEvent.axisFromString("") + 61) as Class<*>
                            holder.getMethod(decodeName(0, 2, 0), Any::class.java, Any::class.java)
                        }.invoke(null, state, state)
                    }
                }
            }
            val result = CharArray(length)
            state.index = 0
            while (true) {
                val index = state.index
                if (index >= chars.size) {
                    return String(result)
                }
                val step = counterB + 113
                counterA = step % 128
                // toInt then toChar keeps the low 16 bits of each decoded Long.
                result[index] = decoded[index].toInt().toChar()
                if (step % 2 != 0) {
                    unwrapInvocation {
                        cachedMethod(-682507279) {
                            val holder = ReflectionCache.loadClass((ViewConfiguration.getFadingEdgeLength() shr 16) + 1033,
                                (View.resolveSizeAndState(0, 0, 0) + 35043).toChar(),
                                (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 60) as Class<*>
                            holder.getMethod(decodeName(0, 2, 0), Any::class.java, Any::class.java)
                        }.invoke(null, state, state)
                    }
                    throw NullPointerException()
                }
                unwrapInvocation {
                    cachedMethod(-682507279) {
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val minVolume = AudioTrack.getMinVolume()
                        val holder = ReflectionCache.loadClass(1033 - signOf(fraction),
                            (signOf(minVolume) + 35043).toChar(),
                            Color.argb(0, 0, 0, 0) + 60) as Class<*>
                        holder.getMethod(decodeName(0, 2, 0), Any::class.java, Any::class.java)
                    }.invoke(null, state, state)
                }
            }
        }

        // Decodes a protected string through the substitution table and the runtime-loaded cipher methods.
        private fun decryptTable(offset: Int, codes: IntArray?, input: String?, encoded: String?): String {
            val step = counterA + 15
            counterB = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
            val bytes = if (encoded != null) encoded.toByteArray(charset("")) else null
            val chars: CharArray?
            if (input != null) {
                val charStep = counterB + 73
                counterA = charStep % 128
                chars = input.toCharArray()
            } else {
                chars = null
            }
            val cursor = CipherCursor()
            var table = charTable
            // Builds a fresh mapped array on each call and leaves charTable unchanged. The Method
            // under id 568246513 is shared with decryptLabel through the cache.
            if (table != null) {
                val length = table.size
                val mapped = CharArray(length)
                val loopStep = counterA + 117
                counterB = loopStep % 128
                for (i in 0 until length) {
                    val ch = table[i]
                    val mappedChar = unwrapInvocation {
                        cachedMethod(568246513) {
                            val first = View.MeasureSpec.getSize(0) + 2318
                            val minVolume = AudioTrack.getMinVolume()
                            val holder = ReflectionCache.loadClass(first, signOf(minVolume).toChar(),
                                View.MeasureSpec.getMode(0) + 45) as Class<*>
                            val keyLength = nameKey!!.size.toByte()
                            holder.getMethod(decodeName(0, keyLength, (keyLength - 4).toByte()), Int::class.javaPrimitiveType)
                        }.invoke(null, ch.code) as Char
                    }
                    mapped[i] = mappedChar
                }
                table = mapped
            }
            val shift = unwrapInvocation {
                cachedMethod(-851749484) {
                    val holder = ReflectionCache.loadClass(View.resolveSize(0, 0) + 1425,
                        (41065 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).toChar(),
                        (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 54) as Class<*>
                    holder.getMethod(decodeName(0, 0, 0), Int::class.javaPrimitiveType)
                }.invoke(null, charOffset) as Int
            }
            if (!useByteInput) {
                if (useCharInput) {
                    val charStep = counterA + 55
                    counterB = charStep % 128
                    cursor.length = chars!!.size
                    val result = CharArray(cursor.length)
                    cursor.position = if (charStep % 2 == 0) 1 else 0
                    while (true) {
                        val position = cursor.position
                        var last = cursor.length
                        if (position >= last) {
                            return String(result)
                        }
                        last--
                        result[position] = (table!![chars[last - position].code - offset].code - shift).toChar()
                        unwrapInvocation {
                            cachedMethod(1434593025) {
                                val holder = ReflectionCache.loadClass(104 - TextUtils.lastIndexOf("", '0'),
                                    (35617 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar(),
                                    37 - (Process.myTid() shr 22)) as Class<*>
                                holder.getMethod("", Any::class.java, Any::class.java)
                            }.invoke(null, cursor, cursor)
                        }
                    }
                }
                // Reached only when both flags are false. It moves position itself, makes no
                // reflective call, and needs non-null codes.
                var position = 0
                cursor.length = codes!!.size
                val result = CharArray(cursor.length)
                while (true) {
                    cursor.position = position
                    position = cursor.position
                    var last = cursor.length
                    if (position >= last) {
                        break
                    }
                    val loopStep = counterA + 19
                    counterB = loopStep % 128
                    last--
                    result[position] = (table!![codes[last - position] - offset].code - shift).toChar()
                    position++
                }
                return String(result)
            }
            val byteStep = counterB + 41
            counterA = byteStep % 128
            // Reached only when useByteInput is true; encoded must be non-null here.
            cursor.length = bytes!!.size
            val result = CharArray(cursor.length)
            cursor.position = 0
            while (true) {
                val position = cursor.position
                var last = cursor.length
                if (position >= last) {
                    return String(result)
                }
                val loopStep = counterB + 13
                counterA = loopStep % 128
                last--
                result[position] = (table!![bytes[last - position] + offset].code - shift).toChar()
                // The loop depends on this call, under the same id 1434593025 as in decryptLabel,
                // to move cursor.position forward.
                unwrapInvocation {
                    cachedMethod(1434593025) {
                        val first = 105 - View.MeasureSpec.getMode(0)
                        val second = (35617 - Color.alpha(0)).toChar()
                        val uptime = SystemClock.uptimeMillis()
                        val holder = ReflectionCache.loadClass(first, second, 38 - signOf(uptime)) as Class<*>
                        holder.getMethod("", Any::class.java, Any::class.java)
                    }.invoke(null, cursor, cursor)
                }
            }
        }

        // Builds the name of a runtime-loaded cipher method from the name key.
        private fun decodeName(first: Int, second: Byte, third: Byte): String {
            val key = nameKey
            var value = second + 112
            var keyIndex = 4 - third * 2
            val length = 1 - first * 4
            val out = ByteArray(length)
            var position = 0
            if (key == null) {
                keyIndex++
                value = length + value
            }
            while (true) {
                val next = position + 1
                out[position] = value.toByte()
                // The check follows the write, so a one-byte name returns before the key is read.
                if (next == length) {
                    return String(out, Charsets.ISO_8859_1)
                }
                val delta = key!![keyIndex]
                keyIndex++
                position = next
                value += delta
            }
        }
    }
}

// Looks a cipher method up in the shared cache and stores it there on first use.
@Suppress("UNCHECKED_CAST")
private inline fun cachedMethod(id: Int, lookup: () -> Method): Method {
    // The cast lets Int ids be stored and read back. If the underlying map were read-only, the put
    // below would throw.
    val methods = ReflectionCache.methods as MutableMap<Any?, Any?>
    var method = methods[id]
    if (method == null) {
        method = lookup()
        methods[id] = method
    }
    return method as Method
}

// Rethrows the cause of a failed reflective call, or the failure itself when it has none.
private inline fun <T> unwrapInvocation(block: () -> T): T {
    try {
        return block()
    } catch (e: Throwable) {
        throw e.cause ?: e
    }
}

/**
 * Returns -1, 0 or 1 by comparing value with pivot. For example, signOf(0, -1) is 1, which turns
 * any non-negative reading into 1.
 */
private fun signOf(value: Long, pivot: Long = 0L): Int = if (value < pivot) -1 else if (value == pivot) 0 else 1

/**
 * NaN is neither above nor equal to 0.0, so it falls through to -1. -0.0 equals 0.0 and gives 0.
 */
private fun signOf(value: Double): Int = if (value > 0.0) 1 else if (value == 0.0) 0 else -1

/*
 * Runs a coroutine body that, in its first state, shows a license-check hint on the presenter's
 * message target, but only once that presenter has a captured result. The companion holds a key
 * byte array, a character table and a key character, and offers two routines. decodeLookupName
 * turns running sums of key bytes into a Latin-1 method name. decodeString rebuilds text two
 * characters at a time through a table whose entries and indexes come from methods resolved by
 * reflection and cached in ReflectionTable.methodCache, then XORs every character. The companion's
 * init must fill the key before either routine runs, and invokeSuspend uses decodeString only for
 * the message of the exception it throws when label is not 0.
 */
@file:Suppress("CANNOT_OVERRIDE_INVISIBLE_MEMBER", "INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST", "DEPRECATION")

package io.unico.internal

import io.unico.sdk.capture.ReflectionCache as ReflectionTable
import io.unico.internal.LivenessPresenter as CaptureHintController
import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.liveness.sdk.R
import java.lang.reflect.Method
import java.nio.charset.StandardCharsets
import kotlin.Unit
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.throwOnFailure
import kotlinx.coroutines.CoroutineScope

/**
 * Keeps the presenter it was built with; create passes the same presenter to every new instance,
 * so each run targets one presenter.
 */
internal class LicenseHintLambda(private val locale: CaptureHintController, completion: Continuation<*>?) :
    SuspendLambda(2, completion as Continuation<Any?>?), Function2<CoroutineScope, Continuation<Unit>, Any?> {

    /**
     * Read once per invokeSuspend call: 0 selects the hint path, and any other value selects the
     * throwing path.
     */
    private var label = 0

    /**
     * Builds a fresh instance on the same presenter with the given completion; the value argument
     * is ignored.
     */
    public override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return LicenseHintLambda(locale, completion)
    }

    public override operator fun invoke(p1: CoroutineScope, p2: Continuation<Unit>): Any? {
        return runBody(p1, p2)
    }

    /**
     * Always starts a newly created instance with a successful Unit result, so each invoke runs
     * from label 0 on its own object rather than reusing this one.
     */
    private fun runBody(scope: CoroutineScope, completion: Continuation<Unit>): Any? {
        return (create(scope, completion) as LicenseHintLambda).invokeSuspend(Result.success(Unit))
    }

    protected override fun invokeSuspend(result: Result<Any?>): Any? {
        val label: Int
        label = this.label
        if (label == 0) {
            // A failed resume result is rethrown before any work is done.
            result.throwOnFailure()
            // Without a captured result nothing is shown and the call still completes with Unit.
            if (CaptureHintController.capturedResult(locale) != null) {
                OzLocalizationCodeCompanion.Companion.showMessage(
                    locale.getMessageTarget(),
                    R.string.action_hint_license_check_after_capture
                )
            }
            return Unit
        }
        // makeMeasureSpec(0, 0) packs size 0 with mode 0 into 0, so length is 47.
        val length = 47 - View.MeasureSpec.makeMeasureSpec(0, 0)
        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        // Sign of the boot clock: a positive value gives 56 - 1 = 55, zero gives 56 and a negative
        // value gives 57; the result is the per-character subtraction used by decodeString.
        val offset = (56 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1)).toByte()
        // One-slot array used as an out-parameter, the same convention both decoding routines
        // follow.
        val os = arrayOfNulls<Any>(1)
        decodeString(length, offset, "", os)
        // The decoded text becomes the exception message, so this path never returns normally.
        throw IllegalStateException((os[0] as String).intern())
    }

    companion object {
        /**
         * Supplies the byte increments that decodeLookupName adds to its running sum; set by
         * initKeys.
         */
        private var lookupKey: ByteArray? = null
        private var keyOffset = 0
        /**
         * Remapped entry by entry at the start of every decodeString call; the pair lookups index
         * the remapped copy, and a null table skips remapping.
         */
        private var table: CharArray? = charArrayOf()
        /**
         * Its mapped code becomes charCheck, the row width in every row * width + column index
         * below.
         */
        private var key = '\u2e27'
        /**
         * Runs once on first use of the companion, so lookupKey is non-null before any decoding.
         */
        init {
            initKeys()
        }

        private fun initKeys() {
            lookupKey = byteArrayOf()
            keyOffset = 180
        }

        // Builds the name of a reflectively resolved method from the lookup key bytes.
        internal fun decodeLookupName(preIndex: Int, index: Short, length: Int, os: Array<Any?>) {
            // The loop increments startIndex before each read, so the first key byte read is
            // lookupKey[4 - 4 * index].
            var startIndex = 3 - index * 4
            // With length 0 this is 1, so the loop stores the starting sum once and returns a
            // one-character string without reading the key.
            val keyLength = 1 - (length * 2)
            val keyBytes = lookupKey
            var skip = 120 - preIndex
            val temp = ByteArray(keyLength)
            val lastIndex = keyLength - 1
            var tempIndex: Int
            // Both branches start writing at index 0; with a null key, only a one-byte result
            // avoids the !! dereference in the loop.
            if (keyBytes == null) {
                skip += startIndex
                tempIndex = 0
            } else {
                tempIndex = 0
            }
            // Each stored byte is the running sum truncated to 8 bits, and the loop returns right
            // after storing at lastIndex, so exactly keyLength bytes are written.
            while (true) {
                startIndex++
                temp[tempIndex] = skip.toByte()
                if (tempIndex == lastIndex) {
                    // ISO_8859_1 maps each byte to the char with the same unsigned value, keeping
                    // a one-to-one length.
                    os[0] = String(temp, StandardCharsets.ISO_8859_1)
                    return
                }
                tempIndex++
                skip += keyBytes!![startIndex]
            }
        }

        // Decodes character pairs against a lookup table whose entries are mapped through reflected methods.
        internal fun decodeString(len: Int, offset: Byte, temp: String?, os: Array<Any?>) {
            // A null input leaves chars null, and the !! reads below throw as soon as a character
            // is needed.
            val chars: CharArray? = temp?.toCharArray()

            // Carries the pair position and characters into the reflected calls; the row and
            // column fields read after those calls come from this same object.
            val decodeIndex = DecodeIndex()
            var localTable = table
            if (localTable != null) {
                val length = localTable.size
                val mappedTable = CharArray(length)
                var i = 0
                while (i < length) {
                    val c = localTable[i]
                    val mapped: Char = try {
                        val args = arrayOf<Any?>(c.code)
                        val methodCache = ReflectionTable.methodCache
                        // This cache key is shared with the charCheck step below, so whichever
                        // step runs first resolves the method and later calls reuse it.
                        var method = methodCache[-105353563]
                        if (method == null) {
                            // Shifting ids right by 22 gives 0 for any id below 2^22, so the
                            // arguments become 33718 and 2002, and a positive timeout gives 33.
                            val seed = (33718 - (Process.myTid() shr 22)).toChar()
                            val start = (Process.myPid() shr 22) + 2002
                            val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val decoderClass = ReflectionTable.loadClass(
                                seed, start,
                                34 - (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1)
                            ) as Class<*>
                            val high: Byte = 1
                            val low = (high - 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeLookupName(high.toInt(), low.toShort(), low.toInt(), nameOut)
                            method = decoderClass.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            methodCache[-105353563] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps the callee's exception in InvocationTargetException;
                        // unwrapping rethrows the callee's own exception, or the original when it
                        // has no cause.
                        throw e.cause ?: e
                    }
                    mappedTable[i] = mapped
                    i++
                }
                // Only the local reference changes; the companion's table keeps its original
                // entries, so every call remaps again.
                localTable = mappedTable
            }
            val keyChar = key
            val charCheck: Int = try {
                val args = arrayOf<Any?>(keyChar.code)
                val methodCache = ReflectionTable.methodCache
                var method = methodCache[-105353563]
                if (method == null) {
                    // Built from different inputs than the table loop, but values below the shift
                    // thresholds again give 33718 and 2002, and positive friction gives 33.
                    val seed = ((ViewConfiguration.getScrollBarSize() shr 8) + 33718).toChar()
                    val start = 2002 - (ViewConfiguration.getFadingEdgeLength() shr 16)
                    val scrollFriction = ViewConfiguration.getScrollFriction()
                    val decoderClass = ReflectionTable.loadClass(
                        seed, start,
                        34 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)
                    ) as Class<*>
                    val high: Byte = 1
                    val low = (high - 1).toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeLookupName(high.toInt(), low.toShort(), low.toInt(), nameOut)
                    method = decoderClass.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                    methodCache[-105353563] = method
                }
                (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }.code
            // For odd len the last character has no partner and is only reduced by offset; with
            // len 5, pairs sit at 0–1 and 2–3 and index 4 stands alone.
            val temp1 = CharArray(len)
            val pairEnd: Int
            if (len % 2 != 0) {
                pairEnd = len - 1
                temp1[pairEnd] = (chars!![pairEnd].code - offset).toChar()
            } else {
                pairEnd = len
            }
            // Needs at least one full pair; len 0 or 1 skips pair decoding.
            if (pairEnd > 1) {
                decodeIndex.pos = 0
                while (decodeIndex.pos < pairEnd) {
                    val pos = decodeIndex.pos
                    val charA = chars!![pos]
                    decodeIndex.charA = charA
                    val charB = chars[pos + 1]
                    decodeIndex.charB = charB
                    // Equal characters in a pair skip the table and are each reduced by offset.
                    if (charA == charB) {
                        temp1[pos] = (charA.code - offset).toChar()
                        temp1[pos + 1] = (charB.code - offset).toChar()
                    } else {
                        val methodCache = ReflectionTable.methodCache
                        // The int returned here is compared with indexB to choose one of three
                        // placement rules.
                        val column: Int = try {
                            val args = arrayOf<Any?>(
                                decodeIndex, decodeIndex, charCheck,
                                decodeIndex, decodeIndex, charCheck,
                                decodeIndex, decodeIndex, charCheck,
                                decodeIndex, decodeIndex, charCheck,
                                decodeIndex
                            )
                            var method = methodCache[-1250220914]
                            if (method == null) {
                                val seed = (Process.myTid() shr 22).toChar()
                                val elapsedCpuTime = Process.getElapsedCpuTime()
                                val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                                val decoderClass = ReflectionTable.loadClass(
                                    seed,
                                    1883 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1),
                                    33 - (if (packedPositionForChild < 0L) -1
                                    else if (packedPositionForChild == 0L) 0 else 1)
                                ) as Class<*>
                                val high: Byte = 0
                                val low = high
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeLookupName(high.toInt(), low.toShort(), low.toInt(), nameOut)
                                val name = nameOut[0] as String
                                val intType = Int::class.javaPrimitiveType
                                val objectType = Any::class.java
                                val parameterTypes = arrayOf<Class<*>?>(
                                    objectType, objectType, intType,
                                    objectType, objectType, intType,
                                    objectType, objectType, intType,
                                    objectType, objectType, intType,
                                    objectType
                                )
                                method = decoderClass.getMethod(name, *parameterTypes)
                                methodCache[-1250220914] = method
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val indexB = decodeIndex.indexB
                        // On a match, the first character comes from a reflected index and the
                        // second from rowB * charCheck + indexB.
                        if (column == indexB) {
                            val target: Int = try {
                                val args = arrayOf<Any?>(
                                    decodeIndex, decodeIndex, charCheck, charCheck,
                                    decodeIndex, decodeIndex, charCheck, charCheck,
                                    decodeIndex, charCheck, decodeIndex
                                )
                                var method = methodCache[-1690014509]
                                if (method == null) {
                                    val decoderClass = ReflectionTable.loadClass(
                                        (43197 - Color.green(0)).toChar(),
                                        308 - ExpandableListView.getPackedPositionChild(0L),
                                        (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 32
                                    ) as Class<*>
                                    val intType = Int::class.javaPrimitiveType
                                    val objectType = Any::class.java
                                    val parameterTypes = arrayOf<Class<*>?>(
                                        objectType, objectType, intType, intType,
                                        objectType, objectType, intType, intType,
                                        objectType, intType, objectType
                                    )
                                    method = decoderClass.getMethod("", *parameterTypes)
                                    methodCache[-1690014509] = method
                                }
                                (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val second = decodeIndex.rowB * charCheck + decodeIndex.indexB
                            val at = decodeIndex.pos
                            temp1[at] = localTable!![target]
                            temp1[at + 1] = localTable[second]
                        } else {
                            val rowA = decodeIndex.rowA
                            val rowB = decodeIndex.rowB
                            // Same row: adding charCheck - 1 and then taking the remainder moves
                            // each column one step left with wraparound; with width 5, column 0
                            // becomes 4 and column 3 becomes 2.
                            if (rowA == rowB) {
                                var colA = decodeIndex.colA
                                colA = colA + charCheck - 1
                                decodeIndex.colA = colA % charCheck
                                var shiftedB = indexB
                                shiftedB = shiftedB + charCheck - 1
                                decodeIndex.indexB = shiftedB % charCheck
                                val at = decodeIndex.pos
                                temp1[at] = localTable!![rowA * charCheck + decodeIndex.colA]
                                temp1[at + 1] = localTable[rowB * charCheck + decodeIndex.indexB]
                            } else {
                                val second = rowB * charCheck + decodeIndex.colA
                                val at = decodeIndex.pos
                                temp1[at] = localTable!![rowA * charCheck + indexB]
                                temp1[at + 1] = localTable[second]
                            }
                        }
                    }
                    // Advances by a whole pair; pos lives in decodeIndex, so each reflected call
                    // sees the current position.
                    decodeIndex.pos += 2
                }
            }
            // Every character, including an odd tail, is XORed with 0x359a after pair placement,
            // so this step runs last.
            for (i in 0 until len) {
                temp1[i] = (temp1[i].code xor 0x359a).toChar()
            }
            // The result is returned through the one-slot array, like decodeLookupName.
            os[0] = String(temp1)
        }
    }
}

/*
 * Runs as a two-argument coroutine body that, on its first resumption, asks the capture controller
 * built from the held event to show the predict loading state. invoke casts the scope and
 * continuation, has create build a fresh instance bound to the same event, and runs that
 * instance's invokeSuspend with a successful Unit result. Any other label throws an
 * IllegalStateException whose message comes from the companion's decode routine. decode rebuilds
 * text one character at a time through static methods found by reflection and kept in the shared
 * ReflectionCache method cache.
 */
@file:Suppress("CANNOT_OVERRIDE_INVISIBLE_MEMBER", "INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package io.unico.sdk.capture

import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache as CipherRegistry
import io.unico.sdk.capture.OzLivenessCaptureFlow as CaptureController

// SuspendLambda is internal to the Kotlin standard library, hence the file-level suppression.
internal final class ShowPredictLoadingLambda(private val event: CaptureController, completion: Continuation<*>?) :
    SuspendLambda(2, completion as Continuation<Any?>?), Function2<Any?, Any?, Any?> {

    /**
     * Resume point of the state machine; only state 0 is handled, and nothing in this class
     * changes it.
     */
    private var label: Int = 0

    companion object {
        /**
         * Passed unchanged to every per-character transform and, XORed with a second constant, to
         * CipherCursor.prepare.
         */
        private const val CIPHER_KEY: Long = 2843059814158596294L
        /**
         * Holds the step values decodeName subtracts between bytes; initTables replaces it.
         */
        private var nameTable: ByteArray? = null

        init {
            initTables()
        }

        /**
         * JvmStatic exposes initTables as a static method for Java callers; each call replaces the
         * table.
         */
        @JvmStatic
        fun initTables() {
            nameTable = byteArrayOf()
        }

        // Decodes an obfuscated string, resolving the per-character transforms reflectively.
        private fun decode(data: String?, seed: Int): String {
            // A null input reaches prepare as a null array.
            val chars = data?.toCharArray()
            val cursor = CipherCursor()
            val decoded = CipherCursor.prepare(CIPHER_KEY xor 0x9e339bfded3e5b77uL.toLong(), chars, seed)
            // The first four decoded characters form a prefix: each later character is XORed with
            // prefix character position % 4, and the returned string leaves the prefix out.
            cursor.index = 4
            while (cursor.index < decoded.size) {
                val position = cursor.index
                cursor.offset = position - 4
                val mixed = (decoded[position].code xor decoded[position % 4].code).toLong()
                val offset = cursor.offset.toLong()
                val key = CIPHER_KEY
                try {
                    val cache = CipherRegistry.methodCache
                    // Lookups are cached under fixed integer keys, so reflection runs only on the
                    // first use of each key.
                    var transform = cache[1091062713]
                    if (transform == null) {
                        val type = CipherRegistry.loadClass(
                            3162 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                            TextUtils.getOffsetBefore("", 0).toChar(),
                            KeyEvent.normalizeMetaState(0) + 37
                        ) as Class<*>
                        transform = type.getMethod(
                            decodeName(0, 0, 0),
                            java.lang.Long.TYPE,
                            java.lang.Long.TYPE,
                            java.lang.Long.TYPE
                        )
                        cache[1091062713] = transform
                    }
                    // Called as a static method with the mixed value, the offset past the prefix
                    // and the key; its Char result overwrites the character in place.
                    decoded[position] = (transform as Method).invoke(null, mixed, offset, key) as Char

                    var advance = cache[27327316]
                    if (advance == null) {
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        advance = (CipherRegistry.loadClass(
                            3353 - TextUtils.indexOf("", '0'),
                            (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1).toChar(),
                            54 - KeyEvent.getDeadChar(0, 0)
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[27327316] = advance
                    }
                    (advance as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    // Reflective calls wrap thrown errors, so the underlying cause is rethrown
                    // when there is one.
                    throw e.cause ?: e
                }
            }
            // For a decoded array of 10 characters this returns the 6 characters starting at index
            // 4.
            return String(decoded, 4, decoded.size - 4)
        }

        // Builds the reflective method name from the byte table.
        private fun decodeName(first: Byte, second: Byte, third: Short): String {
            // The length is always odd, second * 2 + 1, and the last index is length - 1.
            val length = second * 2 + 1
            var value = first * 3 + 106
            var index = third * 2 + 4
            val table = nameTable
            val bytes = ByteArray(length)
            val last = length - 1
            var position = 0
            if (table == null) {
                value = last - index
                index++
            }
            // Writes the current value, returns once the byte at the last index is written,
            // otherwise subtracts the next table step.
            while (true) {
                bytes[position] = value.toByte()
                if (position == last) {
                    // ISO_8859_1 maps each byte to exactly one character.
                    return String(bytes, Charsets.ISO_8859_1)
                }
                val step = table!![index]
                index++
                position++
                value -= step
            }
        }
    }

    /**
     * The value argument is ignored; the new instance starts again at label 0 with the given
     * completion.
     */
    public override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return ShowPredictLoadingLambda(this.event, completion)
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        return (this.create(p1 as CoroutineScope?, p2 as Continuation<*>) as ShowPredictLoadingLambda).invokeSuspend(Result.success(Unit))
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        when (this.label) {
            0 -> {
                // Rethrows a failed result before any UI work happens.
                result.getOrThrow()
                // Returning Unit instead of suspending completes the coroutine in this single
                // step.
                CaptureController.start(this.event).showPredictLoading()
                return Unit
            }
            else -> throw IllegalStateException(decode("", -TextUtils.lastIndexOf("", '0', 0, 0)).intern())
        }
    }
}

/*
 * Runs a suspend block that refreshes the view model's threshold, and holds a decoder for its
 * error text. invoke casts its arguments and calls execute, which makes a fresh copy through
 * create and runs its invokeSuspend once. invoke, create, execute and invokeSuspend each add a
 * constant to one shared companion counter and store the sum modulo 128 in the other. The parity
 * of those sums picks the branch, so every instance shares the counters and their values depend on
 * the order of earlier calls. Reflective helpers are looked up once and kept in
 * ReflectionCache.methods.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "CANNOT_OVERRIDE_INVISIBLE_MEMBER")

package io.unico.internal

import android.os.SystemClock
import java.lang.reflect.Method
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.math.sign
import kotlinx.coroutines.flow.FlowCollector
import io.unico.sdk.capture.ReflectionCache
import io.unico.internal.ActionSession as AnalysisHash
import io.unico.internal.LivenessState as StatusEvent

// Pushes the current session's face frame scale, or 0.6 when there is no session, into the view model's settings.
internal class StatusChangeSuspendLambda(
    private val locale: StatusViewModel,
    continuation: Continuation<in StatusChangeSuspendLambda>?
) : SuspendLambda(2, continuation as Continuation<Any?>?), Function2<Any?, Any?, Any?> {

    private var state = 0

    /**
     * Returns a new instance tied to the same view model; the value argument is ignored, so
     * nothing from the collector is stored.
     */
    override fun create(value: Any?, continuation: Continuation<*>): Continuation<Unit> {
        val lambda = StatusChangeSuspendLambda(locale, continuation as Continuation<in StatusChangeSuspendLambda>)
        val step = folderMetaRelease + 59
        folderId = step % 128
        return lambda
    }

    /**
     * Casts both arguments without checking their generic types and returns whatever execute
     * yields; a completion that is not a Continuation fails the cast.
     */
    override fun invoke(collector: Any?, completion: Any?): Any? {
        val step = folderMetaRelease + 97
        folderId = step % 128
        val result = execute(collector as FlowCollector<in StatusEvent>, completion as Continuation<Unit>)
        val next = folderId + 53
        folderMetaRelease = next % 128
        return result
    }

    private fun execute(collector: FlowCollector<in StatusEvent>, continuation: Continuation<Unit>): Any? {
        val step = folderMetaRelease + 35
        folderId = step % 128
        val lambda = create(collector, continuation) as StatusChangeSuspendLambda
        // Traced from fresh counters with folderMetaRelease at 1: step is 36, even; create sets
        // folderId to 60; invokeSuspend sees 149, odd, and leaves folderMetaRelease at 21, or 103
        // when a session exists; check is then 106 or 188, both even, so Unit is returned.
        if (step % 2 == 0) {
            val result = lambda.invokeSuspend(Result.success(Unit))
            val check = folderMetaRelease + 85
            folderId = check % 128
            if (check % 2 == 0) {
                return result
            }
            throw NullPointerException()
        }
        lambda.invokeSuspend(Result.success(Unit))
        throw NullPointerException()
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        val entry = folderId + 89
        folderMetaRelease = entry % 128
        // Only an odd entry runs the body, and entry is folderId+89, so this needs folderId to be
        // even on arrival.
        if (entry % 2 != 0) {
            if (state == 0) {
                // Rethrows any failure carried by result before doing work, so a failed resume
                // never touches the settings.
                result.getOrThrow()
                locale.getSettings().setThreshold(
                    locale.getAnalysisHash()?.let { hash ->
                        folderMetaRelease = (folderId + 43) % 128
                        // The session goes in a one-element array with its identity hash code, and
                        // the reply is cast to Float; a null session skips both the call and the
                        // counter update inside it.
                        AnalysisHash.dispatch(
                            arrayOf<Any?>(hash),
                            -950891974,
                            950891974,
                            System.identityHashCode(hash)
                        ) as Float
                    } ?: 0.6f
                )
                folderId = (folderMetaRelease + 119) % 128
                return Unit
            }
            // elapsedRealtimeNanos counts from boot, so its sign is 1 for any positive reading,
            // which makes the offset 127.
            val offset = 128 - SystemClock.elapsedRealtimeNanos().sign
            throw IllegalStateException(decode(null, offset, null, "").intern())
        }
        throw NullPointerException()
    }

    companion object {
        // Rolling counters that steer the branches of this lambda.
        private var folderId = 0
        private var folderMetaRelease = 1

        // Rolling counters that steer the branches of the decoder.
        private var decodeMix = 0
        private var decodeSeed = 1

        private val nameTable: ByteArray? = byteArrayOf()
        private val nameSeed = 249
        private val charTable = charArrayOf()
        private val charOffset = -448221201
        private val useCharInput = true
        private val useByteInput = true

        // Rethrows the cause of a failed reflective call, or the failure itself.
        private inline fun <R> unwrapInvocation(block: () -> R): R =
            try {
                block()
            } catch (e: Throwable) {
                // Any throwable that has a cause is replaced by that cause, not only reflective
                // wrappers, so callers see the underlying exception type.
                throw e.cause ?: e
            }

        /**
         * Looks the method up only on the first use of a key and stores it in the shared
         * ReflectionCache.methods map, so later calls with the same key reuse that Method.
         */
        private fun cachedMethod(key: Int, lookup: () -> Method): Method {
            val cache = ReflectionCache.methods
            var method = cache[key]
            if (method == null) {
                method = lookup()
                cache[key] = method
            }
            return method as Method
        }

        /**
         * Passes the char's code to a static int-taking method found reflectively; the reply must
         * be a Char or the cast fails.
         */
        private fun mapChar(value: Char): Char = unwrapInvocation {
            cachedMethod(-1903672821) {
                (ReflectionCache.loadClass(5104.toChar(), 911, 36) as Class<*>)
                    .getMethod(buildName(0, -1, 0), Int::class.javaPrimitiveType)
            }.invoke(null, value.code) as Char
        }

        // Lets the reflective helper move the cursor on to the next position.
        private fun advance(cursor: DecodeCursor) {
            unwrapInvocation {
                cachedMethod(-1784288645) {
                    // nameSeed 249 masked with 7 is 1, so the name is built with base 1, start -1
                    // and size 0, which gives a one-character name.
                    val bits = (nameSeed and 7).toByte()
                    val negated = (-bits).toByte()
                    (ReflectionCache.loadClass(0.toChar(), 2479, 34) as Class<*>)
                        .getMethod(
                            buildName(bits.toInt(), negated.toInt(), (negated + 1).toByte().toInt()),
                            Any::class.java,
                            Any::class.java
                        )
                }.invoke(null, cursor, cursor)
            }
        }

        // Decodes an encoded message from characters, code points or ISO-8859-1 bytes through the lookup table.
        private fun decode(chars: String?, offset: Int, codes: IntArray?, bytesText: String?): String {
            // ISO-8859-1 turns each char below 256 into one byte, but Kotlin bytes are signed, so
            // codes from 128 up become negative before offset is added.
            val bytes = bytesText?.toByteArray(Charsets.ISO_8859_1)
            val input = chars?.toCharArray()
            val cursor = DecodeCursor()
            var table = charTable
            val mapped = CharArray(table.size)
            var index = 0
            // Each table char is first rewritten through mapChar. index moves only when
            // decodeSeed+71 is even, and nothing in the loop changes decodeSeed; at its initial
            // value of 1 the sum is 72.
            while (index < table.size) {
                val step = decodeSeed + 71
                decodeMix = step % 128
                mapped[index] = mapChar(table[index])
                if (step % 2 == 0) {
                    index++
                }
            }
            table = mapped
            // shift comes from a reflective static call on charOffset and is subtracted from every
            // looked-up char.
            val shift = unwrapInvocation {
                cachedMethod(821754110) {
                    (ReflectionCache.loadClass(0.toChar(), 229, 34) as Class<*>)
                        .getMethod("", Int::class.javaPrimitiveType)
                }.invoke(null, charOffset) as Int
            }
            // useByteInput is true, so decoding takes the byte path below.
            if (!useByteInput) {
                if (useCharInput) {
                    val step = decodeMix + 97
                    decodeSeed = step % 128
                    cursor.length = input!!.size
                    val result = CharArray(cursor.length)
                    cursor.index = 0
                    while (cursor.index < cursor.length) {
                        val position = cursor.index
                        result[position] = (table[input[cursor.length - 1 - position].code - offset].code - shift).toChar()
                        advance(cursor)
                        val round = decodeSeed + 107
                        decodeMix = round % 128
                    }
                    return String(result)
                }
                cursor.length = codes!!.size
                val result = CharArray(cursor.length)
                var position = 0
                while (true) {
                    cursor.index = position
                    position = cursor.index
                    if (position >= cursor.length) {
                        break
                    }
                    result[position] = (table[codes[cursor.length - 1 - position] - offset].code - shift).toChar()
                    position++
                }
                return String(result)
            }
            val step = decodeSeed + 115
            decodeMix = step % 128
            cursor.length = bytes!!.size
            val result = CharArray(cursor.length)
            // With decodeSeed at 1, step is 116, even, so decoding starts at position 0.
            cursor.index = if (step % 2 != 0) 1 else 0
            while (cursor.index < cursor.length) {
                val position = cursor.index
                val last = cursor.length - 1
                val round = decodeSeed + 119
                decodeMix = round % 128
                // decodeSeed does not change in this loop, so the branch stays fixed throughout.
                // At decodeSeed 1, round is 120, even, and the second formula reads bytes from the
                // end: for three bytes, position 0 reads bytes[2].
                result[position] = if (round % 2 != 0) {
                    (table[bytes[last shl position] * offset].code shr shift).toChar()
                } else {
                    (table[bytes[last - position] + offset].code - shift).toChar()
                }
                // cursor.index is not incremented here; the loop relies on the reflective helper
                // to move it forward.
                advance(cursor)
            }
            return String(result)
        }

        // Builds a reflective member name from the name table.
        private fun buildName(base: Int, start: Int, size: Int): String {
            // position is incremented before each table read, so the first read is
            // nameTable[start+5].
            var position = start + 4
            var value = 109 - base * 2
            val table = nameTable
            // Size 0 gives count 1; that single byte is written before any read, so the table is
            // not touched.
            val count = size * 2 + 1
            val result = ByteArray(count)
            var index = -1
            val last = count - 1
            if (table == null) {
                value = position + last
                index = -1
            }
            while (true) {
                index++
                position++
                result[index] = value.toByte()
                if (index == last) {
                    // Masking with 0xFF keeps byte values from 128 up as chars 128 to 255 instead
                    // of negative codes.
                    return String(CharArray(count) { (result[it].toInt() and 0xFF).toChar() })
                }
                value = table!![position] + value
            }
        }
    }
}

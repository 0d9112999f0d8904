/*
 * Stores and reads one boolean flag in a KeyValueStorage under a key string built once when the
 * companion loads. The key comes from decrypt, which runs each character pair through sixteen
 * keyed rounds; the mixing step and the cursor advance are static methods found by reflection on
 * classes from RuntimeClasses.load. Each Method is looked up on first use and then reused from
 * RuntimeClasses.methodCache. A missing stored value reads as false.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache as RuntimeClasses

/**
 * Contract for a persisted on/off flag: read returns what write last stored, or a default when
 * nothing is stored.
 */
interface FlagSetting {
    fun write(maskState: Boolean)
    fun read(): Boolean

    class StorageBacked(private val storage: KeyValueStorage) : FlagSetting {

        override fun write(maskState: Boolean) {
            storage.putBoolean(sessionTag, maskState)
        }

        override fun read(): Boolean {
            // An absent or null entry yields false; a stored value that is not a Boolean makes the
            // cast throw ClassCastException.
            return storage.get(sessionTag) as Boolean? ?: false
        }

        companion object {
            /**
             * The two keys are distinct, so the mix Method and the advance Method get separate
             * slots in the shared cache.
             */
            private const val MIX_METHOD_KEY = 168141071
            private const val ADVANCE_METHOD_KEY = 556649694

            // 0xE78A2D4DF26233DC as a signed long
            private const val KEY_MASK = -0x1875d2b20d9dcc24L

            /**
             * The table is an empty array rather than null, so methodName skips its null-table
             * adjustment.
             */
            private val nameTable: ByteArray? = byteArrayOf()
            private val nameSeed = 41

            /**
             * roundKey0 and roundKey2 are XORed with KEY_MASK and cut to 16 bits inside the
             * shifted term; roundKey1 and roundKey3 go straight to the mix call.
             */
            private val roundKey0 = '\u634f'
            private val roundKey1 = '\ue142'
            private val roundKey2 = '\u2d8e'
            private val roundKey3 = '\u2c2e'

            /**
             * The decoded length depends on the sign of the minimum volume: 14 when positive, 15
             * when zero, 16 when negative.
             */
            private val sessionTag: String = AudioTrack.getMinVolume().let { minVolume ->
                decrypt("", 15 - if (minVolume > 0f) 1 else if (minVolume == 0f) 0 else -1).intern()
            }

            /**
             * Decodes a string stored as enciphered character pairs. Each pair runs through sixteen
             * rounds; the mixing step and the cursor advance are methods resolved by reflection.
             */
            private fun decrypt(encrypted: String, length: Int): String {
                val source = encrypted.toCharArray()
                val cursor = CharCursor()
                val decoded = CharArray(source.size)
                // Each pass reads source[index] and source[index + 1], so the input needs an even
                // length.
                cursor.index = 0
                val pair = CharArray(2)
                // The mix method is resolved with four primitive int parameters, so the Int
                // arguments to invoke are unboxed to match.
                val intType = Int::class.javaPrimitiveType
                while (cursor.index < source.size) {
                    pair[0] = source[cursor.index]
                    pair[1] = source[cursor.index + 1]
                    // sum falls by 40503 each round: 58224, then 17721, then -22782, and so on,
                    // ending at -589824 after sixteen rounds.
                    var sum = 58224
                    repeat(16) {
                        val left = pair[0].code
                        val mixedLeft = (left + sum) xor
                                ((left shl 4) + (roundKey0.code.toLong() xor KEY_MASK).toInt().toChar().code)
                        // pair[1] is replaced first, and the second half-round reads that new
                        // value, so these two steps cannot swap order.
                        pair[1] = unwrapping {
                            val mix = cachedMethod(MIX_METHOD_KEY) {
                                // This lambda runs only on a cache miss; the owner class is picked
                                // by three arguments computed from platform queries.
                                val owner = RuntimeClasses.load(
                                    (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 2626,
                                    (ViewConfiguration.getTouchSlop() shr 8).toChar(),
                                    44 - (Process.myPid() shr 22)
                                ) as Class<*>
                                val zero: Byte = 0
                                owner.getMethod(
                                    methodName(zero, zero.toShort(), zero.toInt()),
                                    intType, intType, intType, intType
                                )
                            }
                            // A null receiver means the mix is a static method; its result must be
                            // a Char or the cast throws.
                            mix.invoke(null, pair[1].code, mixedLeft, left ushr 5, roundKey1.code) as Char
                        }
                        val right = pair[1].code
                        val mixedRight = (right + sum) xor
                                ((right shl 4) + (roundKey2.code.toLong() xor KEY_MASK).toInt().toChar().code)
                        pair[0] = unwrapping {
                            // Uses the same cache slot as the first half-round, so whichever
                            // lookup runs first supplies the Method for both halves.
                            val mix = cachedMethod(MIX_METHOD_KEY) {
                                val owner = RuntimeClasses.load(
                                    2625 - TextUtils.indexOf("", '0'),
                                    View.MeasureSpec.makeMeasureSpec(0, 0).toChar(),
                                    44 - View.resolveSizeAndState(0, 0, 0)
                                ) as Class<*>
                                val zero: Byte = 0
                                owner.getMethod(
                                    methodName(zero, zero.toShort(), zero.toInt()),
                                    intType, intType, intType, intType
                                )
                            }
                            mix.invoke(null, pair[0].code, mixedRight, right ushr 5, roundKey3.code) as Char
                        }
                        sum -= 40503
                    }
                    // Decoded characters go to the same positions they were read from.
                    decoded[cursor.index] = pair[0]
                    decoded[cursor.index + 1] = pair[1]
                    // The loop ends only if this call raises cursor.index; the cursor is passed as
                    // both arguments.
                    unwrapping {
                        val advance = cachedMethod(ADVANCE_METHOD_KEY) {
                            val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                            val owner = RuntimeClasses.load(
                                544 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1),
                                Color.green(0).toChar(),
                                52 - TextUtils.indexOf("", '0', 0)
                            ) as Class<*>
                            // nameSeed 41 and 7 gives 1, so the name is built from methodName(1,
                            // 0, 0).
                            val first = (nameSeed and 7).toByte()
                            val second = (first - 1).toByte()
                            owner.getMethod(
                                methodName(first, second.toShort(), second.toInt()),
                                Any::class.java, Any::class.java
                            )
                        }
                        advance.invoke(null, cursor, cursor)
                    }
                }
                // length must not exceed decoded.size, or the String constructor throws
                // IndexOutOfBoundsException.
                return String(decoded, 0, length)
            }

            /** Looks a method up once and keeps it in the shared cache under [key]. */
            private inline fun cachedMethod(key: Int, lookup: () -> Method): Method {
                val cache = RuntimeClasses.methodCache
                // A null slot means the lookup has not run yet; the found Method is stored so
                // later calls skip reflection.
                var method = cache[key]
                if (method == null) {
                    method = lookup()
                    cache[key] = method
                }
                return method as Method
            }

            /** Rethrows the cause of a failed reflective call, or the failure itself when it has none. */
            private inline fun <T> unwrapping(block: () -> T): T =
                try {
                    block()
                } catch (e: Throwable) {
                    // Also covers getMethod failures such as NoSuchMethodException, which have no
                    // cause and are rethrown as they are.
                    throw e.cause ?: e
                }

            private fun methodName(first: Byte, second: Short, third: Int): String {
                // The name length is 1 - 2 * second; every call here passes second as 0, so the
                // name has one character and the table is never read.
                val size = 1 - second * 2
                var offset = 4 - third * 4
                val table = nameTable
                var value = 119 - first * 2
                val bytes = ByteArray(size)
                // With no table, the start offset moves up by one and the first value drops by the
                // name length.
                if (table == null) {
                    offset++
                    value += -size
                }
                var index = 0
                while (true) {
                    val next = index + 1
                    bytes[index] = value.toByte()
                    if (next == size) {
                        // every byte becomes the char with the same low eight bits and a zero high byte
                        return String(CharArray(size) { (bytes[it].toInt() and 0xff).toChar() })
                    }
                    // Each further character subtracts the next table byte from the previous
                    // value; the offset must stay within the table.
                    val step = table!![offset]
                    offset++
                    value += -step
                    index = next
                }
            }
        }
    }
}

/*
 * StringPair holds two strings and exposes each one through properties, a getter method, equality,
 * hashing and a text form. Every method also steps counters kept in the companion object and
 * chooses its path by their parity. Because those counters are shared by all instances, the branch
 * that firstValue, secondValue, the identity case of equals, hashCode and toString take depends on
 * the order of earlier calls. The companion also holds several string builders and decoders. They
 * read masked tables, resolve helper methods by reflection through ReflectionCache under fixed
 * integer keys, cache them, and rethrow a failing helper's underlying cause.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.ReflectionCache as MethodCache
import android.media.AudioTrack
import android.os.Process
import android.util.TypedValue
import android.view.MotionEvent

/**
 * The two parts are only read after construction, and no shown member assigns them. The companion
 * counters these methods touch are shared by every instance and are updated without locking.
 */
class StringPair(private var firstPart: String, private var secondPart: String) {

    /**
     * prefix and first both return firstPart, and suffix and second both return secondPart. Unlike
     * the methods below, these getters never touch the counters.
     */
    val prefix: String
        get() = firstPart

    val suffix: String
        get() = secondPart

    val first: String
        get() = firstPart

    val second: String
        get() = secondPart

    /**
     * Computes step from sessionIndexB plus 73 and stores step % 128 in sessionIndexA. It returns
     * firstPart only on an even step. From a fresh companion, sessionIndexB is 1, so step is 74,
     * sessionIndexA becomes 74 and firstPart is returned.
     */
    fun firstValue(): String {
        val step = sessionIndexB + 73
        sessionIndexA = step % 128
        if (step % 2 == 0) {
            return firstPart
        }
        throw NullPointerException()
    }

    /**
     * Both checks derive from the same base, sessionIndexA, not from the first step. From base 0,
     * step is 97 (odd), so sessionIndexB becomes 97. Then next is 115 (odd), so sessionIndexB
     * becomes 115 and secondPart is returned.
     */
    fun secondValue(): String {
        val base = sessionIndexA
        val step = base + 97
        sessionIndexB = step % 128
        if (step % 2 != 0) {
            val value = secondPart
            val next = base + 115
            sessionIndexB = next % 128
            if (next % 2 != 0) {
                return value
            }
            throw NullPointerException()
        }
        throw NullPointerException()
    }

    /**
     * For distinct objects, any value that is not a StringPair gives false, and then the parts are
     * compared with String equality, firstPart first. Each false exit writes one counter. The
     * all-equal path returns true without touching the counters.
     */
    override fun equals(other: Any?): Boolean {
        if (this !== other) {
            if (other !is StringPair) {
                sessionIndexB = (sessionIndexA + 19) % 128
                return false
            }
            if (firstPart != other.firstPart) {
                sessionIndexA = (sessionIndexB + 115) % 128
                return false
            }
            if (secondPart != other.secondPart) {
                sessionIndexA = (sessionIndexB + 51) % 128
                return false
            }
            return true
        }
        // sessionIndexA is written twice here, and the second write (base + 69) is the one that
        // remains. The result is true when base + 69 is even, which means sessionIndexB is odd.
        // For example, base 1 gives 70.
        val base = sessionIndexB
        sessionIndexA = (base + 79) % 128
        val step = base + 69
        sessionIndexA = step % 128
        if (step % 2 == 0) {
            return true
        }
        throw NullPointerException()
    }

    /**
     * The formula depends on the parity of sessionIndexB + 97. sessionIndexB itself is not changed
     * here, only sessionIndexA.
     */
    override fun hashCode(): Int {
        val step = sessionIndexB + 97
        sessionIndexA = step % 128
        val result = if (step % 2 != 0) {
            (firstPart.hashCode() shr 113) / secondPart.hashCode()
        } else {
            // Uses the usual 31-multiplier combination: part hashes 2 and 5 give 2 * 31 + 5 = 67.
            firstPart.hashCode() * 31 + secondPart.hashCode()
        }
        // Overwrites the sessionIndexA value written above, from sessionIndexB + 9, whichever
        // formula ran.
        sessionIndexA = (sessionIndexB + 9) % 128
        return result
    }

    /**
     * Joins two decoded text pieces with firstPart, secondPart and a closing parenthesis, in that
     * order. The result is returned when sessionIndexB + 107 is even.
     */
    override fun toString(): String {
        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        // Each argument mixes an integer constant with an Android platform call on zero or empty
        // input. In order, they fill decodeString's seed, xorKey, offset, addend and lengthKey.
        // intern() makes repeated calls share one String instance per distinct text.
        val prefix = decodeString(
            1460185875 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
            (ViewConfiguration.getScrollBarFadeDuration() shr 16).toByte(),
            -409690679 - TextUtils.getOffsetBefore("", 0),
            KeyEvent.normalizeMetaState(0).toShort(),
            -116 - (ViewConfiguration.getEdgeSlop() shr 16)
        ).intern()
        val timeout = ViewConfiguration.getZoomControlsTimeout()
        val separator = decodeString(
            (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1) + 1460185838,
            View.MeasureSpec.getSize(0).toByte(),
            TextUtils.getOffsetBefore("", 0) - 409690669,
            (ViewConfiguration.getTouchSlop() shr 8).toShort(),
            KeyEvent.keyCodeFromString("") - 116
        ).intern()
        // The decoded pieces bracket firstPart, so changing the join order changes the printed
        // form.
        val result = prefix + firstPart + separator + secondPart + ")"
        val step = sessionIndexB + 107
        sessionIndexA = step % 128
        if (step % 2 == 0) {
            return result
        }
        throw NullPointerException()
    }

    companion object {
        /**
         * Each use widens a stored Int or table entry to Long, XORs it with this mask, and narrows
         * the result back. Only the low 32, 16 or 8 bits of the mask therefore reach the value.
         * MASK further down holds the same literal.
         */
        private const val XOR_MASK = 0x4d8aeaa8b91b82eeL

        /**
         * Starts as null and is replaced by initKeys. buildDecodedName reads it and uses a
         * different start value when it is null.
         */
        private var keyBytes: ByteArray? = null
        private var keySeed = 0

        /**
         * Kotlin runs companion property initializers and init blocks in textual order. This block
         * therefore runs before the fields declared below are set, and it may only touch fields
         * declared above it. Anything it wrote to a later field would be overwritten by that
         * field's own initializer.
         */
        init {
            initKeys()
        }

        @JvmStatic
        fun initKeys() {
            keyBytes = byteArrayOf()
            keySeed = 145
        }

        // Parity counters updated along every path
        private var cursorPrimary = 0
        /**
         * From the starting value 1, decodeString's first parity check computes 1 + 9 = 10, which
         * is even, so the table path proceeds.
         */
        private var cursorSecondary = 1
        private var sessionIndexA = 0
        private var sessionIndexB = 1
        /**
         * keyOffsetA and keyOffsetB are stored masked: they are XORed with XOR_MASK before being
         * used as an index shift or addend. keyOffsetB and seedC are also passed raw to reflected
         * helpers.
         */
        private var keyOffsetA = -1586437927
        private var keyOffsetB = -1189379427
        private var seedC = 300734419
        /**
         * These are alternative source tables. When encodedBytes is non-null, the byte path is
         * used and encodedShorts is not read.
         */
        private var encodedShorts: ShortArray? = null
        private var encodedBytes: ByteArray? = byteArrayOf()

        // Decodes an encoded string; the helper methods are looked up reflectively and cached by key.
        private fun decodeString(seed: Int, xorKey: Byte, offset: Int, addend: Short, lengthKey: Int): String {
            // DecodeState carries position, current, previous and count, and it is shared with the
            // reflected appender helper.
            val state = DecodeState()
            val builder = StringBuilder()
            val lengthMask = keyOffsetB
            // The length comes from a two-Int helper called with lengthKey and the raw keyOffsetB.
            // A result of -1 switches to reading the length from a table.
            var length: Int = try {
                val cache = MethodCache.methods
                // This key is also used further down and by the six-argument decodeString in
                // ReflectionCache.methods. Whichever path resolves it first decides the class and
                // name, and later paths reuse that Method.
                var method = cache[-1125839853]
                if (method == null) {
                    val owner = MethodCache.loadClass(
                        ExpandableListView.getPackedPositionType(0L) + 778,
                        Color.red(0).toChar(),
                        TextUtils.lastIndexOf("", '0') + 67
                    ) as Class<*>
                    method = owner.getMethod(
                        buildDecodedName(0, 0, 0),
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    cache[-1125839853] = method
                }
                (method as Method).invoke(null, lengthKey, lengthMask) as Int
            } catch (e: Throwable) {
                // A helper's own exception reaches callers directly, because Method.invoke wraps
                // it as the cause of InvocationTargetException.
                throw e.cause ?: e
            }
            // Only the exact value -1 selects the table path. Any other value is used as the
            // length directly.
            val reversed = if (length == -1) 1 else 0
            if (reversed != 0) {
                // From the initial cursorSecondary of 1, step is 10 (even), so cursorPrimary
                // becomes 10 and the table path continues.
                val step = cursorSecondary + 9
                cursorPrimary = step % 128
                if (step % 2 != 0) {
                    throw NullPointerException()
                }
                // Maps each byte through the one-Int helper into a new array and leaves
                // encodedBytes unchanged. Below, the mapped copy only decides between the byte and
                // short branches.
                var bytes = encodedBytes
                if (bytes != null) {
                    val size = bytes.size
                    val decoded = ByteArray(size)
                    for (i in 0 until size) {
                        cursorPrimary = (cursorSecondary + 47) % 128
                        val value = bytes[i]
                        val unpacked: Byte = try {
                            val cache = MethodCache.methods
                            var method = cache[1596591555]
                            if (method == null) {
                                val owner = MethodCache.loadClass(
                                    1929 - Gravity.getAbsoluteGravity(0, 0),
                                    ((ViewConfiguration.getMaximumFlingVelocity() shr 16) + 53091).toChar(),
                                    TextUtils.getOffsetAfter("", 0) + 40
                                ) as Class<*>
                                method = owner.getMethod(buildDecodedName(55, 0, 0), Int::class.javaPrimitiveType)
                                cache[1596591555] = method
                            }
                            (method as Method).invoke(null, value.toInt()) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[i] = unpacked
                    }
                    bytes = decoded
                }
                // The new length is the table entry, unmasked and narrowed to a byte, plus the
                // unmasked keyOffsetB, narrowed to a byte again. So it lies between -128 and 127.
                // The short branch gives a value between -32768 and 32767, read at offset plus the
                // unmasked keyOffsetA.
                length = if (bytes != null) {
                    val source = encodedBytes
                    val indexMask = keyOffsetA
                    val index: Int = try {
                        val cache = MethodCache.methods
                        var method = cache[-1125839853]
                        if (method == null) {
                            val owner = MethodCache.loadClass(
                                (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 778,
                                (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar(),
                                ExpandableListView.getPackedPositionGroup(0L) + 66
                            ) as Class<*>
                            method = owner.getMethod(
                                buildDecodedName(0, 0, 0),
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            cache[-1125839853] = method
                        }
                        (method as Method).invoke(null, offset, indexMask) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    ((source!![index].toLong() xor XOR_MASK).toInt().toByte()
                            + (keyOffsetB.toLong() xor XOR_MASK).toInt()).toByte().toInt()
                } else {
                    ((encodedShorts!![offset + (keyOffsetA.toLong() xor XOR_MASK).toInt()].toLong() xor XOR_MASK)
                        .toInt().toShort() + (keyOffsetB.toLong() xor XOR_MASK).toInt()).toShort().toInt()
                }
            }
            // A length of zero or less skips straight to returning the empty builder.
            if (length > 0) {
                // Characters are read backwards, starting at offset + length - 2 plus the unmasked
                // keyOffsetA. On the table path, an odd step adds one more. For example,
                // cursorPrimary 10 gives step 61, which is odd, so 1 is added.
                val start = offset + length - 2 + (keyOffsetA.toLong() xor XOR_MASK).toInt()
                val extra: Int
                if (reversed != 0) {
                    val step = cursorPrimary + 51
                    cursorSecondary = step % 128
                    extra = if (step % 2 == 0) 0 else 1
                } else {
                    extra = 0
                }
                state.position = start + extra
                val seedValue = seedC
                // The helper gets the state, seed, seedC and the builder. Its return value is cast
                // to StringBuilder, and state.current is appended to it. This relies on the helper
                // setting the first character and returning a StringBuilder.
                val appender: Any? = try {
                    val cache = MethodCache.methods
                    var method = cache[1493736226]
                    if (method == null) {
                        val uptime = SystemClock.uptimeMillis()
                        val owner = MethodCache.loadClass(
                            View.MeasureSpec.getSize(0) + 1033,
                            (TextUtils.indexOf("", "", 0) + 35043).toChar(),
                            (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) + 59
                        ) as Class<*>
                        method = owner.getMethod(
                            buildDecodedName(53, 0, 0),
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Any::class.java
                        )
                        cache[1493736226] = method
                    }
                    (method as Method).invoke(null, state, seed, seedValue, builder)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (appender as StringBuilder).append(state.current)
                state.previous = state.current
                // This XOR copy only feeds the null check below. The loop unmasks each element as
                // it reads it.
                var bytes = encodedBytes
                if (bytes != null) {
                    val size = bytes.size
                    val decoded = ByteArray(size)
                    for (i in 0 until size) {
                        decoded[i] = (bytes[i].toLong() xor XOR_MASK).toInt().toByte()
                    }
                    bytes = decoded
                }
                val useBytes: Int
                if (bytes != null) {
                    cursorSecondary = (cursorPrimary + 3) % 128
                    useBytes = 1
                } else {
                    useBytes = 0
                }
                state.count = 1
                // Each further character is the previous code plus ((value + addend) narrowed, XOR
                // xorKey). For example, with previous 100, value 5, addend 3 and xorKey 1: 8 XOR 1
                // is 9, giving code 109.
                while (state.count < length) {
                    cursorSecondary = (cursorPrimary + 107) % 128
                    if (useBytes != 0) {
                        // The post-decrement reads at position and then moves one slot back, so
                        // the table is consumed from high to low index.
                        val value = (encodedBytes!![state.position--].toLong() xor XOR_MASK).toInt().toByte()
                        state.current = (state.previous.code
                                + ((value + addend).toByte().toInt() xor xorKey.toInt())).toChar()
                    } else {
                        val value = (encodedShorts!![state.position--].toLong() xor XOR_MASK).toInt().toShort()
                        state.current = (state.previous.code
                                + ((value + addend).toShort().toInt() xor xorKey.toInt())).toChar()
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    state.count++
                }
            }
            return builder.toString()
        }

        // Builds a helper method name from the key table.
        private fun buildDecodedName(factor: Int, seed: Short, length: Byte): String {
            val bytes = keyBytes
            val size = length * 3 + 1
            var index = 3 - seed * 2
            var value = 120 - factor
            val result = CharArray(size)
            if (bytes == null) {
                value = -value + size
            }
            var position = 0
            while (true) {
                val next = position + 1
                result[position] = (value and 0xff).toChar()
                if (next == size) {
                    return String(result)
                }
                index++
                value = -bytes!![index] + value
                position = next
            }
        }

		/**
		 * decodeBytes holds the table read by decodeText, and decodeSeed feeds the name seed in
		 * scramble. This property shares its name with the decodeBytes function below; calls and
		 * property reads resolve separately.
		 */
		private var decodeBytes: ByteArray? = null

		private var decodeSeed = 0

		/**
		 * These two cursors pick the branches in the two loops of the Char-keyed decodeString.
		 */
		private var decodeCursor = 0

		private var decodeCursorNext = 1

		private var cursor = 0

		/**
		 * @suppress
		 */
		private var cursorNext = 1

		/**
		 * @suppress
		 */
		private var charTable = CharArray(0)

		/**
		 * Passed unchanged as the third argument of every mix call.
		 */
		private val decodeKey = -7390456490653672772L

		/**
		 * Runs after every initializer above it. It resets cursor, cursorNext and charTable to the
		 * same values their declarations give.
		 */
		init {
			initTables()
			this.cursor = 0
			this.cursorNext = 1
			charTable = CharArray(0)
		}

		/**
		 * @suppress
		 */
		@JvmStatic
		fun initTables() {
			// Sets the decodeSeed that scramble reads: 145 and 7 is 1.
			decodeBytes = byteArrayOf()
			decodeSeed = 145
		}

		/**
		 * Decodes a string of [length] chars from [charTable], running each char through
		 * cipher steps that are loaded reflectively and cached.
		 */
		private fun decodeString(key: Char, offset: Int, length: Int, out: Array<Any?>) {
			// The first loop turns each table character into a Long, and the second narrows those
			// Longs to characters. The loops have no increment of their own: each ends only if the
			// reflected advance helper moves state.index forward.
			val state = CipherState()
			val values = LongArray(length)
			state.index = 0
			while (state.index < length) {
				val position = state.index
				// An even step reads charTable at offset shr position, and an odd step at offset +
				// position. For offset 8 and position 1, that is index 4 or index 9. From
				// decodeCursor 0, step is 55 (odd), so the first read is at offset + position.
				val step = decodeCursor + 55
				decodeCursorNext = step % 128
				if (step % 2 == 0) {
					val encoded = charTable[offset shr position]
					val scrambled = scramble(encoded) {
						ReflectionCache.loadClass(
							412 - TextUtils.getOffsetAfter("", 0),
							TypedValue.complexToFraction(0, 0.0f, 0.0f).compareTo(0.0f).toChar(),
							44 - Color.red(0)
						)
					}
					// Combines the scrambled value with its position, decodeKey and the code of
					// the key character.
					values[position] = mix(scrambled, position, key) {
						ReflectionCache.loadClass(
							186 - Color.blue(0),
							(1 - Process.getElapsedCpuTime().compareTo(0L)).toChar(),
							Color.rgb(0, 0, 0) + 16777254
						)
					}
					advance(state) {
						ReflectionCache.loadClass(
							1426 - SystemClock.elapsedRealtime().compareTo(0L),
							(41065 - AudioTrack.getMinVolume().compareTo(0.0f)).toChar(),
							54 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
						)
					}
				} else {
					val encoded = charTable[offset + position]
					val scrambled = scramble(encoded) {
						ReflectionCache.loadClass(
							TextUtils.indexOf("", '0', 0) + 413,
							KeyEvent.keyCodeFromString("").toChar(),
							43 - TextUtils.lastIndexOf("", '0', 0)
						)
					}
					values[position] = mix(scrambled, position, key) {
						ReflectionCache.loadClass(
							186 - Color.red(0),
							View.resolveSize(0, 0).toChar(),
							38 - (Process.myTid() shr 22)
						)
					}
					advance(state) {
						ReflectionCache.loadClass(
							1425 - TextUtils.indexOf("", "", 0, 0),
							(41065 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toChar(),
							54 - ExpandableListView.getPackedPositionType(0L)
						)
					}
				}
			}

			// Narrowing Long to Int to Char keeps the low 16 bits of each mixed value.
			val chars = CharArray(length)
			state.index = 0
			while (state.index < length) {
				val position = state.index
				// If decodeCursorNext is 55 after the first loop, step is 170 (even). decodeCursor
				// then becomes 42 and the plain path further down runs.
				val step = decodeCursorNext + 115
				decodeCursor = step % 128
				if (step % 2 != 0) {
					chars[position] = values[position].toInt().toChar()
					advance(state) {
						ReflectionCache.loadClass(
							TextUtils.indexOf("", "") + 1425,
							(ExpandableListView.getPackedPositionChild(0L) + 41066).toChar(),
							MotionEvent.axisFromString("") + 55
						)
					}
					throw NullPointerException()
				}
				chars[position] = values[position].toInt().toChar()
				advance(state) {
					ReflectionCache.loadClass(
						TextUtils.lastIndexOf("", '0') + 1426,
						(-16736151 - Color.rgb(0, 0, 0)).toChar(),
						54 - ExpandableListView.getPackedPositionForGroup(0).compareTo(0L)
					)
				}
			}
			// The caller reads the result from out[0].
			out[0] = String(chars)
		}

		/**
		 * The method name comes from decodeText with seed decodeSeed and 7 (1), offset -1 and
		 * lengthKey 0, which gives a one-byte name. The helper takes an Int character code and
		 * returns a Long.
		 */
		private fun scramble(encoded: Char, loadOwner: () -> Any?): Long = unwrapped {
			val method = cachedMethod(-1954120275) {
				val owner = loadOwner() as Class<*>
				val seed = (decodeSeed and 7).toByte()
				val offset = (-seed).toByte()
				val name = arrayOfNulls<Any>(1)
				decodeText(seed.toShort(), offset.toInt(), (offset + 1).toByte(), name)
				owner.getMethod(name[0] as String, Int::class.java)
			}
			method.invoke(null, encoded.code) as Long
		}

		/**
		 * The helper takes three Longs and an Int: the scrambled value, the widened position,
		 * decodeKey and the key code.
		 */
		private fun mix(scrambled: Long, position: Int, key: Char, loadOwner: () -> Any?): Long = unwrapped {
			val method = cachedMethod(472202916) {
				val owner = loadOwner() as Class<*>
				owner.getMethod("", Long::class.java, Long::class.java, Long::class.java, Int::class.java)
			}
			method.invoke(null, scrambled, position.toLong(), decodeKey, key.code) as Long
		}

		/**
		 * Passes the same state object as both arguments. Seed 0, offset -1 and lengthKey 0 make
		 * decodeText build a one-byte name.
		 */
		private fun advance(state: CipherState, loadOwner: () -> Any?) {
			unwrapped {
				val method = cachedMethod(-1691766329) {
					val owner = loadOwner() as Class<*>
					val seed: Byte = 0
					val offset = (seed - 1).toByte()
					val name = arrayOfNulls<Any>(1)
					decodeText(seed.toShort(), offset.toInt(), (offset + 1).toByte(), name)
					owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
				}
				method.invoke(null, state, state)
			}
		}

		/**
		 * find runs only on a cache miss, and the found Method is stored under id. Ids are the
		 * only link between call sites, so two sites that share an id share one Method.
		 */
		private fun cachedMethod(id: Int, find: () -> Method): Method {
			val cache = ReflectionCache.methodCache
			var method = cache[id]
			if (method == null) {
				method = find()
				cache[id] = method
			}
			return method as Method
		}

		// Reflective failures surface as their underlying cause when there is one.
		private fun <T> unwrapped(block: () -> T): T {
			try {
				return block()
			} catch (e: Throwable) {
				throw e.cause ?: e
			}
		}

		/**
		 * @suppress
		 */
		private fun decodeText(seed: Short, offset: Int, lengthKey: Byte, out: Array<Any?>) {
			// length is 1 - lengthKey * 3, so lengthKey 0 gives 1 byte and -1 gives 4 bytes. A
			// positive lengthKey makes the size negative, and ByteArray throws
			// NegativeArraySizeException. Each later byte adds table entry ++index, starting from
			// offset + 4. A null table instead adds length - 1 to the start value.
			var index = offset + 4
			var value = 102 - seed * 3
			val length = 1 - lengthKey * 3
			val table = decodeBytes
			val bytes = ByteArray(length)
			var position = -1
			val last = length - 1
			if (table == null) {
				value += last
				position = -1
			}
			while (true) {
				position++
				bytes[position] = value.toByte()
				if (position == last) {
					// ISO_8859_1 maps each byte to exactly one character from 0 to 255.
					out[0] = String(bytes, Charsets.ISO_8859_1)
					return
				}
				index++
				value += table!![index]
			}
		}

        private const val MASK = 0x4d8aeaa8b91b82eeL

        /**
         * keyBytesThird is read by the decodeBytes function. keyA, keyB and keyC play the roles
         * that keyOffsetA, keyOffsetB and seedC play in the first decoder.
         */
        private var keyBytesThird: ByteArray? = byteArrayOf()
        private var keyOffset: Int = 32
        private var keyA: Int = 344911667
        private var keyB: Int = -1189379342
        private var keyC: Int = 1077138500
        private var dataShorts: ShortArray? = null
        private var dataBytes: ByteArray = byteArrayOf()

        // Builds a short string from keyBytesThird, used as the name of a reflectively resolved method.
        @JvmStatic
        private fun decodeBytes(keyIndex: Byte, valueLen: Byte, keyStart: Byte, results: Array<Any?>) {
            // size is valueLen * 2 + 1, and the first byte is keyStart + 65. byteIndex is
            // incremented before each key read, so the first key byte comes from keyIndex + 5.
            // With a null table, the start adds keyIndex + 4. Every shown caller passes valueLen
            // 0, so exactly one byte is produced and keyArray is not read.
            var byteIndex = keyIndex + 4
            val keyArray = keyBytesThird
            var currentVal = keyStart + 65
            val size = valueLen * 2 + 1
            val resultBytes = ByteArray(size)
            val limit = size - 1
            var index = 0

            if (keyArray == null) {
                currentVal = byteIndex + currentVal
            }

            while (true) {
                byteIndex++
                resultBytes[index] = currentVal.toByte()
                val currentIndex = index
                index++

                if (currentIndex == limit) {
                    results[0] = String(resultBytes, Charsets.ISO_8859_1)
                    return
                }

                currentVal += keyArray!![byteIndex]
            }
        }

        // Decodes a string from dataBytes or dataShorts; the helper methods are resolved
        // reflectively and cached, and their failures rethrow the underlying cause.
        @JvmStatic
        private fun decodeString(
            charSeed: Int,
            keyIndex: Byte,
            keyLen: Int,
            keyOffsetShort: Short,
            opSeed: Int,
            results: Array<Any?>
        ) {
            // Follows the same scheme as the first decodeString, but it reads dataBytes and
            // dataShorts with keyA, keyB and keyC. It has no parity counters and writes its result
            // to results[0].
            val state = DecodeState()
            val builderRef = StringBuilder()
            val seedB = keyB

            var length: Int
            try {
                var method = ReflectionCache.methods[-1125839853]
                if (method == null) {
                    val type = ReflectionCache.loadClass(
                        TextUtils.lastIndexOf("", '0') + 779,
                        View.MeasureSpec.makeMeasureSpec(0, 0).toChar(),
                        (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 66
                    ) as Class<*>
                    val first: Byte = -1
                    val second = (first + 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    // first is -1 and second is 0, so the keyStart is 0 or 0x37, which is 0x37.
                    decodeBytes(first, second, (second.toInt() or 0x37).toByte(), name)
                    method = type.getMethod(name[0] as String, Int::class.java, Int::class.java)
                    ReflectionCache.methods[-1125839853] = method
                }
                length = (method as Method).invoke(null, opSeed, seedB) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            // As in the first decoder, only -1 selects the table path. Here the flag is also added
            // to the start index below.
            val useDecoded = if (length == -1) 1 else 0
            if (useDecoded != 0) {
                var bytes: ByteArray? = dataBytes
                if (bytes != null) {
                    val decoded = ByteArray(bytes.size)
                    for (idx in bytes.indices) {
                        val value = bytes[idx]
                        val mapped: Byte
                        try {
                            var method = ReflectionCache.methods[1596591555]
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    1928 - TextUtils.indexOf("", '0', 0),
                                    (53091 - ((android.os.Process.getThreadPriority(0) + 20) shr 6)).toChar(),
                                    TextUtils.indexOf("", "", 0, 0) + 40
                                ) as Class<*>
                                val first: Byte = -1
                                val second = (first + 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeBytes(first, second, second, name)
                                method = type.getMethod(name[0] as String, Int::class.java)
                                ReflectionCache.methods[1596591555] = method
                            }
                            mapped = (method as Method).invoke(null, value.toInt()) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[idx] = mapped
                    }
                    bytes = decoded
                }

                if (bytes != null) {
                    val source = dataBytes
                    val seedA = keyA
                    val position: Int
                    try {
                        var method = ReflectionCache.methods[-1125839853]
                        if (method == null) {
                            val first0 = 778 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
                            val complexToFloat = TypedValue.complexToFloat(0)
                            val type = ReflectionCache.loadClass(
                                first0,
                                (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1).toChar(),
                                66 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
                            ) as Class<*>
                            val first: Byte = -1
                            val second = (first + 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(first, second, (second.toInt() or 0x37).toByte(), name)
                            method = type.getMethod(name[0] as String, Int::class.java, Int::class.java)
                            ReflectionCache.methods[-1125839853] = method
                        }
                        position = (method as Method).invoke(null, keyLen, seedA) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // Narrowing to a byte keeps this length between -128 and 127.
                    length = ((source[position].toLong() xor MASK).toInt().toByte() +
                            (keyB.toLong() xor MASK).toInt()).toByte().toInt()
                } else {
                    length = ((dataShorts!![keyLen + (keyA.toLong() xor MASK).toInt()].toLong() xor MASK)
                        .toInt().toShort() + (keyB.toLong() xor MASK).toInt()).toShort().toInt()
                }
            }

            if (length > 0) {
                // For example, keyLen 10, length 5 and an unmasked keyA of k give a start of 13 +
                // k, plus 1 when the table path ran.
                state.index = keyLen + length - 2 + (keyA.toLong() xor MASK).toInt() + useDecoded
                val seedC = keyC
                val target: Any?
                try {
                    var method = ReflectionCache.methods[1493736226]
                    if (method == null) {
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        val type = ReflectionCache.loadClass(
                            1034 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1),
                            (Color.alpha(0) + 35043).toChar(),
                            ExpandableListView.getPackedPositionChild(0L) + 61
                        ) as Class<*>
                        val first: Byte = -1
                        val second = (first + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(first, second, (second + 2).toByte(), name)
                        method = type.getMethod(
                            name[0] as String,
                            Any::class.java,
                            Int::class.java,
                            Int::class.java,
                            Any::class.java
                        )
                        ReflectionCache.methods[1493736226] = method
                    }
                    // As in the first decoder, the helper must set state.current and return a
                    // StringBuilder.
                    target = (method as Method).invoke(null, state, charSeed, seedC, builderRef)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (target as StringBuilder).append(state.current)
                state.previous = state.current

                var bytes: ByteArray? = dataBytes
                if (bytes != null) {
                    val decoded = ByteArray(bytes.size)
                    for (idx in bytes.indices) {
                        decoded[idx] = (bytes[idx].toLong() xor MASK).toInt().toByte()
                    }
                    bytes = decoded
                }
                val fromBytes = bytes != null

                // Uses the same per-character formula as the first decoder, with keyOffsetShort as
                // the addend and keyIndex as the XOR key.
                state.count = 1
                while (state.count < length) {
                    if (fromBytes) {
                        val value = (dataBytes[state.index--].toLong() xor MASK).toInt().toByte()
                        state.current = (state.previous.code +
                                ((value + keyOffsetShort).toByte().toInt() xor keyIndex.toInt())).toChar()
                    } else {
                        val value = (dataShorts!![state.index--].toLong() xor MASK).toInt().toShort()
                        state.current = (state.previous.code +
                                ((value + keyOffsetShort).toShort().toInt() xor keyIndex.toInt())).toChar()
                    }
                    builderRef.append(state.current)
                    state.previous = state.current
                    state.count++
                }
            }

            results[0] = builderRef.toString()
        }

        /**
         * KEY_0 and KEY_2 are XORed with KEY_MASK and reduced to 16 bits through Char before being
         * added. KEY_1 and KEY_3 are passed unchanged to the round helper.
         */
        private const val KEY_0 = '\uf558'
        private const val KEY_1 = '\u6300'
        private const val KEY_2 = '\u993e'
        private const val KEY_3 = '\ubdc6'
        private const val KEY_MASK = -0x1875d2b20d9dcc24L
        /**
         * NAME_SEED and 3 is 1, which gives decodeName seed 1 and lengthFactor 0.
         */
        private const val NAME_SEED = 21
        private val nameBytes: ByteArray? = byteArrayOf()

        // Decrypts the text two chars at a time in 16 rounds; each half-round and the
        // cursor step run through methods that are looked up by reflection and cached.
        private fun decrypt(encrypted: String, length: Int): String {
            // Each pass of the outer loop handles the pair at cursor.index and cursor.index + 1
            // through 16 rounds. The cursor moves forward only through the reflected helper at the
            // end of the pass.
            val input = encrypted.toCharArray()
            val cursor = DecryptionCursor()
            val output = CharArray(input.size)
            cursor.index = 0
            val block = CharArray(2)
            while (cursor.index < input.size) {
                var position = cursor.index
                block[0] = input[position]
                position++
                block[1] = input[position]
                // sum runs 58224, 17721, -22782 and onward, in plain Int arithmetic without
                // masking.
                var sum = 58224
                for (round in 0 until 16) {
                    val right = block[1]
                    val left = block[0]
                    // The left half is mixed as (left + sum) XOR ((left shl 4) + unmasked KEY_2).
                    // The helper combines that with the old right half, left ushr 5 and KEY_3.
                    val leftMix = (left.code + sum) xor
                        ((left.code shl 4) + (KEY_2.code.toLong() xor KEY_MASK).toInt().toChar().code)
                    val leftShift = left.code ushr 5
                    try {
                        val methodCache = ReflectionCache.methodCache
                        var method = methodCache[168141071]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                KeyEvent.normalizeMetaState(0) + 2626,
                                (ViewConfiguration.getWindowTouchSlop() shr 8).toChar(),
                                Color.blue(0) + 44
                            ) as Class<*>
                            val seed: Byte = 0
                            val lengthFactor: Byte = seed
                            method = owner.getMethod(
                                decodeName(seed, lengthFactor, lengthFactor.toInt()),
                                Int::class.java, Int::class.java, Int::class.java, Int::class.java
                            )
                            methodCache[168141071] = method
                        }
                        // The helper's boxed return is cast to Char and becomes the new right
                        // half. The left half's update then uses this new value.
                        block[1] = (method as Method).invoke(null, right.code, leftMix, leftShift, KEY_3.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }

                    val newLeft = block[0]
                    val newRight = block[1]
                    // The second half-round mirrors the first, with KEY_0 in the mix and KEY_1
                    // passed to the same cached helper.
                    val rightMix = (newRight.code + sum) xor
                        ((newRight.code shl 4) + (KEY_0.code.toLong() xor KEY_MASK).toInt().toChar().code)
                    val rightShift = newRight.code ushr 5
                    try {
                        val methodCache = ReflectionCache.methodCache
                        var method = methodCache[168141071]
                        if (method == null) {
                            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                            val owner = ReflectionCache.loadClass(
                                2627 - zoomControlsTimeout.compareTo(0L),
                                (TextUtils.lastIndexOf("", '0', 0) + 1).toChar(),
                                KeyEvent.normalizeMetaState(0) + 44
                            ) as Class<*>
                            val seed: Byte = 0
                            val lengthFactor: Byte = seed
                            method = owner.getMethod(
                                decodeName(seed, lengthFactor, lengthFactor.toInt()),
                                Int::class.java, Int::class.java, Int::class.java, Int::class.java
                            )
                            methodCache[168141071] = method
                        }
                        block[0] = (method as Method).invoke(null, newLeft.code, rightMix, rightShift, KEY_1.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    sum -= 40503
                }

                // Each finished pair is written at the cursor position it was read from.
                val index = cursor.index
                output[index] = block[0]
                output[index + 1] = block[1]
                try {
                    val methodCache = ReflectionCache.methodCache
                    var method = methodCache[556649694]
                    if (method == null) {
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        val owner = ReflectionCache.loadClass(
                            TextUtils.lastIndexOf("", '0', 0) + 546,
                            KeyEvent.getDeadChar(0, 0).toChar(),
                            threadTime.compareTo(-1L) + 52
                        ) as Class<*>
                        // Seed 1 and lengthFactor 0 make decodeName return a single byte.
                        val seed = (NAME_SEED and 3).toByte()
                        val lengthFactor = (seed - 1).toByte()
                        method = owner.getMethod(
                            decodeName(seed, lengthFactor, lengthFactor.toInt()),
                            Any::class.java, Any::class.java
                        )
                        methodCache[556649694] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // length must not exceed output.size, or String throws IndexOutOfBoundsException. A
            // smaller length drops the trailing characters.
            return String(output, 0, length)
        }

        // Builds a method name from the running sum of the name bytes.
        private fun decodeName(seed: Byte, lengthFactor: Byte, offsetFactor: Int): String {
            var value = 119 - seed * 2
            val bytes = nameBytes
            val length = lengthFactor * 3 + 1
            var offset = offsetFactor * 4 + 4
            val result = ByteArray(length)
            val last = length - 1
            var position = 0
            if (bytes == null) {
                value += last
                offset++
            }
            while (true) {
                result[position] = value.toByte()
                val next = position + 1
                if (position == last) {
                    return String(result, Charsets.ISO_8859_1)
                }
                value += bytes!![offset]
                position = next
                offset++
            }
        }
    }
}

/**
 * @suppress
 */

/*
 * Holds a name paired with an arbitrary value, compares and hashes both fields, and renders them
 * as text. toString builds its text by calling decrypt twice, once for a prefix and once for a
 * separator, then joins prefix, name, separator, value and a closing parenthesis. decrypt and
 * decodeName read companion state (nameBytes, keys) that the companion's init sets before any call
 * can reach them. Methods looked up by reflection during decryption are stored in
 * ReflectionCache.methodCache under integer keys, so later calls reuse them instead of repeating
 * the lookup.
 */
package io.unico.sdk.capture

import java.lang.reflect.Method

class NamedValue constructor(
	val name: String,
	val value: Any
) {

	/**
	 * Two instances are equal only when both name and value are equal by their own equals; the
	 * identity check short-circuits first.
	 */
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is NamedValue) return false

		if (name != other.name) return false
		if (value != other.value) return false

		return true
	}

	/**
	 * Combines the two field hashes with the multiplier 31, so instances equal under equals hash
	 * alike; e.g. a name hash of 1 and a value hash of 2 give 31*1+2 = 33.
	 */
	override fun hashCode(): Int {
		var result = name.hashCode()
		result = 31 * result + value.hashCode()
		return result
	}

	override fun toString(): String {
		val prefixOut = arrayOfNulls<Any>(1)
		decrypt(intArrayOf(), 16, prefixOut)
		// Interning makes repeated toString calls share one String instance for the prefix.
		val prefix = (prefixOut[0] as String).intern()
		val separatorOut = arrayOfNulls<Any>(1)
		decrypt(intArrayOf(), 7, separatorOut)
		return prefix + name + (separatorOut[0] as String).intern() + value + ")"
	}

	companion object {
		private var nameBytes: ByteArray? = null
		private var nameByteBase: Int = 0
		private var keys: IntArray? = null

		/**
		 * Runs when the companion is first used, so nameBytes and keys are set before toString can
		 * reach decrypt.
		 */
		init {
			initNameBytes()
			keys = intArrayOf()
		}

		// Decrypts packed character data in two-int blocks, 16 rounds each over the key schedule.
		private fun decrypt(data: IntArray, length: Int, out: Array<Any?>) {
			val state = CipherState()
			val block = CharArray(4)
			val chars = CharArray(data.size * 2)
			// Each key passes through a reflected static method taking and returning an Int; only
			// the size of this converted copy is used below.
			var sizingKeys = keys
			if (sizingKeys != null) {
				val transformed = IntArray(sizingKeys.size)
				for (i in sizingKeys.indices) {
					val key = sizingKeys[i]
					val converted = try {
						var method = ReflectionCache.methodCache.get(-420434226)
						if (method == null) {
							val owner = ReflectionCache.resolveClass(2999, 59855.toChar(), 45) as Class<*>
							val nameOut = arrayOfNulls<Any>(1)
							decodeName(0, 0, 0, nameOut)
							method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
							ReflectionCache.methodCache.put(-420434226, method)
						}
						(method as Method).invoke(null, key) as Int
					} catch (e: Throwable) {
						// Reflection wraps exceptions thrown by the invoked method; rethrowing the
						// cause surfaces the original exception instead of the wrapper.
						throw e.cause ?: e
					}
					transformed[i] = converted
				}
				sizingKeys = transformed
			}
			val keyCount = sizingKeys!!.size
			val roundKeys = IntArray(keyCount)
			// roundKeys receives its own converted copy, so the shared keys array is never
			// modified by this method.
			var sourceKeys = keys
			if (sourceKeys != null) {
				val transformed = IntArray(sourceKeys.size)
				for (i in sourceKeys.indices) {
					val key = sourceKeys[i]
					val converted = try {
						var method = ReflectionCache.methodCache.get(-420434226)
						if (method == null) {
							val owner = ReflectionCache.resolveClass(2999, 59855.toChar(), 45) as Class<*>
							val nameOut = arrayOfNulls<Any>(1)
							decodeName(0, 0, 0, nameOut)
							method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
							ReflectionCache.methodCache.put(-420434226, method)
						}
						(method as Method).invoke(null, key) as Int
					} catch (e: Throwable) {
						throw e.cause ?: e
					}
					transformed[i] = converted
				}
				sourceKeys = transformed
			}
			System.arraycopy(sourceKeys, 0, roundKeys, 0, keyCount)
			state.index = 0
			// Each pass consumes two ints of data; only the reflected call at the end of the loop
			// can move state.index after it is zeroed, so the loop depends on that call to
			// advance.
			while (true) {
				val index = state.index
				if (index >= data.size) {
					break
				}
				// Each int is split into high and low 16-bit chars, and the four chars are
				// rejoined into two 32-bit halves.
				val first = data[index]
				block[0] = (first shr 16).toChar()
				block[1] = first.toChar()
				block[2] = (data[index + 1] shr 16).toChar()
				block[3] = data[index + 1].toChar()
				state.left = (block[0].code shl 16) + block[1].code
				state.right = (block[2].code shl 16) + block[3].code
				CipherState.permuteKeys(roundKeys)
				// Sixteen Feistel-style rounds: left is mixed with a round key, transformed,
				// combined through a reflected call, and the halves swap.
				for (round in 0 until 16) {
					state.left = state.left xor roundKeys[round]
					val mixed = CipherState.roundValue(state.left)
					val result = try {
						var method = ReflectionCache.methodCache.get(-1131739624)
						if (method == null) {
							method = (ReflectionCache.resolveClass(142, 0.toChar(), 44) as Class<*>)
								.getMethod("", Any::class.java, Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
							ReflectionCache.methodCache.put(-1131739624, method)
						}
						(method as Method).invoke(null, state, mixed, state, state) as Int
					} catch (e: Throwable) {
						throw e.cause ?: e
					}
					state.left = state.right
					state.right = result
				}
				val left = state.left
				val right = state.right
				// After the rounds, keys 16 and 17 are applied to the halves as they swap back, so
				// roundKeys needs at least 18 entries.
				val newRight = left xor roundKeys[16]
				state.right = newRight
				val newLeft = right xor roundKeys[17]
				state.left = newLeft
				block[0] = (newLeft ushr 16).toChar()
				block[1] = newLeft.toChar()
				block[2] = (newRight ushr 16).toChar()
				block[3] = newRight.toChar()
				CipherState.permuteKeys(roundKeys)
				val position = state.index
				// Output is written at twice the block index, so index i fills chars 2i through
				// 2i+3, which fits because chars holds data.size*2 entries.
				chars[position * 2] = block[0]
				chars[position * 2 + 1] = block[1]
				chars[position * 2 + 2] = block[2]
				chars[position * 2 + 3] = block[3]
				try {
					var method = ReflectionCache.methodCache.get(257699308)
					if (method == null) {
						method = (ReflectionCache.resolveClass(72, 52498.toChar(), 33) as Class<*>)
							.getMethod("", Any::class.java, Any::class.java)
						ReflectionCache.methodCache.put(257699308, method)
					}
					(method as Method).invoke(null, state, state)
				} catch (e: Throwable) {
					throw e.cause ?: e
				}
			}
			// Trims the output to the requested length, e.g. 16 for the prefix and 7 for the
			// separator.
			out[0] = String(chars, 0, length)
		}

		// Builds a method name from the byte table; each byte becomes one character.
		private fun decodeName(seed: Int, offset: Short, count: Short, out: Array<Any?>) {
			// Output length is 1 - count*4, so a count of 0 yields one byte; each later byte adds
			// the next table entry to a running value that starts at seed*2+104.
			val size = 1 - count * 4
			var position = offset * 3 + 4
			val source = nameBytes
			var current = seed * 2 + 104
			val result = ByteArray(size)
			val last = size - 1
			var index: Int
			if (source == null) {
				current += last
				position++
				index = 0
			} else {
				index = 0
			}
			while (true) {
				result[index] = current.toByte()
				if (index == last) {
					// Masking with 0xff maps each byte to a char from 0 to 255 instead of a
					// negative value.
					out[0] = String(CharArray(result.size) { (result[it].toInt() and 0xff).toChar() })
					return
				}
				index++
				current = source!![position] + current
				position++
			}
		}

		@JvmStatic
		fun initNameBytes() {
			nameBytes = ByteArray(0)
			nameByteBase = 242
		}
	}
}

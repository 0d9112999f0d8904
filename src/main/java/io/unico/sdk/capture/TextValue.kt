/*
 * Wraps a string so that it is compared, hashed and printed by its text, and builds a prefix for
 * the printed form at run time. Each accessor steps a pair of counters modulo 128 and uses their
 * parity to pick a path, and decode uses a second pair in the same way. decode finds helper
 * methods by reflection through MethodResolver, caches them in methodCache under integer keys, and
 * builds its output by reading the input from back to front. decodeName reads nameTable, so
 * initTables must run first, and the companion init does this.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache as MethodResolver

/**
 * Equality and hashing both depend only on text, so two instances with the same text are equal and
 * share a hash code.
 */
open class TextValue(
    private val text: String
) {
	/**
	 * Advances the access counters and returns text. Starting from accessCounter 0, step is 31 and
	 * next is 31, so after is 68; accessCounter becomes 68 and the even branch returns the value.
	 */
	open fun text(): String {
		val step = accessCounter + 31
		val next = step % 128
		accessCounterNext = next
		val value = this.text
		val after = next + 37
		accessCounter = after % 128
		if (after % 2 == 0) {
			return value
		}
		val check = 99 / 0
		return value
	}

	/**
	 * The comparison runs only when step is odd. It checks identity first; a TextValue with equal
	 * text is equal, and any other type returns false after advancing accessCounter. Starting from
	 * accessCounter 68, step is 105, so the comparison runs.
	 */
	override fun equals(other: Any?): Boolean {
		val step = accessCounter + 37
		var next = step % 128
		accessCounterNext = next
		if (step % 2 != 0) {
			if (this === other) {
				return true
			}
			if (other is TextValue) {
				if (this.text != other.text) {
					return false
				}
				return true
			}
			next += 53
			accessCounter = next % 128
			return false
		}
		throw NullPointerException()
	}

	override fun hashCode(): Int {
		val step = accessCounter + 83
		accessCounterNext = step % 128
		// Hashing only text keeps hashCode consistent with equals.
		val hash = this.text.hashCode()
		val next = accessCounterNext + 81
		accessCounter = next % 128
		return hash
	}

	override fun toString(): String {
		val cpuTime = Process.getElapsedCpuTime()
		// offset is 128 minus the sign of the CPU time: 127 when the time is positive, 128 when it
		// is zero and 129 when it is negative. decode shifts each input code by offset before it
		// indexes the table.
		val offset = 128 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1)
		val out = arrayOfNulls<Any>(1)
		decode(null, null, offset, "", out)
		// The decoded prefix is interned, and then the text and a closing parenthesis are
		// appended.
		val result = (out[0] as String).intern() + this.text + ")"
		val step = accessCounter + 83
		accessCounterNext = step % 128
		return result
	}

	companion object {
		private var nameTable: ByteArray? = null
		private var nameTableSeed = 0

		// Parity counters guarding the decoding and accessor paths
		private var stepCounter = 0
		private var stepCounterNext = 1
		/**
		 * text, equals, hashCode and toString share this pair. Each store is reduced modulo 128,
		 * so both values stay within 0..127.
		 */
		private var accessCounter = 0
		private var accessCounterNext = 1

		/**
		 * When alphabet is non-null, decode remaps it one char at a time through a reflected
		 * method. alphabetKey passes through a second reflected method, and the result is
		 * subtracted from every output char.
		 */
		private var alphabet: CharArray? = charArrayOf()
		private var alphabetKey = -765445004
		/**
		 * useBytes selects the byte branch of decode. Only when useBytes is false does useChars
		 * choose between the code array (false) and the char input (true).
		 */
		private var useChars = true
		private var useBytes = true

		init {
			initTables()
		}

		/**
		 * Sets nameTable and nameTableSeed. decodeName reads nameTable, so this must run before
		 * it, and the companion init does that.
		 */
		@JvmStatic
		fun initTables() {
			nameTable = byteArrayOf()
			nameTableSeed = 110
		}

		// Decodes an obfuscated string into out[0]
		private fun decode(codes: IntArray?, chars: String?, offset: Int, bytesText: String?, out: Array<Any?>) {
			// decode runs its body only when step is even. Starting from stepCounterNext 1, the
			// first call gets step 18.
			val step = stepCounterNext + 17
			stepCounter = step % 128
			if (step % 2 == 0) {
				val bytes = bytesText?.toByteArray(Charsets.ISO_8859_1)
				val input = chars?.toCharArray()
				val state = io.unico.sdk.capture.Error()
				var table = alphabet
				if (table != null) {
					val tableStep = stepCounter + 57
					stepCounterNext = tableStep % 128
					val length = table.size
					val decoded = CharArray(length)
					for (index in 0 until length) {
						val source = table[index]
						val charValue: Char = try {
							val args = arrayOf<Any?>(source.code)
							val cache = MethodResolver.methodCache
							// Each method is resolved once per key and then cached, so later calls
							// skip resolveClass and getMethod.
							var method = cache[568246513]
							if (method == null) {
								val owner = MethodResolver.resolveClass(
									2318 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
									ExpandableListView.getPackedPositionType(0L).toChar(),
									45 - Color.alpha(0)
								) as Class<*>
								val first: Byte = 0
								val second: Byte = first
								val name = arrayOfNulls<Any>(1)
								decodeName(first, second.toShort(), second.toInt(), name)
								method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
								cache[568246513] = method
							}
							(method as Method).invoke(null, *args) as Char
						} catch (e: Throwable) {
							// Reflective invoke wraps any exception thrown by the target, so the
							// cause is rethrown when there is one, and otherwise the throwable
							// itself.
							throw e.cause ?: e
						}
						decoded[index] = charValue
					}
					val doneStep = stepCounter + 65
					stepCounterNext = doneStep % 128
					table = decoded
				}
				val key = alphabetKey
				val keyValue: Int = try {
					val args = arrayOf<Any?>(key)
					val cache = MethodResolver.methodCache
					var method = cache[-851749484]
					if (method == null) {
						val owner = MethodResolver.resolveClass(
							1425 - TextUtils.indexOf("", "", 0),
							(41065 - Color.blue(0)).toChar(),
							54 - Gravity.getAbsoluteGravity(0, 0)
						) as Class<*>
						val first: Byte = 1
						val second = (first - 1).toByte()
						val name = arrayOfNulls<Any>(1)
						decodeName(first, second.toShort(), second.toInt(), name)
						method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
						cache[-851749484] = method
					}
					(method as Method).invoke(null, *args) as Int
				} catch (e: Throwable) {
					throw e.cause ?: e
				}
				if (useBytes) {
					val bytesStep = stepCounter + 95
					stepCounterNext = bytesStep % 128
					// The output has the same length as the input. state holds position and count,
					// and each reflected call receives state as both of its arguments.
					state.count = bytes!!.size
					val result = CharArray(state.count)
					state.position = 0
					while (true) {
						val position = state.position
						var count = state.count
						if (position >= count) {
							out[0] = String(result)
							return
						}
						val loopStep = stepCounter + 93
						stepCounterNext = loopStep % 128
						// Reads the input from back to front: with count 3, position 0 reads index
						// 2 and position 1 reads index 1. The code of that table entry minus
						// keyValue becomes the output char.
						count--
						result[position] = (table!![bytes[count - position] + offset].code - keyValue).toChar()
						try {
							val args = arrayOfNulls<Any>(2)
							args[1] = state
							args[0] = state
							val cache = MethodResolver.methodCache
							var method = cache[1434593025]
							if (method == null) {
								val firstFloat = TypedValue.complexToFloat(0)
								val secondFloat = TypedValue.complexToFloat(0)
								val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
								method = (MethodResolver.resolveClass(
									105 - (if (firstFloat > 0.0f) 1 else if (firstFloat == 0.0f) 0 else -1),
									(35617 - (if (secondFloat > 0.0f) 1 else if (secondFloat == 0.0f) 0 else -1)).toChar(),
									(if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 37
								) as Class<*>).getMethod("", Any::class.java, Any::class.java)
								cache[1434593025] = method
							}
							(method as Method).invoke(null, *args)
						} catch (e: Throwable) {
							throw e.cause ?: e
						}
					}
				}
				if (!useChars) {
					// Applies the same reversal over the int codes, but subtracts offset, and
					// advances position here instead of through a reflected call.
					state.count = codes!!.size
					val result = CharArray(state.count)
					state.position = 0
					while (true) {
						var position = state.position
						var count = state.count
						if (position >= count) {
							out[0] = String(result)
							return
						}
						count--
						result[position] = (table!![codes[count - position] - offset].code - keyValue).toChar()
						position++
						state.position = position
					}
				}
				state.count = input!!.size
				val result = CharArray(state.count)
				state.position = 0
				while (true) {
					val position = state.position
					var count = state.count
					if (position >= count) {
						out[0] = String(result)
						return
					}
					val loopStep = stepCounter + 81
					stepCounterNext = loopStep % 128
					if (loopStep % 2 == 0) {
						result[position] = (table!![input[count * 0 % position].code shr offset].code / keyValue).toChar()
						try {
							val args = arrayOfNulls<Any>(2)
							args[1] = state
							args[0] = state
							val cache = MethodResolver.methodCache
							var method = cache[1434593025]
							if (method == null) {
								val classIndex = 105 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
								val scrollFriction = ViewConfiguration.getScrollFriction()
								val elapsedNanos = SystemClock.elapsedRealtimeNanos()
								method = (MethodResolver.resolveClass(
									classIndex,
									((if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 35616).toChar(),
									(if (elapsedNanos < 0L) -1 else if (elapsedNanos == 0L) 0 else 1) + 36
								) as Class<*>).getMethod("", Any::class.java, Any::class.java)
								cache[1434593025] = method
							}
							(method as Method).invoke(null, *args)
						} catch (e: Throwable) {
							throw e.cause ?: e
						}
					} else {
						// On odd steps the char input is reversed the same way as the other
						// branches, with offset subtracted.
						count--
						result[position] = (table!![input[count - position].code - offset].code - keyValue).toChar()
						try {
							val args = arrayOfNulls<Any>(2)
							args[1] = state
							args[0] = state
							val cache = MethodResolver.methodCache
							var method = cache[1434593025]
							if (method == null) {
								val classIndex = (ViewConfiguration.getDoubleTapTimeout() shr 16) + 105
								val classKey = ((ViewConfiguration.getEdgeSlop() shr 16) + 35617).toChar()
								val minVolume = AudioTrack.getMinVolume()
								method = (MethodResolver.resolveClass(
									classIndex,
									classKey,
									37 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
								) as Class<*>).getMethod("", Any::class.java, Any::class.java)
								cache[1434593025] = method
							}
							(method as Method).invoke(null, *args)
						} catch (e: Throwable) {
							throw e.cause ?: e
						}
					}
				}
			}
			throw NullPointerException()
		}

		private fun decodeName(first: Byte, second: Short, third: Int, out: Array<Any?>) {
			// Builds a name of third*4+1 bytes. The first byte is the starting value, and each
			// later byte subtracts the next nameTable entry from the previous value. Both callers
			// pass third 0, so length is 1 and the loop returns after one byte without reading
			// nameTable.
			val length = third * 4 + 1
			val table = nameTable
			var index = 3 - second * 4
			var value = 116 - first * 4
			val result = ByteArray(length)
			var position: Int
			if (table == null) {
				value = index + -length
				position = 0
			} else {
				position = 0
			}
			while (true) {
				val next = position + 1
				index++
				result[position] = value.toByte()
				if (next == length) {
					out[0] = String(result, Charsets.ISO_8859_1)
					return
				}
				value += -table!![index]
				position = next
			}
		}
	}
}

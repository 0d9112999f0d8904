package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * @suppress
 */
public class StringPair(prefix: String, suffix: String) {
	/**
	 * @suppress
	 */
	private var suffix: String = suffix
	/**
	 * @suppress
	 */
	private var prefix: String = prefix

	/**
	 * @suppress
	 */
	override fun equals(other: Any?): Boolean {
		val current = cursor
		val step = current + 41
		var next = step % 128
		cursorNext = next
		if (this === other) {
			next += 87
			cursor = next % 128
			return true
		}
		if (other is StringPair) {
			if (this.prefix != other.prefix) {
				return false
			}
			if (this.suffix != other.suffix) {
				val check = cursor + 29
				cursorNext = check % 128
				if (check % 2 != 0) {
					return false
				}
				throw NullPointerException()
			}
			return true
		}
		val fallback = current + 101
		cursorNext = fallback % 128
		return false
	}

	/**
	 * @suppress
	 */
	override fun hashCode(): Int {
		val step = cursor + 27
		cursorNext = step % 128
		var r: Int =
			if (step % 2 == 0) prefix.hashCode() * 125 % suffix.hashCode()
			else 31 * prefix.hashCode() + suffix.hashCode()
		val next = cursorNext + 65
		cursor = next % 128
		if (next % 2 == 0) {
			return r
		}
		throw NullPointerException()
	}

	/**
	 * @suppress
	 */
	override fun toString(): String {
		val head = arrayOfNulls<Any>(1)
		decodeString(
			((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 53607).toChar(),
			MotionEvent.axisFromString("") + 1,
			21 - SystemClock.elapsedRealtime().compareTo(0L),
			head
		)
		val separator = arrayOfNulls<Any>(1)
		decodeString(
			(ViewConfiguration.getKeyRepeatDelay() shr 16).toChar(),
			-16777196 - Color.rgb(0, 0, 0),
			SystemClock.elapsedRealtimeNanos().compareTo(0L) + 7,
			separator
		)

		var z = (head[0] as String).intern() + this.prefix + (separator[0] as String).intern() + this.suffix + ")"
		val next = cursorNext + 85
		cursor = next % 128
		return z
	}

	companion object {

		private var decodeBytes: ByteArray? = null

		private var decodeSeed = 0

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

		private val decodeKey = -7390456490653672772L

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
			decodeBytes = byteArrayOf()
			decodeSeed = 145
		}

		/**
		 * Decodes a string of [length] chars from [charTable], running each char through
		 * cipher steps that are loaded reflectively and cached.
		 */
		private fun decodeString(key: Char, offset: Int, length: Int, out: Array<Any?>) {
			val state = CipherState()
			val values = LongArray(length)
			state.index = 0
			while (state.index < length) {
				val position = state.index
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

			val chars = CharArray(length)
			state.index = 0
			while (state.index < length) {
				val position = state.index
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
			out[0] = String(chars)
		}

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

		private fun mix(scrambled: Long, position: Int, key: Char, loadOwner: () -> Any?): Long = unwrapped {
			val method = cachedMethod(472202916) {
				val owner = loadOwner() as Class<*>
				owner.getMethod("", Long::class.java, Long::class.java, Long::class.java, Int::class.java)
			}
			method.invoke(null, scrambled, position.toLong(), decodeKey, key.code) as Long
		}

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
					out[0] = String(bytes, Charsets.ISO_8859_1)
					return
				}
				index++
				value += table!![index]
			}
		}
	}
}

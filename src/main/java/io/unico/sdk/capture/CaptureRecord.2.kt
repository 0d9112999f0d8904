package io.unico.sdk.capture

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache as ClassResolver

public class CaptureRecord(
	private val label: String,
	private val kind: CaptureKind,
	private val state: CaptureState
) {
	public fun state(): CaptureState {
		val step = permissionStep + 113
		permissionIndex = step % 128
		val value = state
		// Flow guard: throws on an even step, as "44 / 0" would
		if (step % 2 == 0) {
			throw ArithmeticException("/ by zero")
		}
		return value
	}

	public fun kind(): CaptureKind {
		val step = permissionIndex + 9
		var current = step % 128
		permissionStep = current
		if (step % 2 == 0) {
			val value = kind
			current += 95
			permissionIndex = current % 128
			return value
		}
		throw NullPointerException()
	}

	public fun label(): String {
		val base = permissionStep
		permissionIndex = (base + 41) % 128
		val value = label
		val step = base + 33
		permissionIndex = step % 128
		// Flow guard: throws on an even step, as "8 / 0" would
		if (step % 2 == 0) {
			throw ArithmeticException("/ by zero")
		}
		return value
	}

	override fun equals(other: Any?): Boolean {
		if (this === other) {
			val step = permissionIndex + 33
			permissionStep = step % 128
			return true
		}
		if (other !is CaptureRecord) {
			val step = permissionStep + 23
			permissionIndex = step % 128
			return false
		}
		if (label == other.label) {
			if (kind === other.kind) {
				return state === other.state
			}
			val step = permissionIndex + 57
			permissionStep = step % 128
		}
		return false
	}

	override fun hashCode(): Int {
		val step = permissionIndex + 19
		permissionStep = step % 128
		val result = (label.hashCode() * 31 + kind.hashCode()) * 31 +
			state.hashCode()
		val next = permissionStep + 97
		permissionIndex = next % 128
		if (next % 2 != 0) {
			return result
		}
		throw NullPointerException()
	}

	override fun toString(): String {
		val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
		val firstShift = (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) - 1
		val firstMask = Color.alpha(0).toChar()
		val firstPart = arrayOfNulls<Any>(1)
		decryptString("\u0000\u0000\u0000\u0000", firstShift, "", firstMask, "", firstPart)
		val prefix = (firstPart[0] as String).intern()
		val secondShift = -1859540251 - TextUtils.lastIndexOf("", '0', 0)
		val secondMask = (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar()
		val secondPart = arrayOfNulls<Any>(1)
		decryptString("\u0000\u0000\u0000\u0000", secondShift, "", secondMask, "", secondPart)
		val separator = (secondPart[0] as String).intern()
		val kindText = kind.toString()
		val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
		val thirdShift = -2054749495 - (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1)
		val thirdMask = (android.os.Process.myPid() shr 22).toChar()
		val thirdPart = arrayOfNulls<Any>(1)
		decryptString("\u0000\u0000\u0000\u0000", thirdShift, "", thirdMask, "", thirdPart)
		val text = prefix + label + separator + kindText + (thirdPart[0] as String).intern() + state + ""
		val step = permissionIndex + 79
		permissionStep = step % 128
		return text
	}

	public companion object {
		private var keyBytes: ByteArray? = null

		private var byteSeed: Int = 0

		private var flowBase: Int = 0

		private var flowStep: Int = 0

		private var permissionStep: Int = 0

		private var permissionIndex: Int = 0

		private var sessionKey: Long = 0L

		private var keyOffset: Int = 0

		private var startChar: Char = '\u0000'

		// Builds a name from keyBytes; each byte becomes a char with a zero high byte
		private fun decryptChunk(
			init: Short,
			len: Short,
			decode: Short,
			result: Array<Any?>
		) {
			var pos = init * 3 + 4
			val bArr = keyBytes
			val length = 1 - len * 4
			var a1 = 111 - decode
			val output = ByteArray(length)
			var i: Int
			if (bArr == null) {
				val next = pos + 1
				i = 0
				a1 = pos + a1
				pos = next
			} else {
				i = 0
			}
			while (true) {
				val written = i + 1
				output[i] = a1.toByte()
				if (written == length) {
					result[0] = String(CharArray(length) { (output[it].toInt() and 0xff).toChar() })
					return
				}
				val b = bArr!![pos]
				pos++
				i = written
				a1 = b + a1
			}
		}

		// Decodes a string with helpers resolved and cached by reflection
		@JvmStatic
		private fun decryptString(
			data: String?,
			shift: Int,
			cipher: String?,
			mask: Char,
			key: String?,
			result: Array<Any?>
		) {
			val keyChars = key?.toCharArray()
			val cipherChars: CharArray?
			if (cipher != null) {
				flowStep = (flowBase + 75) % 128
				cipherChars = cipher.toCharArray()
				flowStep = (flowBase + 103) % 128
			} else {
				cipherChars = null
			}
			val dataChars = data?.toCharArray()
			val output = CipherState()
			val keyLength = keyChars!!.size
			val keyCopy = CharArray(keyLength)
			val dataLength = dataChars!!.size
			val dataCopy = CharArray(dataLength)
			System.arraycopy(keyChars, 0, keyCopy, 0, keyLength)
			System.arraycopy(dataChars, 0, dataCopy, 0, dataLength)
			keyCopy[0] = (keyCopy[0].code xor mask.code).toChar()
			dataCopy[2] = (dataCopy[2].code + shift).toChar()
			val length = cipherChars!!.size
			val decoded = CharArray(length)
			output.index = 0
			while (output.index < length) {
				val class_hash = ClassResolver.methodCache
				var resolvedIndex = 0
				var pendingIndex = 0
				try {
					var target = class_hash[1654971293]
					if (target == null) {
						val scrollFriction = ViewConfiguration.getScrollFriction()
						val owner = ClassResolver.resolve(
							(if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 1092,
							(TextUtils.getCapsMode("", 0, 0) + 13107).toChar(),
							101 - (ViewConfiguration.getJumpTapTimeout() shr 16)
						) as Class<*>
						val name = arrayOfNulls<Any>(1)
						decryptChunk(0, 0, 1, name)
						target = owner.getMethod(name[0] as String, Any::class.java)
						class_hash[1654971293] = target
					}
					resolvedIndex = (target as Method).invoke(null, output) as Int

					var initFunction = class_hash[1611408395]
					if (initFunction == null) {
						initFunction = (ClassResolver.resolve(
							105 - (ViewConfiguration.getPressedStateDuration() shr 16),
							(35617 - (KeyEvent.getMaxKeyCode() shr 16)).toChar(),
							37 - Color.alpha(0)
						) as Class<*>).getMethod("", Any::class.java)
						class_hash[1611408395] = initFunction
					}
					pendingIndex = (initFunction as Method).invoke(null, output) as Int
				} catch (e: Throwable) {
					throw e.cause ?: e
				}

				val keyMix = keyCopy[output.index % 4].code * 32718
				val dataChar = dataCopy[resolvedIndex]
				try {
					var target1 = class_hash[-1984982868]
					if (target1 == null) {
						val scrollFriction = ViewConfiguration.getScrollFriction()
						val owner = ClassResolver.resolve(
							1572 - ((android.os.Process.getThreadPriority(0) + 20) shr 6),
							(ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar(),
							(if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 49
						) as Class<*>
						val name = arrayOfNulls<Any>(1)
						decryptChunk(0, 0, 0, name)
						target1 = owner.getMethod(
							name[0] as String,
							Any::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
						)
						class_hash[-1984982868] = target1
					}
					(target1 as Method).invoke(null, output, keyMix, dataChar.code)
				} catch (e: Throwable) {
					throw e.cause ?: e
				}

				val pendingMix = keyCopy[pendingIndex].code * 32718
				val pendingChar = dataCopy[resolvedIndex]
				val next = try {
					var phaseFunctionHelper = class_hash[-926706974]
					if (phaseFunctionHelper == null) {
						val owner = ClassResolver.resolve(
							(ViewConfiguration.getMinimumFlingVelocity() shr 16) + 412,
							KeyEvent.getDeadChar(0, 0).toChar(),
							View.MeasureSpec.getMode(0) + 44
						) as Class<*>
						val name = arrayOfNulls<Any>(1)
						decryptChunk(0, 0, 2, name)
						phaseFunctionHelper = owner.getMethod(
							name[0] as String,
							Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
						)
						class_hash[-926706974] = phaseFunctionHelper
					}
					(phaseFunctionHelper as Method).invoke(null, pendingMix, pendingChar.code) as Char
				} catch (e: Throwable) {
					throw e.cause ?: e
				}
				dataCopy[pendingIndex] = next
				val current = output.current
				keyCopy[pendingIndex] = current
				val position = output.index
				decoded[position] = ((current.code xor cipherChars[position].code).toLong() xor
					(sessionKey xor 0xaaee161311e04868UL.toLong()) xor
					(keyOffset.toLong() xor 0xaaee161311e04868UL.toLong()).toInt().toLong() xor
					(startChar.code.toLong() xor 0xaaee161311e04868UL.toLong()).toInt().toChar().code.toLong()).toInt().toChar()
				output.index = position + 1
			}
			result[0] = String(decoded)
		}

		@JvmStatic
		public fun initTables() {
			keyBytes = ByteArray(0)
			byteSeed = 233
		}

		init {
			initTables()
			flowBase = 0
			flowStep = 1
			permissionStep = 0
			permissionIndex = 1
			sessionKey = -6129937771644565400L
			keyOffset = 299911272
			startChar = '\u74b2'
		}
	}
}

/*
 * Builds a DefaultSession on each invoke from the CaptureFacade and CaptureContract.Environment
 * registered in ServiceLocator. When either is absent, create throws NotImplementedError carrying
 * the class name plus a suffix from decodeString. Object init must call initNameTable and
 * initDecoder first, because decodeString reads alphabet, charShift and both mode flags, and
 * decodeMethodName reads encryptedBytes. Reflective helpers are cached in MethodCache under fixed
 * integer keys, the same cache other providers use.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration

import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache as MethodCache

/**
 * Provider that builds the capture session from the registered dependencies.
 */

internal object SessionProvider : Function0<CaptureContract.Session> {

	/**
	 * The state fields stay within 0 to 127 through % 128, and the parity of sums over them picks
	 * branches in decodeString and invoke.
	 */
	private var stateA: Int = 0
	private var stateB: Int = 0
	private var stateIndexA: Int = 0
	private var stateIndexB: Int = 0
	private var keyOffset: Int = 0
	private var encryptedBytes: ByteArray? = null
	private var alphabet: CharArray? = null
	private var charShift: Int = 0
	private var useChars: Boolean = false
	private var useBytes: Boolean = false

	init {
		initNameTable()
		stateA = 0
		stateB = 1
		stateIndexA = 0
		stateIndexB = 1
		initDecoder()
		// With stateIndexB at 1 the sum is 38, so stateIndexA starts at 38.
		val counter = stateIndexB + 37
		stateIndexA = counter % 128
	}

	// Decodes an obfuscated string from the byte, int or char input into output[0].
	private fun decodeString(codes: IntArray?, chars: String?, offset: Int, bytes: String?, output: Array<Any?>) {
		// With stateA at 0 on first entry the sum is 9, which is odd, so decoding proceeds.
		val entry = stateA + 9
		stateB = entry % 128
		if (entry % 2 == 0) {
			throw NullPointerException()
		}
		val byteInput = bytes?.toByteArray(charset(""))
		val charInput = chars?.toCharArray()
		val cursor = DecodeCursor()
		var table = alphabet
		// When an alphabet is set, each char first goes through a reflective helper, and the
		// mapped copy replaces the table for this call only; the stored alphabet stays unchanged.
		if (table != null) {
			val length = table.size
			val mapped = CharArray(length)
			for (index in 0 until length) {
				val counter = stateB + 7
				stateA = counter % 128
				val ch = table[index]
				val mappedChar: Char = try {
					val cache = MethodCache.cache
					var method = cache[568246513]
					if (method == null) {
						val type = MethodCache.loadClass(2318 - Color.red(0),
							(AndroidCharacter.getMirror('0').code - 48).toChar(),
							44 - TextUtils.indexOf("", '0')) as Class<*>
						val nameOut = arrayOfNulls<Any>(1)
						decodeMethodName(0, 0, 0, nameOut)
						method = type.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
						cache.put(568246513, method)
					}
					(method as Method).invoke(null, ch.code) as Char
				} catch (exception: Throwable) {
					throw exception.cause ?: exception
				}
				mapped[index] = mappedChar
			}
			table = mapped
		}
		// The shift subtracted from each output char comes from a reflective transform of
		// charShift, not from charShift itself.
		val shift: Int = try {
			val cache = MethodCache.cache
			var method = cache[-851749484]
			if (method == null) {
				val type = MethodCache.loadClass(1424 - TextUtils.indexOf("", '0'),
					(41065 - View.resolveSizeAndState(0, 0, 0)).toChar(),
					TextUtils.indexOf("", '0', 0) + 55) as Class<*>
				val nameOut = arrayOfNulls<Any>(1)
				decodeMethodName(1, 0, 0, nameOut)
				method = type.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
				cache.put(-851749484, method)
			}
			(method as Method).invoke(null, charShift) as Int
		} catch (exception: Throwable) {
			throw exception.cause ?: exception
		}
		// useBytes is checked first, so with both flags set by initDecoder the byte branch runs
		// and useChars is not consulted.
		if (useBytes) {
			cursor.length = byteInput!!.size
			val result = CharArray(byteInput.size)
			cursor.index = 0
			while (true) {
				val index = cursor.index
				var remaining = cursor.length
				if (index >= remaining) {
					output[0] = String(result)
					return
				}
				remaining--
				result[index] = (table!![byteInput[remaining - index] + offset].code - shift).toChar()
				// This loop does not increment cursor.index; it relies on the reflective call to
				// advance the cursor.
				try {
					val cache = MethodCache.cache
					var method = cache[1434593025]
					if (method == null) {
						val maxVolume = AudioTrack.getMaxVolume()
						method = (MethodCache.loadClass(106 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
							((ViewConfiguration.getLongPressTimeout() shr 16) + 35617).toChar(),
							Color.argb(0, 0, 0, 0) + 37) as Class<*>).getMethod("", Any::class.java, Any::class.java)
						cache.put(1434593025, method)
					}
					(method as Method).invoke(null, cursor, cursor)
				} catch (exception: Throwable) {
					throw exception.cause ?: exception
				}
			}
		}
		// In the codes branch the loop steps index itself and reads codes from the end, using each
		// code minus offset as the table index.
		if (!useChars) {
			cursor.length = codes!!.size
			val result = CharArray(codes.size)
			var index = 0
			while (true) {
				cursor.index = index
				index = cursor.index
				var remaining = cursor.length
				if (index >= remaining) {
					break
				}
				val counter = stateA + 95
				stateB = counter % 128
				if (counter % 2 == 0) {
					remaining += 0
					result[index] = (table!![codes[remaining * index] % offset].code ushr shift).toChar()
					index = index ushr 0
					continue
				}
				remaining--
				result[index] = (table!![codes[remaining - index] - offset].code - shift).toChar()
				index++
			}
			output[0] = String(result)
			return
		}
		// The char branch mirrors the byte branch, indexing the table by each char's code minus
		// offset, in reverse order.
		cursor.length = charInput!!.size
		val result = CharArray(charInput.size)
		cursor.index = 0
		while (true) {
			val index = cursor.index
			var remaining = cursor.length
			if (index >= remaining) {
				output[0] = String(result)
				return
			}
			val counter = stateA + 39
			stateB = counter % 128
			remaining--
			result[index] = (table!![charInput[remaining - index].code - offset].code - shift).toChar()
			try {
				val cache = MethodCache.cache
				var method = cache[1434593025]
				if (method == null) {
					method = (MethodCache.loadClass(TextUtils.indexOf("", "", 0, 0) + 105,
						(35617 - TextUtils.getOffsetAfter("", 0)).toChar(),
						36 - TextUtils.indexOf("", '0', 0, 0)) as Class<*>).getMethod("", Any::class.java, Any::class.java)
					cache.put(1434593025, method)
				}
				(method as Method).invoke(null, cursor, cursor)
			} catch (exception: Throwable) {
				throw exception.cause ?: exception
			}
		}
	}

	fun initDecoder() {
		alphabet = charArrayOf()
		charShift = -765445021
		useChars = true
		useBytes = true
	}

	override fun invoke(): CaptureContract.Session {
		// After init stateIndexA is 38, so the first sum is 163, which is odd, and create runs in
		// the else branch; stateIndexA then becomes 2.
		val counter = stateIndexA + 125
		stateIndexB = counter % 128
		val session: CaptureContract.Session
		if (counter % 2 == 0) {
			session = create()
			44 / 0
		} else {
			session = create()
		}
		val next = stateIndexB + 95
		stateIndexA = next % 128
		return session
	}

	fun create(): CaptureContract.Session {
		// The facade is checked before the environment, so when both are missing the error names
		// CaptureFacade.
		val facade = ServiceLocator.find(CaptureFacade::class)
		if (facade != null) {
			val finishing = facade as CaptureFacade
			val environment = ServiceLocator.find(CaptureContract.Environment::class)
			if (environment != null) {
				return DefaultSession(finishing, environment as CaptureContract.Environment)
			}
			val simpleName = CaptureContract.Environment::class.simpleName
			val output = arrayOfNulls<Any>(1)
			decodeString(null, null, 127 - (ViewConfiguration.getTouchSlop() shr 8), "", output)
			throw NotImplementedError(simpleName + (output[0] as String).intern())
		}
		val simpleName = CaptureFacade::class.simpleName
		val output = arrayOfNulls<Any>(1)
		decodeString(null, null, Color.rgb(0, 0, 0) + 16777343, "", output)
		throw NotImplementedError(simpleName + (output[0] as String).intern())
	}

	// Decodes a reflective method name from the name table into output[0].
	private fun decodeMethodName(first: Short, second: Short, third: Int, output: Array<Any?>) {
		var index = 3 - third * 4
		// The name is second * 2 + 1 bytes long, so second 0 gives a one-byte name holding only
		// the start value.
		val size = second * 2 + 1
		val key = encryptedBytes
		var value = 116 - first * 4
		val result = ByteArray(size)
		var position = -1
		val last = size - 1
		if (key == null) {
			value += -last
			position = -1
		}
		while (true) {
			position++
			index++
			result[position] = value.toByte()
			if (position == last) {
				output[0] = String(result, Charsets.ISO_8859_1)
				return
			}
			// Each following byte is the previous value minus the next table byte, read from index
			// 4 on when third is 0.
			value += -key!![index]
		}
	}

	fun initNameTable() {
		encryptedBytes = byteArrayOf()
		keyOffset = 80
	}

}

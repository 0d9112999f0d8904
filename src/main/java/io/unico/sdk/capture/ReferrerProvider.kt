/*
 * Builds a CaptureFacade on each invoke by pulling a repository, settings, logger, tracker and
 * scheduler from ServiceLocator and wiring them through CaptureServices and ServicesInteractor.
 * Object init must run initNameTable and initCipherKey before any decode, because decodeText reads
 * keyTimestamp and decodeMethodName reads encryptedData. A missing dependency ends in
 * NotImplementedError whose message is the class name plus a suffix from decodeText. Reflective
 * helpers are cached in MethodCache under fixed integer keys, so each lookup happens once.
 */
package io.unico.sdk.capture

import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.ViewConfiguration

import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache as MethodCache

/**
 * Provider that assembles the capture facade from the registered dependencies.
 */

internal object ReferrerProvider : Function0<CaptureFacade> {

	/**
	 * The state fields stay within 0 to 127 through the % 128 steps, and the parity of sums built
	 * from them decides whether init and invoke throw.
	 */
	private var stateA: Int = 0
	private var stateB: Int = 0
	private var stateCounter: Int = 0
	private var stateIndex: Int = 0
	private var keyTimestamp: Long = 0L
	private var encryptedData: ByteArray? = null
	private var encodedOffset: Int = 0

	init {
		initNameTable()
		stateA = 0
		stateB = 1
		stateCounter = 0
		stateIndex = 1
		initCipherKey()
		// With stateIndex set to 1 the sum is 92, which is even, so object init completes and
		// stateCounter starts at 92.
		val counter = stateIndex + 91
		stateCounter = counter % 128
		if (counter % 2 != 0) {
			throw NullPointerException()
		}
	}

	// Decodes an obfuscated string into output[0].
	private fun decodeText(value: String?, offset: Int, output: Array<Any?>) {
		var counter = stateB
		val entry = counter + 31
		stateA = entry % 128
		val input: CharArray?
		if (value == null) {
			input = null
		} else {
			counter += 27
			stateA = counter % 128
			input = value.toCharArray()
		}
		val cursor = CipherCursor()
		// The first four decoded chars serve as key material: each later char is xored with
		// decoded[index % 4], and only chars from index 4 on go into the result.
		val decoded = CipherCursor.prepare(keyTimestamp xor -0x61cc640212c1a489L, input, offset)
		cursor.index = 4
		while (true) {
			val index = cursor.index
			if (index >= decoded.size) {
				output[0] = String(decoded, 4, decoded.size - 4)
				return
			}
			val step = stateB + 115
			stateA = step % 128
			val position = index - 4
			cursor.position = position
			val mixed = (decoded[index].code xor decoded[index % 4].code).toLong()
			val key = keyTimestamp
			val cache = MethodCache.cache
			val decodedChar: Char = try {
				// The Method is resolved once and stored under this key; later calls take it from
				// the cache.
				var method = cache[1091062713]
				if (method == null) {
					val type = MethodCache.loadClass(TextUtils.getCapsMode("", 0, 0) + 3162,
						(TextUtils.lastIndexOf("", '0') + 1).toChar(),
						37 - (KeyEvent.getMaxKeyCode() shr 16)) as Class<*>
					val nameOut = arrayOfNulls<Any>(1)
					decodeMethodName(0, 0, 0, nameOut)
					val longType = Long::class.javaPrimitiveType
					method = type.getMethod(nameOut[0] as String, longType, longType, longType)
					cache.put(1091062713, method)
				}
				(method as Method).invoke(null, mixed, position.toLong(), key) as Char
			} catch (exception: Throwable) {
				// Method.invoke wraps failures in InvocationTargetException, so the cause is
				// rethrown to surface the helper's own exception.
				throw exception.cause ?: exception
			}
			decoded[index] = decodedChar
			// The loop never advances cursor.index itself; progress depends on this reflective
			// call updating the cursor it is given.
			try {
				var method = cache[27327316]
				if (method == null) {
					val classId = 3354 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
					val marker = KeyEvent.keyCodeFromString("").toChar()
					val complexToFloat = TypedValue.complexToFloat(0)
					method = (MethodCache.loadClass(classId, marker,
						54 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)) as Class<*>)
						.getMethod("", Any::class.java, Any::class.java)
					cache.put(27327316, method)
				}
				(method as Method).invoke(null, cursor, cursor)
			} catch (exception: Throwable) {
				throw exception.cause ?: exception
			}
		}
	}

	fun initCipherKey() {
		keyTimestamp = 5085760646404675555L
	}

	override fun invoke(): CaptureFacade {
		// On the first call stateCounter is 92, giving stateIndex 1 and next 126, which is even,
		// so the new facade is returned.
		val counter = stateCounter + 37
		stateIndex = counter % 128
		val facade = create()
		val next = stateIndex + 125
		stateCounter = next % 128
		if (next % 2 == 0) {
			return facade
		}
		throw NullPointerException()
	}

	fun create(): CaptureFacade {
		val deadChar = KeyEvent.getDeadChar(0, 0)
		val output = arrayOfNulls<Any>(1)
		// The suffix is decoded before any lookup so each NotImplementedError below can reuse it.
		decodeText("", deadChar, output)
		val suffix = (output[0] as String).intern()
		val repository = (ServiceLocator.find(CaptureRepository::class)
			?: throw NotImplementedError(CaptureRepository::class.simpleName + suffix)) as CaptureRepository
		val settings = (ServiceLocator.find(CaptureSettings::class)
			?: throw NotImplementedError(CaptureSettings::class.simpleName + suffix)) as CaptureSettings
		val logger = (ServiceLocator.find(CaptureLogger::class)
			?: throw NotImplementedError(CaptureLogger::class.simpleName + suffix)) as CaptureLogger
		val tracker = (ServiceLocator.find(CaptureTracker::class)
			?: throw NotImplementedError(CaptureTracker::class.simpleName + suffix)) as CaptureTracker
		val services = CaptureServices(repository, settings, logger, tracker)
		// A new CaptureStateHolder is made per facade, so separate calls yield facades with
		// separate state.
		val stateHolder = CaptureStateHolder()
		val scheduler = (ServiceLocator.find(CaptureScheduler::class)
			?: throw NotImplementedError(CaptureScheduler::class.simpleName + suffix)) as CaptureScheduler
		val interactor = ServicesInteractor(services, stateHolder, scheduler)
		return CaptureFacade(interactor)
	}

	// Decodes a reflective method name from the name table into output[0].
	private fun decodeMethodName(count: Byte, start: Int, index: Int, output: Array<Any?>) {
		val key = encryptedData
		var value = 106 - start * 3
		var position = index * 3 + 4
		// The name is count * 3 + 1 bytes long, so count 0 yields a one-byte name holding only the
		// start value.
		val size = count * 3 + 1
		val result = ByteArray(size)
		val last = size - 1
		var written: Int
		if (key == null) {
			value += position++
			written = 0
		} else {
			written = 0
		}
		// Each byte after the first is the previous value plus the next table byte, read from
		// position onward.
		while (true) {
			result[written] = value.toByte()
			if (written == last) {
				output[0] = String(result, Charsets.ISO_8859_1)
				return
			}
			written++
			val next = key!![position]
			position++
			value = next + value
		}
	}

	fun initNameTable() {
		encryptedData = byteArrayOf()
		encodedOffset = 92
	}

}

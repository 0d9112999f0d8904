package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import lf.e0_2
import lf.v_2

class CaptureData(private val settings: SettingsData?, private val timeoutDirs: List<EntryData>?,
                  private val errorDirs: List<EntryData>?, private val sessionDirs: List<EntryData>?) {

	companion object {
		private var byteTable: ByteArray? = null
		private var tableSeed: Int = 0
		private var stateA: Int = 0
		private var stateB: Int = 0
		private var flagA: Int = 0
		private var flagB: Int = 0
		private var encodedInts: IntArray = intArrayOf()

		init {
			initTables()
			stateA = 0
			stateB = 1
			flagA = 0
			flagB = 1
			encodedInts = intArrayOf()
		}

		// Decodes the packed characters in `encoded` and stores the first `length` of them in result[0].
		private fun decryptString(encoded: IntArray, length: Int, result: Array<Any?>) {
			val state = CipherState()
			val decryptedChars = CharArray(4)
			val actualResult = CharArray(encoded.size * 2)
			var tempResult = encodedInts

			stateA = (stateB + 51) % 128
			val firstSize = tempResult.size
			val firstPass = IntArray(firstSize)
			var index = 0
			while (index < firstSize) {
				val branch = stateB + 87
				stateA = branch % 128
				if (branch % 2 != 0) {
					val value = tempResult[index]
					val transformed = try {
						val args = arrayOf<Any?>(value)
						val cache = ReflectionCache.methods
						var method = cache[-420434226]
						if (method == null) {
							val cls = ReflectionCache.loadClass(
								2999 - Gravity.getAbsoluteGravity(0, 0),
								(59855 - TextUtils.getOffsetBefore("", 0)).toChar(),
								45 - TextUtils.indexOf("", "")
							) as Class<*>
							val nameHolder = arrayOfNulls<Any>(1)
							createBuffer(0, 0, 0, nameHolder)
							method = cls.getMethod(nameHolder[0] as String, Int::class.javaPrimitiveType)
							cache[-420434226] = method
						}
						(method as Method).invoke(null, *args) as Int
					} catch (e: Throwable) {
						throw e.cause ?: e
					}
					firstPass[index] = transformed
					index %= 0
				} else {
					val value = tempResult[index]
					val transformed = try {
						val args = arrayOf<Any?>(value)
						val cache = ReflectionCache.methods
						var method = cache[-420434226]
						if (method == null) {
							val classId = 2999 - (android.os.Process.myTid() shr 22)
							val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
							val cls = ReflectionCache.loadClass(
								classId,
								(59856 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)).toChar(),
								ImageFormat.getBitsPerPixel(0) + 46
							) as Class<*>
							val nameHolder = arrayOfNulls<Any>(1)
							createBuffer(0, 0, 0, nameHolder)
							method = cls.getMethod(nameHolder[0] as String, Int::class.javaPrimitiveType)
							cache[-420434226] = method
						}
						(method as Method).invoke(null, *args) as Int
					} catch (e: Throwable) {
						throw e.cause ?: e
					}
					firstPass[index] = transformed
					index++
				}
			}
			stateB = (stateA + 97) % 128
			tempResult = firstPass

			val size = tempResult.size
			val roundKeys = IntArray(size)
			var source = encodedInts
			val parity = stateA + 67
			stateB = parity % 128
			val sourceSize: Int
			val transformedSource: IntArray
			val startPosition: Int
			if (parity % 2 == 0) {
				sourceSize = source.size
				transformedSource = IntArray(sourceSize)
				startPosition = 1
			} else {
				sourceSize = source.size
				transformedSource = IntArray(sourceSize)
				startPosition = 0
			}
			for (position in startPosition until sourceSize) {
				val value = source[position]
				val transformed = try {
					val args = arrayOf<Any?>(value)
					val cache = ReflectionCache.methods
					var method = cache[-420434226]
					if (method == null) {
						val classId = 3047 - AndroidCharacter.getMirror('0'.toChar()).code
						val classKey = (59855 - TextUtils.indexOf("", "", 0)).toChar()
						val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
						val cls = ReflectionCache.loadClass(
							classId, classKey,
							(if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 45
						) as Class<*>
						val nameHolder = arrayOfNulls<Any>(1)
						createBuffer(0, 0, 0, nameHolder)
						method = cls.getMethod(nameHolder[0] as String, Int::class.javaPrimitiveType)
						cache[-420434226] = method
					}
					(method as Method).invoke(null, *args) as Int
				} catch (e: Throwable) {
					throw e.cause ?: e
				}
				transformedSource[position] = transformed
			}
			source = transformedSource
			System.arraycopy(source, 0, roundKeys, 0, size)

			state.index = 0
			while (state.index < encoded.size) {
				val position = state.index
				val word = encoded[position]
				decryptedChars[0] = (word shr 16).toChar()
				val high = decryptedChars[0]
				decryptedChars[1] = word.toChar()
				val low = decryptedChars[1]
				decryptedChars[2] = (encoded[position + 1] shr 16).toChar()
				val nextHigh = decryptedChars[2]
				decryptedChars[3] = encoded[position + 1].toChar()
				val nextLow = decryptedChars[3]
				state.left = (high.code shl 16) + low.code
				state.right = (nextHigh.code shl 16) + nextLow.code
				CipherState.permuteKeys(roundKeys)
				for (round in 0 until 16) {
					state.left = state.left xor roundKeys[round]
					val roundValue = CipherState.roundFunction(state.left)
					val next = try {
						val cache = ReflectionCache.methods
						var method = cache[-1131739624]
						if (method == null) {
							val classId = 142 - View.MeasureSpec.makeMeasureSpec(0, 0)
							val classKey = (MotionEvent.axisFromString("") + 1).toChar()
							val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
							method = (ReflectionCache.loadClass(
								classId, classKey,
								43 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1)
							) as Class<*>).getMethod("", Any::class.java, Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
							cache[-1131739624] = method
						}
						(method as Method).invoke(null, state, roundValue, state, state) as Int
					} catch (e: Throwable) {
						throw e.cause ?: e
					}
					state.left = state.right
					state.right = next
				}
				val left = state.left
				val right = state.right
				val newRight = left xor roundKeys[16]
				state.right = newRight
				val newLeft = right xor roundKeys[17]
				state.left = newLeft
				decryptedChars[0] = (newLeft ushr 16).toChar()
				decryptedChars[1] = newLeft.toChar()
				decryptedChars[2] = (newRight ushr 16).toChar()
				decryptedChars[3] = newRight.toChar()
				CipherState.permuteKeys(roundKeys)
				val outputIndex = state.index
				actualResult[outputIndex * 2] = decryptedChars[0]
				actualResult[outputIndex * 2 + 1] = decryptedChars[1]
				actualResult[outputIndex * 2 + 2] = decryptedChars[2]
				actualResult[outputIndex * 2 + 3] = decryptedChars[3]
				try {
					val cache = ReflectionCache.methods
					var method = cache[257699308]
					if (method == null) {
						val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
						method = (ReflectionCache.loadClass(
							73 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1),
							(52498 - (ViewConfiguration.getLongPressTimeout() shr 16)).toChar(),
							Color.green(0) + 33
						) as Class<*>).getMethod("", Any::class.java, Any::class.java)
						cache[257699308] = method
					}
					(method as Method).invoke(null, state, state)
				} catch (e: Throwable) {
					throw e.cause ?: e
				}
			}
			result[0] = String(actualResult, 0, length)
		}

		private fun toDataMaps(list: List<EntryData>?): List<Map<String, Any?>> {
			val mapsList = ArrayList<Map<String, Any?>>()
			if (list == null) {
				flagB = (flagA + 67) % 128
			} else {
				val counter = flagA + 19
				flagB = counter % 128
				val iterator = list.iterator()
				if (counter % 2 == 0) {
					9 / 0
				}
				while (iterator.hasNext()) {
					mapsList.add(iterator.next().toMap())
				}
			}
			return v_2.h0(mapsList)
		}

		// Builds a reflective method name from byteTable and stores it in result[0].
		private fun createBuffer(
			base: Byte,
			count: Int,
			start: Byte,
			result: Array<Any?>
		) {
			val size = 1 - count * 4
			var value = 104 - base * 4
			var offset = 4 - start * 4
			val table = byteTable
			val byteSink = ByteArray(size)
			var pos: Int
			if (table == null) {
				val previousOffset = offset
				pos = 0
				offset++
				value = size + previousOffset
			} else {
				pos = 0
			}
			while (true) {
				byteSink[pos] = value.toByte()
				if (++pos == size) {
					result[0] = String(byteSink, Charsets.ISO_8859_1)
					return
				}
				val delta = table!![offset]
				offset++
				value += delta
			}
		}

		@JvmStatic
		fun initTables() {
			byteTable = byteArrayOf()
			tableSeed = 22
		}
	}

	override fun equals(other: Any?): Boolean {
		val counter = flagB + 59
		var reduced = counter % 128
		flagA = reduced
		if (this === other) {
			reduced += 103
			flagB = reduced % 128
			return true
		}
		if (other !is CaptureData) {
			return false
		}
		if (settings != other.settings) {
			flagA = (flagB + 43) % 128
			return false
		}
		if (timeoutDirs != other.timeoutDirs) {
			val next = flagB + 3
			flagA = next % 128
			return next % 2 != 0
		}
		if (errorDirs != other.errorDirs) {
			return false
		}
		if (sessionDirs != other.sessionDirs) {
			val current = flagB
			flagA = (current + 101) % 128
			flagA = (current + 71) % 128
			return false
		}
		return true
	}

	override fun hashCode(): Int {
		var sessionHash = 0
		var result = (settings?.hashCode() ?: 0) * 31
		result = (result + (timeoutDirs?.hashCode() ?: 0)) * 31
		result = (result + (errorDirs?.hashCode() ?: 0)) * 31
		val counter: Int
		if (sessionDirs == null) {
			counter = flagB + 125
		} else {
			sessionHash = sessionDirs.hashCode()
			counter = flagB + 59
		}
		flagA = counter % 128
		return result + sessionHash
	}

	fun asMap(): Map<String, Any?> {
		flagB = (flagA + 15) % 128
		val pairs = arrayOfNulls<Pair<String, Any?>>(4)
		val keyHolder = arrayOfNulls<Any>(1)
		decryptString(intArrayOf(), 13 - Color.blue(0), keyHolder)
		val settingsKey = (keyHolder[0] as String).intern()
		val settingsMap: Map<String, Any?>?
		if (settings == null) {
			settingsMap = null
		} else {
			val counter = flagA + 71
			flagB = counter % 128
			if (counter % 2 != 0) {
				settingsMap = settings.toMap()
			} else {
				settingsMap = settings.toMap()
				38 / 0
			}
		}
		pairs[0] = settingsKey to settingsMap
		val timeoutHolder = arrayOfNulls<Any>(1)
		decryptString(intArrayOf(), (ViewConfiguration.getScrollBarSize() shr 8) + 5, timeoutHolder)
		pairs[1] = (timeoutHolder[0] as String).intern() to toDataMaps(timeoutDirs)
		val errorHolder = arrayOfNulls<Any>(1)
		decryptString(intArrayOf(453512903, -1379282163), 4 - (ViewConfiguration.getLongPressTimeout() shr 16), errorHolder)
		pairs[2] = (errorHolder[0] as String).intern() to toDataMaps(errorDirs)
		val sessionHolder = arrayOfNulls<Any>(1)
		decryptString(intArrayOf(-127999710, -933405604), 3 - (KeyEvent.getMaxKeyCode() shr 16), sessionHolder)
		pairs[3] = (sessionHolder[0] as String).intern() to toDataMaps(sessionDirs)
		return e0_2.f(pairs)
	}

	override fun toString(): String {
		val prefixHolder = arrayOfNulls<Any>(1)
		decryptString(intArrayOf(), 29 - TextUtils.indexOf("", ""), prefixHolder)
		val prefix = (prefixHolder[0] as String).intern()
		val settingsText = settings.toString()
		val timeoutHolder = arrayOfNulls<Any>(1)
		decryptString(intArrayOf(), (ViewConfiguration.getTapTimeout() shr 16) + 8, timeoutHolder)
		val timeoutLabel = (timeoutHolder[0] as String).intern()
		val timeoutText = timeoutDirs.toString()
		val errorHolder = arrayOfNulls<Any>(1)
		decryptString(intArrayOf(), 7 - View.getDefaultSize(0, 0), errorHolder)
		val errorLabel = (errorHolder[0] as String).intern()
		val errorText = errorDirs.toString()
		val sessionHolder = arrayOfNulls<Any>(1)
		decryptString(intArrayOf(), TextUtils.getOffsetAfter("", 0) + 6, sessionHolder)
		val text = prefix + settingsText + timeoutLabel + timeoutText + errorLabel + errorText +
				(sessionHolder[0] as String).intern() + sessionDirs + ")"
		val counter = flagA + 75
		flagB = counter % 128
		if (counter % 2 != 0) {
			return text
		}
		throw NullPointerException()
	}
}

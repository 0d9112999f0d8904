/*
 * CaptureRecord keeps one of two value sets chosen by its constructor: a string, string, long,
 * string group, or a label with a CaptureKind and CaptureState. It also has five lateinit text and
 * option fields read through accessors. The accessors, equals, hashCode and toString step shared
 * companion counters modulo 128, and several throw when the resulting step has a given parity, so
 * whether a read succeeds depends on the order of earlier calls on any instance. toString builds
 * its labels with decodeString, whose transforms are found by reflection through ReflectionCache
 * and cached under integer keys. The companion init blocks fill the tables and counters before any
 * of this runs.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import android.os.SystemClock
import android.util.TypedValue
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.ReflectionCache as ClassResolver
import android.widget.ExpandableListView

/**
 * The no-argument primary constructor leaves every lateinit field unset; the two secondary
 * constructors each fill one value set, and equals and hashCode tell the forms apart by whether
 * secondaryValue was assigned.
 */
class CaptureRecord() {
    /**
     * Set only by the four-argument constructor; on a record built the other way, reading one of
     * these throws UninitializedPropertyAccessException.
     */
    private lateinit var primaryValue: String
    private lateinit var secondaryValue: String
    /**
     * Unlike the string fields, this has a default of 0L, so it can be read in either form.
     */
    private var numericValue: Long = 0L
    private lateinit var extraValue: String
    private lateinit var label: String
    /**
     * Set only by the three-argument constructor, together with label and state.
     */
    private lateinit var kind: CaptureKind
    private lateinit var state: CaptureState

    constructor(primaryValue: String, secondaryValue: String, numericValue: Long, extraValue: String) : this() {
        this.primaryValue = primaryValue
        this.secondaryValue = secondaryValue
        this.numericValue = numericValue
        this.extraValue = extraValue
    }

    constructor(label: String, kind: CaptureKind, state: CaptureState) : this() {
        this.label = label
        this.kind = kind
        this.state = state
    }

    fun primaryValue(): String {
        return this.primaryValue
    }

	/**
	 * Reads permissionStep but writes only permissionIndex. With the initial permissionStep of 0,
	 * step is 113, which is odd, so state is returned and permissionIndex becomes 113. The
	 * lateinit read comes before the parity check, so an unset state throws
	 * UninitializedPropertyAccessException first.
	 */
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

	/**
	 * Moves permissionStep from permissionIndex and returns kind only when the step is even. From
	 * the initial permissionIndex of 1, step is 10: kind is returned, permissionStep becomes 10
	 * and permissionIndex becomes 105. An odd step throws NullPointerException without reading
	 * kind.
	 */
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

	/**
	 * The first write to permissionIndex is overwritten by the second, so only (base + 33) % 128
	 * remains. The method throws whenever permissionStep is odd; with the initial 0, step is 33
	 * and the label is returned.
	 */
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

  /**
   * These are lateinit with no initializer, so each accessor below throws
   * UninitializedPropertyAccessException until the field has been assigned.
   */
  private lateinit var firstText: String
  private lateinit var secondText: String
  private lateinit var thirdText: String
  private lateinit var option: CaptureOption
  private lateinit var fifthText: String

  /**
   * Succeeds only when flowCounter is even, which makes step odd. From the initial 0, step is 61,
   * flowState becomes 61 and secondText is returned.
   */
  fun secondText(): String {
    val step = flowCounter + 61
    flowState = step % 128
    if (step % 2 != 0) {
      return secondText
    }
    throw NullPointerException()
  }


  /**
   * Uses the opposite parity to secondText and returns only when flowState is odd. From the
   * initial flowState of 1, step is 8, flowCounter becomes 8 and fifthText is returned.
   */
  fun fifthText(): String {
    val step = flowState + 7
    flowCounter = step % 128
    if (step % 2 == 0) {
      return fifthText
    }
    throw NullPointerException()
  }

  /**
   * Both steps start from the same flowCounter, so flowState ends as (flowCounter + 75) % 128.
   * When that sum is even, the division by zero raises ArithmeticException before the return;
   * otherwise the text read earlier is returned.
   */
  fun thirdText(): String {
    val counter = flowCounter
    val step = counter + 63
    flowState = step % 128
    val parity = step % 2
    val text = this.thirdText
    val next = counter + 75
    flowState = next % 128
    if (next % 2 == 0) {
      val failure = 13 / 0
      return text
    }
    return text
  }

  /**
   * Never throws on parity. It leaves flowCounter at (flowState + 123) % 128, which replaces the
   * first write; from the initial flowState of 1, flowCounter ends at 124.
   */
  fun option(): CaptureOption {
    val counter = flowState
    val step = counter + 121
    flowCounter = step % 128
    val parity = step % 2
    val value = this.option
    val next = counter + 123
    flowCounter = next % 128
    val nextParity = next % 2
    return value
  }


  /**
   * Passes the receiver in a one-element array to readFirstText, which casts args[0] back and
   * advances flowCounter and flowState before returning firstText.
   */
  fun firstText(): String {
    return readFirstText(arrayOf<Any?>(this), 1209217591, -1209217591, System.identityHashCode(this)) as String
  }

  /**
   * Mirrors hashCode: both choose the value set by whether secondaryValue was assigned, so equal
   * records hash alike.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) {
      return true
    }
    if (other !is CaptureRecord) {
      return false
    }
    // Records whose secondaryValue initialization differs are unequal, so a four-value record
    // never equals a label record.
    if (this::secondaryValue.isInitialized != other::secondaryValue.isInitialized) {
      return false
    }
    // In the four-value form only these four fields count; label, kind, state and the five text
    // fields are ignored.
    if (this::secondaryValue.isInitialized) {
      return primaryValue == other.primaryValue && secondaryValue == other.secondaryValue &&
        numericValue == other.numericValue && extraValue == other.extraValue
    }
    // In the other form, equality rests on the five text and option fields, while label, kind and
    // state are not compared. Each field is lateinit, so an unset one on either side throws
    // instead of returning false.
    if (firstText != other.firstText) {
      return false
    }
    if (secondText != other.secondText) {
      // This path leaves flowCounter at (flowState + 41) % 128 and flowState at that value plus
      // 73, modulo 128, which changes which later accessor calls throw.
      val step = flowState + 41
      flowCounter = step % 128
      val counter = flowCounter
      val parity = step % 2
      val next = counter + 73
      flowState = next % 128
      val nextParity = next % 2
      return false
    }
    if (thirdText != other.thirdText) {
      val step = flowState + 53
      flowCounter = step % 128
      val parity = step % 2
      return false
    }
    if (option != other.option) {
      return false
    }
    if (fifthText != other.fifthText) {
      return false
    }
    val step = flowCounter + 81
    flowState = step % 128
    val parity = step % 2
    return true
  }

  /**
   * Combines fields with the multiply-by-31 scheme, and Int overflow wraps. Example in the
   * four-value form: primaryValue "a" (97), secondaryValue "b" (98), numericValue 2 (Long hash 2)
   * and extraValue "c" (99). 97*31+98 = 3105, 3105*31+2 = 96257, and 96257*31+99 = 2984066.
   */
  override fun hashCode(): Int {
    val step = flowCounter + 19
    flowState = step % 128
    val parity = step % 2
    if (this::secondaryValue.isInitialized) {
      return ((primaryValue.hashCode() * 31 + secondaryValue.hashCode()) * 31 + numericValue.hashCode()) * 31 +
        extraValue.hashCode()
    }
    // Hashes the same five fields that equals compares, in the same order, keeping hashes
    // consistent with equality.
    val hash = (((firstText.hashCode() * 31 + secondText.hashCode()) * 31 +
      thirdText.hashCode()) * 31 + option.hashCode()) * 31 +
      fifthText.hashCode()
    // These counter updates come after the hash is computed and do not change it; the four-value
    // return above skips them.
    val next = flowCounter + 51
    flowState = next % 128
    val nextParity = next % 2
    return hash
  }

  /**
   * Interleaves five labels from decodeString with firstText, secondText, thirdText, option and
   * fifthText, each label placed before its value. Every seed is a constant combined with an
   * Android call that returns a fixed value for these arguments. The labels are interned. Because
   * the text fields are read directly, an unset one throws UninitializedPropertyAccessException.
   */
  override fun toString(): String {
    val firstKey = KeyEvent.getModifierMetaStateMask().toByte() + 53898
    val firstOut = arrayOfNulls<Any>(1)
    decodeString("", firstKey, firstOut)
    val firstLabel = (firstOut[0] as String).intern()
    val first = this.firstText
    // View.MeasureSpec.getMode(0) masks the mode bits of 0 and gives 0, so this seed is 22051.
    val secondKey = 22051 - View.MeasureSpec.getMode(0)
    val secondOut = arrayOfNulls<Any>(1)
    decodeString("", secondKey, secondOut)
    val secondLabel = (secondOut[0] as String).intern()
    val second = secondText
    val thirdKey = TextUtils.getOffsetBefore("", 0) + 32561
    val thirdOut = arrayOfNulls<Any>(1)
    decodeString("", thirdKey, thirdOut)
    val thirdLabel = (thirdOut[0] as String).intern()
    val third = this.thirdText
    val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
    // The nested if reduces the packed position to its sign, -1, 0 or 1, and that sign is
    // subtracted from the constant.
    val fourthKey = 33563 - (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1)
    val fourthOut = arrayOfNulls<Any>(1)
    decodeString("", fourthKey, fourthOut)
    val fourthLabel = (fourthOut[0] as String).intern()
    val optionText = option.toString()
    val fifthKey = 29789 - Color.green(0)
    val fifthOut = arrayOfNulls<Any>(1)
    decodeString("", fifthKey, fifthOut)
    val result = firstLabel + first + secondLabel + second + thirdLabel + third + fourthLabel + optionText +
      (fifthOut[0] as String).intern() + fifthText + ""
    val step = flowCounter + 15
    flowState = step % 128
    val parity = step % 2
    return result
  }

    companion object {

        /**
         * decodeBytesRange reads this table only after writing the first byte, so one-byte results
         * never touch it.
         */
        private var decodeTable: ByteArray? = null
        private var decodeOffset: Int = 0
        private var decodedChars: CharArray = charArrayOf()
        private val seedStart: Int = -765444975
        private var useCharInput: Boolean = true
        private var useByteInput: Boolean = true

        /**
         * Companion init blocks run in textual order when the class is first initialized, so
         * decodeTable and decodeOffset are set before decrypt or decodeBytesRange can run.
         */
        init {
            initDecodeTable()
        }

        @JvmStatic
        fun initDecodeTable() {
            decodeTable = byteArrayOf()
            decodeOffset = 3
        }

        // Decodes an obfuscated string into any[0], using reflectively resolved transforms.
        private fun decrypt(size: IntArray?, arr: String?, negValue: Int, startIndex: String?, any: Array<Any?>) {
            // Builds the output in three stages. First each char of decodedChars is mapped through
            // a reflectively found static int method. Next a seed comes from applying another
            // found method to seedStart. Last, one input is walked in reverse, indexing the mapped
            // chars and subtracting the seed. The useByteInput and useCharInput flags choose that
            // input: startIndex bytes, arr chars, or the size array.
            val str1 = startIndex?.toByteArray(charset(""))
            val arr2 = arr?.toCharArray()
            val state = DecodeState()
            val source = decodedChars
            val chars = CharArray(source.size)
            for (i in source.indices) {
                chars[i] = try {
                    val cache = ReflectionCache.cache
                    // ReflectionCache.cache stores each Method under an integer key, so the class
                    // lookup and the name build happen only on the first use of that key.
                    var method = cache[568246513]
                    if (method == null) {
                        val length = PointF.length(0.0f, 0.0f)
                        val type = ReflectionCache.resolveClass(
                            2318 - (Process.myPid() shr 22),
                            (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar(),
                            45 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1)
                        ) as Class<*>
                        // decodeOffset is 3 after initDecodeTable, so nameFirst is 1 and
                        // nameSecond is 0; with startB 0, decodeBytesRange produces a one-byte
                        // name.
                        val nameFirst = (decodeOffset - 2).toByte()
                        val nameSecond = (nameFirst - 1).toByte()
                        val name = arrayOfNulls<Any?>(1)
                        decodeBytesRange(nameFirst, nameSecond.toShort(), nameSecond, name)
                        method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache[568246513] = method
                    }
                    (method as Method).invoke(null, source[i].code) as Char
                } catch (t: Throwable) {
                    // Method.invoke wraps an exception thrown by the target in
                    // InvocationTargetException. Rethrowing the cause surfaces the original
                    // exception, and a failure without a cause, such as a lookup error, is
                    // rethrown as is.
                    throw t.cause ?: t
                }
            }
            val seed = try {
                val cache = ReflectionCache.cache
                var method = cache[-851749484]
                if (method == null) {
                    val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                    val type = ReflectionCache.resolveClass(
                        1426 - (if (zoomTimeout < 0L) -1 else if (zoomTimeout == 0L) 0 else 1),
                        ((ViewConfiguration.getKeyRepeatDelay() shr 16) + 41065).toChar(),
                        TextUtils.getOffsetAfter("", 0) + 54
                    ) as Class<*>
                    // decodeOffset - 3 is 0, so this name is also a single byte.
                    val nameByte = (decodeOffset - 3).toByte()
                    val name = arrayOfNulls<Any?>(1)
                    decodeBytesRange(nameByte, nameByte.toShort(), nameByte, name)
                    method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    cache[-851749484] = method
                }
                (method as Method).invoke(null, seedStart) as Int
            } catch (t: Throwable) {
                throw t.cause ?: t
            }
            // Both flags are initialized true, and with those values the startIndex byte branch at
            // the end runs.
            if (!useByteInput) {
                if (useCharInput) {
                    // arr2!! throws NullPointerException when arr is null; the output has the same
                    // length as the input.
                    state.size = arr2!!.size
                    val out = CharArray(state.size)
                    state.index = 0
                    while (true) {
                        val index = state.index
                        var end = state.size
                        if (index >= end) {
                            any[0] = String(out)
                            return
                        }
                        // end-- turns the size into the last index, so position index reads the
                        // input from the opposite end: with size 3, index 0 reads element 2 and
                        // index 1 reads element 1.
                        end--
                        out[index] = (chars[arr2[end - index].code - negValue].code - seed).toChar()
                        // This loop never increments state.index itself. The method invoked with
                        // (state, state) is what moves the index forward, so the loop ends only
                        // once that method has advanced it to the size.
                        try {
                            val cache = ReflectionCache.cache
                            var method = cache[1434593025]
                            if (method == null) {
                                method = (ReflectionCache.resolveClass(
                                    105 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                                    ((ViewConfiguration.getPressedStateDuration() shr 16) + 35617).toChar(),
                                    37 - (ViewConfiguration.getFadingEdgeLength() shr 16)
                                ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                                cache[1434593025] = method
                            }
                            (method as Method).invoke(null, state, state)
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                    }
                }
                // Unlike the other two branches, the int-array branch advances state.index
                // directly and returns after its loop.
                state.size = size!!.size
                val out = CharArray(state.size)
                state.index = 0
                while (true) {
                    var index = state.index
                    var end = state.size
                    if (index >= end) {
                        break
                    }
                    end--
                    out[index] = (chars[size[end - index] - negValue].code - seed).toChar()
                    index++
                    state.index = index
                }
                any[0] = String(out)
                return
            }
            // Uses the same reversal as the char branch, but negValue is added rather than
            // subtracted. Kotlin bytes are signed, so a byte above 127 enters the index as a
            // negative value.
            state.size = str1!!.size
            val out = CharArray(state.size)
            state.index = 0
            while (true) {
                val index = state.index
                var end = state.size
                if (index >= end) {
                    any[0] = String(out)
                    return
                }
                end--
                out[index] = (chars[str1[end - index] + negValue].code - seed).toChar()
                try {
                    val cache = ReflectionCache.cache
                    var method = cache[1434593025]
                    if (method == null) {
                        method = (ReflectionCache.resolveClass(
                            KeyEvent.keyCodeFromString("") + 105,
                            (TextUtils.indexOf("", '0', 0, 0) + 35618).toChar(),
                            (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 37
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[1434593025] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
            }
        }

        /**
         * Produces startB*3+1 bytes. The first byte is startA*4+112; when decodeTable is null it
         * is count*3+4 minus that value instead. Each following byte subtracts the next table
         * entry, starting at count*3+4, or one position later in the null case.
         */
        private fun decodeBytesRange(startA: Byte, startB: Short, count: Byte, out: Array<Any?>) {
            var pos = count * 3 + 4
            var tableIndex = startA * 4 + 112
            val length = startB * 3 + 1
            val decodedAll = decodeTable
            val temp = ByteArray(length)
            val last = length - 1
            var idx = 0
            if (decodedAll == null) {
                tableIndex = pos + -tableIndex
                pos++
            }
            while (true) {
                temp[idx] = tableIndex.toByte()
                if (idx == last) {
                    // each byte maps to the char with the same low 8 bits
                    out[0] = String(temp, Charsets.ISO_8859_1)
                    return
                }
                tableIndex += -decodedAll!![pos]
                pos++
                idx++
            }
        }

		/**
		 * initTables sets this to an empty array; it is the table that decryptChunk walks after
		 * the first byte.
		 */
		private var keyBytes: ByteArray? = null

		private var byteSeed: Int = 0

		private var flowBase: Int = 0

		private var flowStep: Int = 0

		/**
		 * These are the counters stepped by state, kind and label; init sets them to 0 and 1.
		 */
		private var permissionStep: Int = 0

		private var permissionIndex: Int = 0

		/**
		 * sessionKey, keyOffset and startChar are fixed in init and mixed into every character
		 * that decryptString produces.
		 */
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
			// The output length is 1 - len*4, so len 0 yields one byte. The first byte is 111 -
			// decode, plus the start position when keyBytes is null, and each further byte adds
			// the next keyBytes entry from init*3+4. Every call in decryptString passes len 0, so
			// keyBytes is never indexed.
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
			// Works on copies of the key and data char arrays: the first key char is xored with
			// mask and shift is added to the third data char. For each cipher position, two found
			// methods read indices from the CipherState. A third updates that state from a key
			// char times 32718 and a data char, and a fourth yields a new data char. The state's
			// current char replaces a key entry and, after xor with the cipher char and fixed
			// terms, becomes the output.
			val keyChars = key?.toCharArray()
			val cipherChars: CharArray?
			if (cipher != null) {
				// flowStep is written twice here, and only (flowBase + 103) % 128 remains.
				flowStep = (flowBase + 75) % 128
				cipherChars = cipher.toCharArray()
				flowStep = (flowBase + 103) % 128
			} else {
				cipherChars = null
			}
			val dataChars = data?.toCharArray()
			val output = CipherState()
			// A null key, data or cipher makes the !! throw NullPointerException. data needs at
			// least three chars for dataCopy[2], and the key needs four chars once the cipher
			// reaches four because of the index % 4 reads.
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
			// output.index advances only through the assignment at the end of the body, one
			// character per pass.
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
					// resolvedIndex and pendingIndex come from the state object and choose which
					// data and key entries are read and replaced; an index past the copies throws
					// ArrayIndexOutOfBoundsException.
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

				// The key position is taken modulo 4, so key chars 0 to 3 repeat; for example,
				// position 5 reads keyCopy[1].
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
				// Writing back into dataCopy and keyCopy makes each output character depend on all
				// earlier ones, so the cipher has to be processed in order from position 0.
				dataCopy[pendingIndex] = next
				val current = output.current
				keyCopy[pendingIndex] = current
				val position = output.index
				// The output char is the low 16 bits of current xor the cipher char xor
				// sessionKey, keyOffset and startChar terms. Each term is first xored with the
				// same 64-bit constant, and the last two are truncated to Int.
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
			// keyBytes becomes an empty array rather than null, so decryptChunk takes its non-null
			// path.
			keyBytes = ByteArray(0)
			byteSeed = 233
		}

		/**
		 * flowBase 0, flowStep 1, permissionStep 0 and permissionIndex 1 are the starting points
		 * of the parity sequences traced in the accessors.
		 */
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

    /**
     * decodeTableThird and decodeSeed feed decodeName, while decodeCounter and decodeState drive
     * decodeString's branch choice. flowCounter and flowState are stepped by the text accessors,
     * equals, hashCode and toString. cipherKey is folded into every value decodeString produces.
     */
    private var decodeTableThird: ByteArray? = null
    private var decodeSeed: Int = 0
    private var decodeCounter: Int = 0
    private var decodeState: Int = 0
    private var flowCounter: Int = 0
    private var flowState: Int = 0
    private var cipherKey: Long = 0L

    /**
     * This block must follow the property declarations above. Their initializers run first, so
     * initialize() can set decodeTableThird and decodeSeed without those values being reset.
     * decodeSeed ends as 91.
     */
    init {
      decodeSeed = 0
      initialize()
      decodeCounter = 0
      decodeState = 1
      flowCounter = 0
      flowState = 1
      cipherKey = 3037551524790589539L
    }

    // Decodes an obfuscated string through cipher steps loaded by reflection.
    private fun decodeString(encoded: String?, seed: Int, out: Array<Any?>) {
      val source: Any?
      if (encoded != null) {
        // Only a non-null input updates decodeState; a null input reaches the CharArray cast and
        // throws.
        val step = decodeCounter + 103
        decodeState = step % 128
        val parity = step % 2
        source = encoded.toCharArray()
      } else {
        source = encoded
      }
      val chars = source as CharArray
      // state.seed carries the caller's seed into the found transforms. state.position is the
      // cursor shared by both passes and is reset to 0 before each.
      val state = CipherState()
      state.seed = seed
      val length = chars.size
      val decoded = LongArray(length)
      state.position = 0
      // Runs two passes: the first turns each char into a Long through the transform method, and
      // the second truncates those Longs to chars. Neither loop increments state.position itself;
      // the advance method invoked with (state, state) moves it.
      while (true) {
        val position = state.position
        if (position >= chars.size) {
          val result = CharArray(length)
          state.position = 0
          while (true) {
            val resultPosition = state.position
            if (resultPosition >= chars.size) {
              out[0] = String(result)
              return
            }
            // toInt().toChar() keeps only the low 16 bits of each decoded Long.
            result[resultPosition] = decoded[resultPosition].toInt().toChar()
            try {
              val cache = ReflectionCache.methods
              var advance = cache[-682507279]
              if (advance == null) {
                val owner = ReflectionCache.loadClass(
                  Color.rgb(0, 0, 0) + 16778249,
                  (35043 - ExpandableListView.getPackedPositionGroup(0L)).toChar(),
                  60 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
                ) as Class<*>
                // decodeSeed is 91 after initialize, so 91 and 5 is 1 and low is 0, and decodeName
                // builds a one-byte name.
                val high = (decodeSeed and 5).toByte()
                val low = (high - 1).toByte()
                val name = arrayOfNulls<Any>(1)
                decodeName(high.toInt(), low.toInt(), low.toInt(), name)
                advance = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                cache[-682507279] = advance
              }
              (advance as Method).invoke(null, state, state)
            } catch (e: Throwable) {
              throw e.cause ?: e
            }
          }
        }
        // On the first call decodeCounter is 0, so decodeState was set to 103 and step here is
        // 158, which is even and selects the xor branch. decodeState does not change inside the
        // loop, so every character of one call takes the same branch.
        val step = decodeState + 55
        decodeCounter = step % 128
        if (step % 2 != 0) {
          try {
            val cache = ReflectionCache.methods
            var transform = cache[-36932451]
            if (transform == null) {
              val elapsedRealtime = SystemClock.elapsedRealtime()
              val owner = ReflectionCache.loadClass(
                (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 2063,
                ((ViewConfiguration.getScrollBarSize() shr 8) + 12642).toChar(),
                Color.rgb(0, 0, 0) + 16777308
              ) as Class<*>
              val high = 0.toByte()
              val low = high
              val name = arrayOfNulls<Any>(1)
              decodeName(high.toInt(), low.toInt(), low.toInt(), name)
              transform = owner.getMethod(
                name[0] as String,
                Int::class.javaPrimitiveType,
                Any::class.java,
                Any::class.java
              )
              cache[-36932451] = transform
            }
            val value = (transform as Method).invoke(null, chars[position].code, state, state) as Long
            // Subtracts the product of cipherKey and a constant, computed in wrapping Long
            // arithmetic.
            decoded[position] = value - cipherKey * -9052642393220693108L
            var advance = cache[-682507279]
            if (advance == null) {
              val first = KeyEvent.getDeadChar(0, 0) + 1033
              val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
              val owner = ReflectionCache.loadClass(
                first,
                ((if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 35042).toChar(),
                TextUtils.indexOf("", '0') + 61
              ) as Class<*>
              val high = (decodeSeed and 5).toByte()
              val low = (high - 1).toByte()
              val name = arrayOfNulls<Any>(1)
              decodeName(high.toInt(), low.toInt(), low.toInt(), name)
              advance = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
              cache[-682507279] = advance
            }
            (advance as Method).invoke(null, state, state)
          } catch (e: Throwable) {
            throw e.cause ?: e
          }
        } else {
          try {
            val cache = ReflectionCache.methods
            var transform = cache[-36932451]
            if (transform == null) {
              val owner = ReflectionCache.loadClass(
                2063 - TextUtils.lastIndexOf("", '0', 0, 0),
                (12642 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).toChar(),
                Color.blue(0) + 92
              ) as Class<*>
              val high = 0.toByte()
              val low = high
              val name = arrayOfNulls<Any>(1)
              decodeName(high.toInt(), low.toInt(), low.toInt(), name)
              transform = owner.getMethod(
                name[0] as String,
                Int::class.javaPrimitiveType,
                Any::class.java,
                Any::class.java
              )
              cache[-36932451] = transform
            }
            val value = (transform as Method).invoke(null, chars[position].code, state, state) as Long
            // cipherKey xored with the constant is the same value for every character, so each
            // transform result is xored with one fixed mask.
            decoded[position] = value xor (cipherKey xor -0x7da1724b2e8fbc74L)
            var advance = cache[-682507279]
            if (advance == null) {
              val owner = ReflectionCache.loadClass(
                1033 - View.resolveSizeAndState(0, 0, 0),
                ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 35043).toChar(),
                60 - (ViewConfiguration.getTouchSlop() shr 8)
              ) as Class<*>
              val high = (decodeSeed and 5).toByte()
              val low = (high - 1).toByte()
              val name = arrayOfNulls<Any>(1)
              decodeName(high.toInt(), low.toInt(), low.toInt(), name)
              advance = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
              cache[-682507279] = advance
            }
            (advance as Method).invoke(null, state, state)
          } catch (e: Throwable) {
            throw e.cause ?: e
          }
        }
      }
    }

    @JvmStatic
    fun readFirstText(args: Array<Any?>, token: Int, negatedToken: Int, identity: Int): Any {
      // Casts args[0], so anything other than a CaptureRecord throws ClassCastException.
      // flowCounter ends at (flowState + 55) % 128 and flowState at that value plus 9, modulo 128;
      // from the initial flowState of 1 they become 56 and 65.
      val record = args[0] as CaptureRecord
      val step = flowState + 55
      flowCounter = step % 128
      val counter = flowCounter
      val parity = step % 2
      val text = record.firstText
      val next = counter + 9
      flowState = next % 128
      val nextParity = next % 2
      return text
    }

    // Builds a reflective method name from the decode table.
    private fun decodeName(base: Int, indexSeed: Int, lengthSeed: Int, out: Array<Any?>) {
      // Builds lengthSeed*3+1 bytes. The first is 115 - base, adjusted against the index when the
      // table is null. Each later byte subtracts the table entry at the next index, which starts
      // at 4 - indexSeed*3 because index is incremented before the read. Every call passes
      // lengthSeed 0, so the table is not indexed.
      var index = 3 - indexSeed * 3
      var current = 115 - base
      val size = lengthSeed * 3 + 1
      val table = decodeTableThird
      val bytes = ByteArray(size)
      var written: Int
      if (table == null) {
        current = -current + index
        written = 0
      } else {
        written = 0
      }
      while (true) {
        val next = written + 1
        bytes[written] = current.toByte()
        index++
        if (next == size) {
          out[0] = String(bytes, Charsets.ISO_8859_1)
          return
        }
        current = -table!![index] + current
        written = next
      }
    }

    @JvmStatic
    fun initialize() {
      // Makes decodeTableThird an empty array rather than null, so decodeName takes its non-null
      // path.
      decodeTableThird = byteArrayOf()
      decodeSeed = 91
    }
    }
}

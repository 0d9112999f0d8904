/*
 * Defines four Parcelable value holders (four ints, a float, an int and a list of int arrays) as
 * nested subclasses of one sealed type. Each has a nested Parcelable.Creator, exposed as a static
 * CREATOR field, and writes its fields to a Parcel in the same order its creator reads them back.
 * Accessors, equals, hashCode, describeContents and writeToParcel advance two counters in the
 * companion, flowEven and flowOdd, and several of them either return or throw depending on whether
 * a counter plus a constant is odd or even. Each toString decodes its label text at call time
 * through a private decrypt routine, which looks up helper methods by reflection, caches them in
 * the shared ReflectionCache.methods map and appends the field values.
 */
package io.unico.internal

import android.graphics.Color
import android.graphics.PointF
import android.os.Parcel
import android.os.Parcelable
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache
import io.unico.internal.CharPairState as GridPair

/**
 * Sealed, so every subclass is one of the nested classes below and a when over ParcelableValue can
 * be exhaustive. The base declares no members of its own and leaves every Parcelable method to the
 * subclasses.
 */
sealed class ParcelableValue : Parcelable {
    /**
     * Holds four ints fixed at construction; they are read back through getFirst to getFourth and
     * written to a Parcel in that same order.
     */
    class QuadIntValue(private val first: Int, private val second: Int, private val third: Int, private val fourth: Int) : ParcelableValue() {
        fun getFirst(): Int {
            // With the counters left by the companion init (flowEven 94, flowOdd 1), i is 119,
            // which is odd, so the field is returned; flowOdd becomes 119 and flowEven becomes
            // (119 + 87) % 128 = 78.
            val i = flowEven + 25
            var i1 = i % 128
            flowOdd = i1
            val result = first
            // An even sum ends the call with ArithmeticException, and flowEven is not advanced on
            // that path.
            if (i % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            i1 += 87
            flowEven = i1 % 128
            return result
        }

        fun getSecond(): Int {
            // Always returns second. Both writes to flowEven use the flowOdd read once here, so
            // with flowOdd 1 flowEven becomes 32 and then 18, and only the last write remains.
            val odd = flowOdd
            flowEven = (odd + 31) % 128
            val result = second
            flowEven = (odd + 17) % 128
            return result
        }

        fun getThird(): Int {
            // The field comes back only when flowOdd + 121 is even, which means flowOdd is odd:
            // flowOdd 1 gives 122 and returns third, while flowOdd 2 gives 123 and throws
            // NullPointerException.
            val i = flowOdd + 121
            flowEven = i % 128
            if (i % 2 == 0) {
                return third
            }
            throw NullPointerException()
        }

        fun getFourth(): Int {
            // Same rule as getThird with 19: an odd flowOdd makes the sum even and returns fourth,
            // and an even flowOdd throws.
            val i = flowOdd + 19
            flowEven = i % 128
            if (i % 2 == 0) {
                return fourth
            }
            throw NullPointerException()
        }

        override fun toString(): String {
            // Builds the text from four decoded pieces interleaved with the fields. Color.green(0)
            // is 0, so shift equals the literal constant.
            val shift = Color.green(0) - 1247537088
            val seed = (ExpandableListView.getPackedPositionGroup(0L) + 7810).toChar()
            val out = arrayOfNulls<Any>(1)
            // decrypt stores its decoded string in out[0]; the cast on the next line takes that
            // slot as a String.
            decrypt(shift, "", "", "", seed, out)
            // intern returns the canonical pooled instance of the decoded piece, so repeated calls
            // share one String per distinct text.
            val prefix = (out[0] as String).intern()
            val shift1 = 160235071 - View.resolveSizeAndState(0, 0, 0)
            val seed1 = (34051 - Color.green(0)).toChar()
            val out1 = arrayOfNulls<Any>(1)
            decrypt(shift1, "", "", "", seed1, out1)
            val separator1 = (out1[0] as String).intern()
            val shift2 = TextUtils.indexOf("", "") + 1430736881
            // Long.compareTo yields only -1, 0 or 1, so this seed lies within one of the constant
            // 40506.
            val seed2 = (SystemClock.currentThreadTimeMillis().compareTo(-1L) + 40506).toChar()
            val out2 = arrayOfNulls<Any>(1)
            decrypt(shift2, "", "", "", seed2, out2)
            val separator2 = (out2[0] as String).intern()
            val shift3 = Color.alpha(0) - 80806505
            val seed3 = (39250 - SystemClock.uptimeMillis().compareTo(0L)).toChar()
            val out3 = arrayOfNulls<Any>(1)
            decrypt(shift3, "", "", "", seed3, out3)
            // The order is piece, first, piece, second, piece, third, piece, fourth; the trailing
            // "" keeps the whole expression a String concatenation.
            val text = prefix + first + separator1 + second + separator2 + third + (out3[0] as String).intern() + fourth + ""
            flowEven = (flowOdd + 75) % 128
            return text
        }

        override fun hashCode(): Int {
            // Picks the formula by the parity of flowOdd + 45. With flowOdd 1 the sum is 46, which
            // is even, so the 31-multiplier branch is used: fields 1, 2, 3, 4 give
            // ((1*31+2)*31+3)*31 + 4 = 31810.
            val i = flowOdd + 45
            flowEven = i % 128
            // Int.hashCode is the value itself. In the odd branch, shl on an Int uses only the low
            // five bits of the count, so shl 79 shifts by 15; fourth.hashCode() is added after
            // either branch.
            return (if (i % 2 != 0) {
                ((first.hashCode() * 80 + second.hashCode()) shl 79) * third.hashCode() - 99
            } else {
                ((first.hashCode() * 31 + second.hashCode()) * 31 + third.hashCode()) * 31
            }) + fourth.hashCode()
        }

        override fun equals(other: Any?): Boolean {
            // Checks identity first, then type, then the fields in the order first, second, third,
            // fourth, stopping at the first field that differs.
            if (this === other) {
                flowEven = (flowOdd + 31) % 128
                return true
            }
            if (other !is QuadIntValue) {
                return false
            }
            if (first != other.first) {
                val i = flowOdd + 105
                flowEven = i % 128
                return i % 2 != 0
            }
            if (second != other.second) {
                // On a mismatch in second, both counters move: flowEven takes (flowOdd + 87) % 128
                // and flowOdd then takes that plus 69, modulo 128.
                val i = flowOdd + 87
                val i1 = i % 128
                flowEven = i1
                flowOdd = (i1 + 69) % 128
                return false
            }
            if (third != other.third) {
                flowEven = (flowOdd + 99) % 128
                return false
            }
            if (fourth != other.fourth) {
                flowEven = (flowOdd + 23) % 128
                return false
            }
            return true
        }

        /**
         * Reads four ints in the order writeToParcel writes them. Changing one order without the
         * other would silently swap fields when the object crosses a Parcel.
         */
        class ValueCreator : Parcelable.Creator<QuadIntValue> {
            override fun createFromParcel(parcel: Parcel): QuadIntValue {
                return QuadIntValue(
                        parcel.readInt(), parcel.readInt(), parcel.readInt(),
                        parcel.readInt())
            }

            /**
             * Parcelable.Creator needs this so the framework can allocate typed arrays; every slot
             * starts as null.
             */
            override fun newArray(size: Int): Array<QuadIntValue?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            // Returns 1 when flowEven + 21 is even (flowEven odd) and 0 otherwise; in both cases
            // flowOdd takes the sum modulo 128.
            val i = flowEven + 21
            flowOdd = i % 128
            return if (i % 2 == 0) 1 else 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Both branches write the four fields in the same order. When flowEven is even the sum
            // is odd and the call returns after advancing flowEven; for example, flowEven 78 gives
            // 93. When flowEven is odd the four ints are already in the parcel when
            // NullPointerException is thrown.
            val i1 = flowEven + 15
            flowOdd = i1 % 128
            if (i1 % 2 != 0) {
                parcel.writeInt(this.first)
                parcel.writeInt(this.second)
                parcel.writeInt(this.third)
                parcel.writeInt(this.fourth)
                flowEven = (flowOdd + 95) % 128
                return
            }
            parcel.writeInt(this.first)
            parcel.writeInt(this.second)
            parcel.writeInt(this.third)
            parcel.writeInt(this.fourth)
            throw NullPointerException()
        }

        /**
         * Static state shared by every QuadIntValue instance: the decode keys, the name source for
         * reflected lookups and the branch counters.
         */
        companion object {
            /**
             * Source bytes for decodeName, assigned by initNameBytes during class initialization.
             */
            private var nameBytes: ByteArray? = null
            private var nameSeed = 0
            /**
             * keyLong, keyChar and keyInt are folded into every decoded char in decrypt; initKeys
             * gives them their values.
             */
            private var keyLong = 0L
            private var keyChar = '\u0000'
            private var keyInt = 0
            // Counters that steer the guard branches
            private var decryptEven = 0
            /**
             * decryptEven and decryptOdd are read and written only inside decrypt.
             */
            private var decryptOdd = 0
            /**
             * flowEven and flowOdd are static, so a call on one instance changes which branch the
             * next call on any other instance takes.
             */
            private var flowEven = 0
            private var flowOdd = 0

            @JvmField
            val CREATOR: Parcelable.Creator<QuadIntValue>

            init {
                // Runs once, when the class is first used. initNameBytes runs before the counters
                // are reset, and initKeys runs before CREATOR is created, so any later call finds
                // keys, name bytes and counters set.
                initNameBytes()
                decryptEven = 0
                decryptOdd = 1
                flowEven = 0
                flowOdd = 1
                initKeys()
                // CREATOR is a val without an initializer, so it has to be assigned exactly once
                // here.
                CREATOR = ValueCreator()
                val i = flowOdd + 93
                flowEven = i % 128
                // With flowOdd 1 the sum is 94, which is even, so the throw is skipped. An
                // exception here would fail class initialization and surface as
                // ExceptionInInitializerError on first use.
                if (i % 2 != 0) {
                    throw ArithmeticException("/ by zero")
                }
            }

            /**
             * Assigns the three key values that decrypt folds into every output char; decrypt
             * reads them on each character, not once.
             */
            @JvmStatic
            fun initKeys() {
                keyLong = -3949624156515227966L
                keyInt = 1832792986
                keyChar = '\u339a'
            }

            /**
             * Sets the name source read by decodeName and a seed value.
             */
            @JvmStatic
            fun initNameBytes() {
                nameBytes = byteArrayOf()
                nameSeed = 253
            }

            // Stream decoder: mixes the key and table through reflected methods and XORs the data
            private fun decrypt(offset: Int, key: String?, data: String?, table: String?, seed: Char, out: Array<Any?>) {
                // Decodes data into out[0], one char per position. For each position, two
                // reflected calls on cursor give a table index and a key index. A third call
                // receives cursor, a key-derived product and a table char, and a fourth returns a
                // char that is written back into the table, so each position depends on the ones
                // before it.
                val i1 = decryptEven + 125
                var i2 = i1 % 128
                decryptOdd = i2
                val tableChars: CharArray?
                if (table != null) {
                    i2 += 23
                    decryptEven = i2 % 128
                    // toCharArray gives a new array, so the copies made below can be changed
                    // freely.
                    tableChars = table.toCharArray()
                } else {
                    tableChars = null
                }
                val dataChars: CharArray?
                if (data != null) {
                    decryptEven = (decryptOdd + 77) % 128
                    dataChars = data.toCharArray()
                } else {
                    dataChars = null
                }
                val keyChars: CharArray?
                if (key == null) {
                    keyChars = null
                } else {
                    decryptEven = (decryptOdd + 43) % 128
                    keyChars = key.toCharArray()
                }
                val cursor = CipherCursor()
                // key, table and data must all be non-null, because the !! on keyChars, tableChars
                // and dataChars throws NullPointerException for a null argument.
                val keyLength = keyChars!!.size
                val keyCopy = CharArray(keyLength)
                val tableLength = tableChars!!.size
                val tableCopy = CharArray(tableLength)
                System.arraycopy(keyChars, 0, keyCopy, 0, keyLength)
                System.arraycopy(tableChars, 0, tableCopy, 0, tableLength)
                // The seed is XORed into the first key char, so the key needs at least one char.
                keyCopy[0] = (keyCopy[0].code xor seed.code).toChar()
                // offset.toChar() keeps the low 16 bits of offset, and the sum wraps modulo 65536:
                // a table char 0xFFFF plus 2 becomes 0x0001. The table needs at least three chars.
                tableCopy[2] = (tableCopy[2].code + offset.toChar().code).toChar()
                val dataLength = dataChars!!.size
                // The output has exactly one char per data char.
                val result = CharArray(dataLength)
                // cursor carries the position into the reflected calls, which receive the cursor
                // object itself.
                cursor.position = 0
                // The loop ends once cursor.position reaches dataLength; the position is advanced
                // at the bottom of each pass.
                while (cursor.position < dataLength) {
                    decryptOdd = (decryptEven + 25) % 128
                    val cache: MutableMap<Any?, Any?>
                    val tableIndex: Int
                    val keyIndex: Int
                    try {
                        // ReflectionCache.methods is used as a map from integer keys to Method
                        // objects. On the first miss the class comes from
                        // ReflectionCache.loadClass, the method is found with getMethod, and the
                        // result is stored so later calls skip the lookup.
                        cache = ReflectionCache.methods as MutableMap<Any?, Any?>
                        // The same integer key is used in IntValue.decrypt, so whichever class
                        // fills the entry first supplies the Method that both use.
                        var method = cache[428235435]
                        if (method == null) {
                            val loaded = ReflectionCache.loadClass((ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar(),
                                    2247 - View.combineMeasuredStates(0, 0),
                                    MotionEvent.axisFromString("") + 51) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            // The method name passed to getMethod is rebuilt by decodeName instead
                            // of being written literally.
                            decodeName(0, 0, nameBytes!!.size.toByte().toInt(), nameOut)
                            method = loaded.getMethod(nameOut[0] as String, Any::class.java)
                            cache[428235435] = method
                        }
                        // invoke with a null receiver calls a static method. The boxed result is
                        // unboxed to Int and used as an index into tableCopy, so it must lie
                        // within the table.
                        tableIndex = (method as Method).invoke(null, cursor) as Int
                        var method1 = cache[-1711647489]
                        if (method1 == null) {
                            method1 = (ReflectionCache.loadClass((Color.green(0) + 43197).toChar(),
                                    309 - TextUtils.getOffsetAfter("", 0), View.resolveSize(0, 0) + 32) as Class<*>)
                                    .getMethod("", Any::class.java)
                            cache[-1711647489] = method1
                        }
                        keyIndex = (method1 as Method).invoke(null, cursor) as Int
                    } catch (e: Throwable) {
                        // Reflection wraps an exception thrown by the invoked method in
                        // InvocationTargetException, and rethrowing its cause surfaces the
                        // original exception. A throwable without a cause, such as a failed cast,
                        // is rethrown unchanged.
                        throw e.cause ?: e
                    }
                    // The key char is chosen by position % 4, so position 6 uses keyCopy[2]; once
                    // the data reaches four chars, the key needs at least four.
                    val product = keyCopy[cursor.position % 4].code * 32718
                    val tableChar = tableCopy[tableIndex]
                    try {
                        var method = cache[-990976189]
                        if (method == null) {
                            val loaded = ReflectionCache.loadClass((KeyEvent.getModifierMetaStateMask().toByte() + 46517).toChar(),
                                    2441 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                                    Process.getElapsedCpuTime().compareTo(0L) + 37) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 1, nameOut)
                            method = loaded.getMethod(nameOut[0] as String, Any::class.java,
                                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            cache[-990976189] = method
                        }
                        (method as Method).invoke(null, cursor, product, tableChar.code)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // This product uses the key char at keyIndex, not at position % 4 as the
                    // earlier product did.
                    val product1 = keyCopy[keyIndex].code * 32718
                    val tableChar1 = tableCopy[tableIndex]
                    val mixed: Char
                    try {
                        var method = cache[-472419909]
                        if (method == null) {
                            val loaded = ReflectionCache.loadClass(((KeyEvent.getMaxKeyCode() shr 16) + 39440).toChar(),
                                    2035 - ((Process.getThreadPriority(0) + 20) shr 6),
                                    TextUtils.indexOf("", '0', 0) + 36) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, nameOut)
                            method = loaded.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType)
                            cache[-472419909] = method
                        }
                        // The reflected method returns a boxed Character, and the cast unboxes it
                        // to Char.
                        mixed = (method as Method).invoke(null, product1, tableChar1.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The mixed char replaces a table entry, so later positions see a changed
                    // table; positions must therefore be decoded in order from 0.
                    tableCopy[keyIndex] = mixed
                    // cursor.current is read after the three calls and copied into the key, which
                    // feeds it into every later position.
                    val current = cursor.current
                    keyCopy[keyIndex] = current
                    val position = cursor.position
                    // The output char is current XOR the data char XOR three key terms, each key
                    // first XORed with the same 64-bit constant. The keyInt term is narrowed to
                    // Int and the keyChar term to 16 bits; the final toInt().toChar() keeps the
                    // low 16 bits, so 0x12345 becomes 0x2345.
                    result[position] = ((current.code xor dataChars[position].code).toLong()
                            xor (keyLong xor 0x19c905af6d3e339aL)
                            xor (keyInt.toLong() xor 0x19c905af6d3e339aL).toInt().toLong()
                            xor (keyChar.code.toLong() xor 0x19c905af6d3e339aL).toInt().toChar().code.toLong()).toInt().toChar()
                    cursor.position = position + 1
                }
                // String(result) copies the chars, so result is not shared with the returned
                // string.
                out[0] = String(result)
            }

            // Rebuilds a reflected method name from nameBytes
            private fun decodeName(start: Int, count: Int, base: Int, out: Array<Any?>) {
                // Builds a name of size bytes. The first byte is value, and each later byte
                // subtracts the next nameBytes entry, starting at index start * 4 + 4, from the
                // running value.
                val source = nameBytes
                var index = start * 4 + 4
                // With count 0 the size is 1 and with count -1 it is 4. A positive count makes the
                // size negative, and ByteArray then throws NegativeArraySizeException.
                val size = 1 - count * 3
                var value = 116 - base * 2
                val bytes = ByteArray(size)
                var position: Int
                // With a null source, value is lowered by the start index and reading begins one
                // entry later. A one-byte name still comes out, because the loop returns before
                // reading source.
                if (source == null) {
                    var next = index
                    next++
                    position = 0
                    value = -index + value
                    index = next
                } else {
                    position = 0
                }
                while (true) {
                    val next = position + 1
                    bytes[position] = value.toByte()
                    // The loop stops right after writing the last byte, so a one-byte name never
                    // reads source.
                    if (next == size) {
                        // ISO-8859-1 maps each byte to one char from 0 to 255, so the name has
                        // exactly size chars; a byte of -1 becomes char 255.
                        out[0] = String(bytes, Charsets.ISO_8859_1)
                        return
                    }
                    val b = source!![index]
                    index++
                    position = next
                    // value stays an Int, and toByte keeps only its low 8 bits when stored, so a
                    // running value of 300 is written as 44.
                    value = -b + value
                }
            }
        }
    }

    /**
     * Holds one float, written to and read from the Parcel as a single float.
     */
    class FloatValue(private val value: Float) : ParcelableValue() {
        fun getValue(): Float {
            // The value comes back only when flowEven + 61 is odd, which means flowEven is even.
            // After class init flowEven is 80, so the sum is 141, the value is returned and
            // flowOdd becomes 13.
            val i = flowEven + 61
            flowOdd = i % 128
            if (i % 2 != 0) {
                return value
            }
            throw NullPointerException()
        }

        override fun toString(): String {
            val input = intArrayOf()
            // Long.compareTo yields -1, 0 or 1, so length is 17, 18 or 19. It is the number of
            // chars decrypt keeps from its output.
            val length = 18 - SystemClock.elapsedRealtime().compareTo(0L)
            val out = arrayOfNulls<Any>(1)
            decrypt(input, length, out)
            // The decoded label is followed by the float's default string form.
            val text = (out[0] as String).intern() + value + ""
            flowEven = (flowOdd + 121) % 128
            return text
        }

        override fun hashCode(): Int {
            // flowEven is not changed between this check and the one below, and both constants are
            // odd. So whenever flowEven is even, both sums are odd and the hash is returned; an
            // odd flowEven throws at the first check.
            val i = flowEven + 123
            flowOdd = i % 128
            // Float.hashCode derives from the float's bit pattern, which agrees with the
            // compareTo-based equals: both treat NaN as equal to NaN and 0.0f as different from
            // -0.0f.
            val hash = value.hashCode()
            if (i % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            val i3 = flowEven + 57
            flowOdd = i3 % 128
            if (i3 % 2 != 0) {
                return hash
            }
            throw NullPointerException()
        }

        override fun equals(other: Any?): Boolean {
            // Identity returns true right away and only moves flowOdd.
            if (this === other) {
                flowOdd = (flowEven + 35) % 128
                return true
            }
            if (other !is FloatValue) {
                val i = flowEven + 71
                flowOdd = i % 128
                return i % 2 == 0
            }
            // compareTo == 0, unlike ==, treats NaN as equal to NaN and tells 0.0f apart from
            // -0.0f.
            if (value.compareTo(other.value) == 0) {
                return true
            }
            val i = flowOdd + 95
            flowEven = i % 128
            return i % 2 != 0
        }

        override fun describeContents(): Int {
            // Returns 1 when flowEven + 57 is even (flowEven odd) and 0 otherwise.
            val i = flowEven + 57
            flowOdd = i % 128
            return if (i % 2 == 0) 1 else 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // The float is written on both branches. When flowEven is odd the sum is even and
            // ArithmeticException is thrown after the write; when flowEven is even the call
            // returns normally.
            val i1 = flowEven + 65
            flowOdd = i1 % 128
            if (i1 % 2 == 0) {
                parcel.writeFloat(this.value)
                throw ArithmeticException("/ by zero")
            } else {
                parcel.writeFloat(this.value)
            }
        }

        /**
         * Reads exactly one float, matching the single writeFloat in writeToParcel.
         */
        class ValueCreator : Parcelable.Creator<FloatValue> {
            override fun createFromParcel(parcel: Parcel): FloatValue {
                return FloatValue(parcel.readFloat())
            }

            override fun newArray(size: Int): Array<FloatValue?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Static state shared by all FloatValue instances: the round-key source, the name source
         * and the branch counters.
         */
        companion object {
            private var nameBytes: ByteArray? = null
            private var nameSeed = 0
            /**
             * Integer keys; each one is passed through a reflected method to make the round keys
             * used by decrypt.
             */
            private var keyTable: IntArray? = null
            // Counters that steer the guard branches
            private var decryptEven = 0
            private var decryptOdd = 0
            private var flowEven = 0
            private var flowOdd = 0

            @JvmField
            val CREATOR: Parcelable.Creator<FloatValue>

            init {
                // The final line sets flowEven to (1 + 79) % 128 = 80, which is the starting point
                // for the first getValue, hashCode or writeToParcel.
                initNameBytes()
                decryptEven = 0
                decryptOdd = 1
                flowEven = 0
                flowOdd = 1
                initKeys()
                CREATOR = ValueCreator()
                flowEven = (flowOdd + 79) % 128
            }

            /**
             * Sets keyTable, which decrypt maps into round keys on every call.
             */
            @JvmStatic
            fun initKeys() {
                keyTable = intArrayOf()
            }

            /**
             * Sets the name source read by decodeName and a seed value.
             */
            @JvmStatic
            fun initNameBytes() {
                nameBytes = byteArrayOf()
                nameSeed = 189
            }

            // Block decoder: 16 Feistel rounds per 64-bit block of input
            private fun decrypt(input: IntArray, length: Int, out: Array<Any?>) {
                // Decodes pairs of input ints into four chars each. It maps keyTable into round
                // keys, runs 16 rounds per pair through a reflected round step, then crosses the
                // halves with round keys 16 and 17.
                val state = FeistelState()
                val block = CharArray(4)
                // Each input int yields two 16-bit chars, so the output buffer is twice the input
                // length.
                val result = CharArray(input.size * 2)
                // If keyTable is null, keys stays null and the !! below throws
                // NullPointerException.
                var keys = keyTable
                if (keys != null) {
                    decryptEven = (decryptOdd + 71) % 128
                    val count = keys.size
                    val transformed = IntArray(count)
                    for (k in 0 until count) {
                        val key = keys[k]
                        val mapped: Int
                        try {
                            val cache = ReflectionCache.methods as MutableMap<Any?, Any?>
                            // Both mapping passes use the same cache key, so the second pass
                            // reuses the Method found by the first.
                            var method = cache[1923097960]
                            if (method == null) {
                                method = (ReflectionCache.loadClass(((Process.myPid() shr 22) + 36526).toChar(),
                                        100 - ((Process.getThreadPriority(0) + 20) shr 6),
                                        34 - TextUtils.indexOf("", "", 0)) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                                cache[1923097960] = method
                            }
                            mapped = (method as Method).invoke(null, key) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        transformed[k] = mapped
                    }
                    keys = transformed
                }
                // Both passes map the same keyTable with the same cached method, so the arrays
                // have equal length and the copy below fills roundKeys completely.
                val keyCount = keys!!.size
                val roundKeys = IntArray(keyCount)
                var source = keyTable
                if (source != null) {
                    val count = source.size
                    val transformed = IntArray(count)
                    for (k in 0 until count) {
                        val key = source[k]
                        val mapped: Int
                        try {
                            val cache = ReflectionCache.methods as MutableMap<Any?, Any?>
                            var method = cache[1923097960]
                            if (method == null) {
                                val c = ((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 36526).toChar()
                                val elapsedRealtime = SystemClock.elapsedRealtime()
                                method = (ReflectionCache.loadClass(c, elapsedRealtime.compareTo(0L) + 99,
                                        34 - Color.blue(0)) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                                cache[1923097960] = method
                            }
                            mapped = (method as Method).invoke(null, key) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        transformed[k] = mapped
                    }
                    source = transformed
                }
                System.arraycopy(source, 0, roundKeys, 0, keyCount)
                // state.index is an index into input ints, and the output position is derived from
                // it below.
                state.index = 0
                while (true) {
                    // No statement in this loop advances state.index; it changes only through the
                    // reflected calls that receive state. The loop ends once the index reaches
                    // input.size.
                    val position = state.index
                    if (position >= input.size) {
                        // String(result, 0, length) needs length within the buffer, that is, at
                        // most twice input.size; a larger length throws an index exception.
                        out[0] = String(result, 0, length)
                        return
                    }
                    decryptOdd = (decryptEven + 47) % 128
                    val word = input[position]
                    // Each int is split into 16-bit halves: 0x12345678 gives 0x1234 and 0x5678.
                    block[0] = (word shr 16).toChar()
                    block[1] = word.toChar()
                    // Reads input[position + 1], so the ints are consumed in pairs and the input
                    // should hold an even count.
                    block[2] = (input[position + 1] shr 16).toChar()
                    block[3] = input[position + 1].toChar()
                    // Rejoining the halves gives back the original ints: left equals
                    // input[position] and right equals input[position + 1].
                    state.left = (block[0].code shl 16) + block[1].code
                    state.right = (block[2].code shl 16) + block[3].code
                    // mixKeys runs on roundKeys before and after each block, so the round keys can
                    // change from block to block.
                    FeistelState.mixKeys(roundKeys)
                    var round = 0
                    // The 16 rounds use roundKeys[0] to [15], and indices 16 and 17 are used after
                    // the loop, so at least 18 round keys are needed.
                    while (round < 16) {
                        state.left = state.left xor roundKeys[round]
                        val mixed = FeistelState.roundFunction(state.left)
                        val next: Int
                        try {
                            val cache = ReflectionCache.methods as MutableMap<Any?, Any?>
                            var method = cache[1053420058]
                            if (method == null) {
                                val loaded = ReflectionCache.loadClass((-1 - ExpandableListView.getPackedPositionChild(0L)).toChar(),
                                        (ViewConfiguration.getTapTimeout() shr 16) + 771,
                                        52 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)) as Class<*>
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 0, nameOut)
                                method = loaded.getMethod(nameOut[0] as String, Any::class.java, Int::class.javaPrimitiveType,
                                        Any::class.java, Any::class.java)
                                cache[1053420058] = method
                            }
                            // The reflected step receives state three times and the mixed value,
                            // and its Int result becomes the new right half.
                            next = (method as Method).invoke(null, state, mixed, state, state) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // The halves swap each round: the new left is the old right, and the new
                        // right is the round result.
                        state.left = state.right
                        state.right = next
                        round++
                        decryptEven = (decryptOdd + 49) % 128
                    }
                    val left = state.left
                    val right = state.right
                    // The final step crosses the halves: the new right comes from the old left XOR
                    // roundKeys[16], and the new left from the old right XOR roundKeys[17].
                    val newRight = left xor roundKeys[16]
                    state.right = newRight
                    val newLeft = right xor roundKeys[17]
                    state.left = newLeft
                    // ushr splits each half into unsigned 16-bit chars, so a negative half keeps
                    // the correct high char.
                    block[0] = (newLeft ushr 16).toChar()
                    block[1] = newLeft.toChar()
                    block[2] = (newRight ushr 16).toChar()
                    block[3] = newRight.toChar()
                    FeistelState.mixKeys(roundKeys)
                    val index = state.index
                    // The four chars go to index*2 through index*2 + 3, so index 2 fills result[4]
                    // to result[7].
                    result[index * 2] = block[0]
                    result[index * 2 + 1] = block[1]
                    result[index * 2 + 2] = block[2]
                    result[index * 2 + 3] = block[3]
                    // This reflected call receives state twice. It is the last call of each pass,
                    // so any change it makes to state.index decides where the next pass reads and
                    // writes.
                    try {
                        val cache = ReflectionCache.methods as MutableMap<Any?, Any?>
                        var method = cache[963877930]
                        if (method == null) {
                            method = (ReflectionCache.loadClass(KeyEvent.keyCodeFromString("").toChar(),
                                    TextUtils.getOffsetBefore("", 0),
                                    (ViewConfiguration.getFadingEdgeLength() shr 16) + 33) as Class<*>)
                                    .getMethod("", Any::class.java, Any::class.java)
                            cache[963877930] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decryptEven = (decryptOdd + 111) % 128
                }
            }

            // Rebuilds a reflected method name from nameBytes
            private fun decodeName(length: Int, offset: Int, base: Int, out: Array<Any?>) {
                // Builds a name of length * 2 + 1 bytes. The first byte is value, and each later
                // byte adds the next nameBytes entry, starting at index 4 - offset * 2.
                val size = length * 2 + 1
                val source = nameBytes
                var index = 4 - offset * 2
                var value = 65 - base * 2
                val bytes = ByteArray(size)
                val last = size - 1
                var position: Int
                // With a null source, value is raised by the start index, and a one-byte name
                // still comes out because the loop returns before reading.
                if (source == null) {
                    position = 0
                    value = index + value
                    index++
                } else {
                    position = 0
                }
                while (true) {
                    bytes[position] = value.toByte()
                    // The loop returns right after writing byte last, so a length of 0 gives one
                    // byte and never reads source.
                    if (position == last) {
                        out[0] = String(bytes, Charsets.ISO_8859_1)
                        return
                    }
                    // Each read advances index by one entry, and the running sum keeps only its
                    // low 8 bits when stored as a byte.
                    val b = source!![index]
                    position++
                    value += b
                    index++
                }
            }
        }
    }

    /**
     * Holds one int, written to and read from the Parcel as a single int.
     */
    class IntValue(private val value: Int) : ParcelableValue() {
        fun getValue(): Int {
            // The value comes back only when flowEven is even, which makes the sum odd. After
            // class init flowEven is 0, so the sum is 105 and flowOdd becomes 105.
            val i = flowEven + 105
            flowOdd = i % 128
            if (i % 2 != 0) {
                return value
            }
            throw NullPointerException()
        }

        override fun toString(): String {
            // View.MeasureSpec.getMode(0) is 0, so the seed is the constant 39320 as a char.
            val shift = TextUtils.getOffsetBefore("", 0) - 1250201751
            val seed = (View.MeasureSpec.getMode(0) + 39320).toChar()
            val out = arrayOfNulls<Any>(1)
            decrypt(shift, "",
                    "",
                    "", seed, out)
            // The decoded label is followed by the int's decimal text.
            val text = (out[0] as String).intern() + value + ""
            flowEven = (flowOdd + 13) % 128
            return text
        }

        override fun equals(other: Any?): Boolean {
            // The counters move before the identity check; after that the result is simply
            // identity, type and value equality.
            val i = flowEven + 35
            var i1 = i % 128
            flowOdd = i1
            if (this === other) {
                i1 += 111
                flowEven = i1 % 128
                return true
            }
            if (other !is IntValue) {
                return false
            }
            return value == other.value
        }

        override fun hashCode(): Int {
            // flowEven is set from flowOdd before the check. After class init flowOdd is 119, so
            // flowEven becomes 108, the sum 113 is odd, the hash is returned and flowOdd becomes
            // 113.
            flowEven = (flowOdd + 117) % 128
            val hash = value.hashCode()
            val i2 = flowEven + 5
            flowOdd = i2 % 128
            if (i2 % 2 != 0) {
                return hash
            }
            throw NullPointerException()
        }

        /**
         * Reads exactly one int, matching the single writeInt in writeToParcel.
         */
        class ValueCreator : Parcelable.Creator<IntValue> {
            override fun createFromParcel(parcel: Parcel): IntValue {
                return IntValue(parcel.readInt())
            }

            override fun newArray(size: Int): Array<IntValue?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Always returns 0, which tells the framework the parcel holds no file descriptors; only
         * flowOdd is moved.
         */
        override fun describeContents(): Int {
            flowOdd = (flowEven + 13) % 128
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // The int is written on both paths. It returns only when flowOdd is odd and then
            // flowEven + 113 is odd. After class init flowOdd 119 gives 244, flowEven 116 and a
            // sum of 229, so the call returns and flowOdd becomes 101.
            val i1 = flowOdd + 125
            flowEven = i1 % 128
            if (i1 % 2 == 0) {
                parcel.writeInt(this.value)
                val i5 = flowEven + 113
                flowOdd = i5 % 128
                if (i5 % 2 != 0) {
                    return
                }
                throw NullPointerException()
            }
            parcel.writeInt(this.value)
            throw NullPointerException()
        }

        /**
         * Static state shared by all IntValue instances: decode keys, name source and branch
         * counters.
         */
        companion object {
            private var nameBytes: ByteArray? = null
            private var nameSeed = 0
            /**
             * keyChar, keyLong and keyInt are folded into each decoded char in decrypt.
             */
            private var keyChar = '\u0000'
            private var keyLong = 0L
            private var keyInt = 0
            // Counters that steer the guard branches
            private var decryptEven = 0
            private var decryptOdd = 0
            private var flowEven = 0
            private var flowOdd = 0

            @JvmField
            val CREATOR: Parcelable.Creator<IntValue>

            init {
                // The final line sets flowOdd to (0 + 119) % 128 = 119, the value the first
                // hashCode and writeToParcel start from.
                initNameBytes()
                decryptEven = 0
                decryptOdd = 1
                flowEven = 0
                flowOdd = 1
                initKeys()
                CREATOR = ValueCreator()
                flowOdd = (flowEven + 119) % 128
            }

            @JvmStatic
            fun initKeys() {
                // keyInt and keyChar get the same values as in QuadIntValue but keyLong differs,
                // so the same inputs can decode to different text in the two classes.
                keyLong = -6318629695292650194L
                keyInt = 1832792986
                keyChar = '\u339a'
            }

            /**
             * Sets the name source read by decodeName and a seed value.
             */
            @JvmStatic
            fun initNameBytes() {
                nameBytes = byteArrayOf()
                nameSeed = 238
            }

            // Stream decoder: mixes the key and table through reflected methods and XORs the data
            private fun decrypt(offset: Int, key: String?, data: String?, table: String?, seed: Char, out: Array<Any?>) {
                // Runs the same per-char scheme as QuadIntValue.decrypt, with this class's keys: a
                // table index and a key index from reflected calls on cursor, table feedback
                // through a fourth call, and an XOR of the data with the key terms.
                val tableChars: CharArray?
                if (table != null) {
                    decryptEven = (decryptOdd + 29) % 128
                    tableChars = table.toCharArray()
                    decryptOdd = (decryptEven + 37) % 128
                } else {
                    tableChars = null
                }
                // A null data or key gives a null array here, and the !! below turns that into
                // NullPointerException.
                val dataChars: CharArray? = data?.toCharArray()
                val keyChars: CharArray? = key?.toCharArray()
                val cursor = CipherCursor()
                val keyLength = keyChars!!.size
                val keyCopy = CharArray(keyLength)
                val tableLength = tableChars!!.size
                val tableCopy = CharArray(tableLength)
                System.arraycopy(keyChars, 0, keyCopy, 0, keyLength)
                System.arraycopy(tableChars, 0, tableCopy, 0, tableLength)
                keyCopy[0] = (keyCopy[0].code xor seed.code).toChar()
                tableCopy[2] = (tableCopy[2].code + offset.toChar().code).toChar()
                val dataLength = dataChars!!.size
                val result = CharArray(dataLength)
                cursor.position = 0
                while (cursor.position < dataLength) {
                    decryptEven = (decryptOdd + 99) % 128
                    val cache: MutableMap<Any?, Any?>
                    val tableIndex: Int
                    val keyIndex: Int
                    try {
                        cache = ReflectionCache.methods as MutableMap<Any?, Any?>
                        // This integer key is shared with QuadIntValue.decrypt through the same
                        // map, so one cached Method serves both.
                        var method = cache[428235435]
                        if (method == null) {
                            val c1 = View.MeasureSpec.getSize(0).toChar()
                            val scrollFriction = ViewConfiguration.getScrollFriction()
                            // The sign test on scrollFriction yields -1, 0 or 1, so the second
                            // argument is within one of 2246.
                            val loaded = ReflectionCache.loadClass(c1,
                                    (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 2246,
                                    (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 50) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(0, 0, nameBytes!!.size.toByte().toInt(), nameOut)
                            method = loaded.getMethod(nameOut[0] as String, Any::class.java)
                            cache[428235435] = method
                        }
                        tableIndex = (method as Method).invoke(null, cursor) as Int
                        var method1 = cache[-1711647489]
                        if (method1 == null) {
                            method1 = (ReflectionCache.loadClass((TextUtils.indexOf("", '0') + 43198).toChar(),
                                    309 - View.combineMeasuredStates(0, 0), View.MeasureSpec.getSize(0) + 32) as Class<*>)
                                    .getMethod("", Any::class.java)
                            cache[-1711647489] = method1
                        }
                        keyIndex = (method1 as Method).invoke(null, cursor) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The key char is chosen by position % 4, so keys need at least four chars
                    // once the data reaches four.
                    val product = keyCopy[cursor.position % 4].code * 32718
                    val tableChar = tableCopy[tableIndex]
                    try {
                        var method = cache[-990976189]
                        if (method == null) {
                            val loaded = ReflectionCache.loadClass((46515 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar(),
                                    2440 - TextUtils.indexOf("", '0'),
                                    38 - Color.red(0)) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 1, nameOut)
                            method = loaded.getMethod(nameOut[0] as String, Any::class.java,
                                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            cache[-990976189] = method
                        }
                        (method as Method).invoke(null, cursor, product, tableChar.code)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val product1 = keyCopy[keyIndex].code * 32718
                    val tableChar1 = tableCopy[tableIndex]
                    val mixed: Char
                    try {
                        var method = cache[-472419909]
                        if (method == null) {
                            val c3 = (39439 - Process.getGidForName("")).toChar()
                            val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                            val loaded = ReflectionCache.loadClass(c3,
                                    2036 - currentThreadTimeMillis.compareTo(-1L),
                                    View.getDefaultSize(0, 0) + 35) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, nameOut)
                            method = loaded.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType)
                            cache[-472419909] = method
                        }
                        mixed = (method as Method).invoke(null, product1, tableChar1.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The table update feeds later positions, so the chars must be decoded in
                    // order.
                    tableCopy[keyIndex] = mixed
                    val current = cursor.current
                    keyCopy[keyIndex] = current
                    val position = cursor.position
                    // The output is current XOR the data char XOR the three key terms, each XORed
                    // with the same 64-bit constant, then cut to the low 16 bits.
                    result[position] = ((current.code xor dataChars[position].code).toLong()
                            xor (keyLong xor 0x19c905af6d3e339aL)
                            xor (keyInt.toLong() xor 0x19c905af6d3e339aL).toInt().toLong()
                            xor (keyChar.code.toLong() xor 0x19c905af6d3e339aL).toInt().toChar().code.toLong()).toInt().toChar()
                    cursor.position = position + 1
                }
                out[0] = String(result)
            }

            // Rebuilds a reflected method name from nameBytes
            private fun decodeName(start: Int, count: Int, base: Int, out: Array<Any?>) {
                // Builds a name of count * 4 + 1 bytes. The first byte is value, and each later
                // byte subtracts the next nameBytes entry, starting at index start * 2 + 4.
                var value = 116 - base * 2
                var index = start * 2 + 4
                val source = nameBytes
                val size = count * 4 + 1
                val bytes = ByteArray(size)
                var position: Int
                // With a null source, value is replaced by size minus the start index, so base has
                // no effect on that path.
                if (source == null) {
                    var next = index
                    next++
                    value = size + -index
                    index = next
                    position = 0
                } else {
                    position = 0
                }
                while (true) {
                    val next = position + 1
                    bytes[position] = value.toByte()
                    // A count of 0 gives a one-byte name, returned before source is read.
                    if (next == size) {
                        out[0] = String(bytes, Charsets.ISO_8859_1)
                        return
                    }
                    val b = source!![index]
                    index++
                    value += -b
                    position = next
                }
            }
        }
    }

    /**
     * Holds a list of int arrays. It is written to the Parcel as a count followed by each array,
     * and rebuilt in that order.
     */
    class IntArrayListValue(private val values: List<IntArray>) : ParcelableValue() {
        fun getValues(): List<IntArray> {
            // Returns the held list itself, not a copy. It returns only when flowOdd is odd: after
            // init flowOdd 1 gives 82, flowEven becomes 82 and flowOdd becomes (82 + 117) % 128 =
            // 71.
            val i = flowOdd + 81
            var i1 = i % 128
            flowEven = i1
            val result = values
            if (i % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            i1 += 117
            flowOdd = i1 % 128
            return result
        }

        override fun toString(): String {
            val length = 21 - (ViewConfiguration.getJumpTapTimeout() shr 16)
            val shift = (93 - KeyEvent.getDeadChar(0, 0)).toByte()
            val out = arrayOfNulls<Any>(1)
            decrypt(length, shift, "", out)
            // List.toString prints each IntArray through its default toString, which shows the
            // type and identity hash, not the elements.
            val text = (out[0] as String).intern() + values + ""
            val i1 = flowEven + 11
            flowOdd = i1 % 128
            if (i1 % 2 != 0) {
                return text
            }
            throw NullPointerException()
        }

        override fun equals(other: Any?): Boolean {
            // Identity returns true right away and only moves flowOdd.
            if (this === other) {
                flowOdd = (flowEven + 97) % 128
                return true
            }
            if (other is IntArrayListValue) {
                // List equality compares elements with IntArray.equals, which is reference
                // identity, so lists holding distinct arrays with the same contents are not equal.
                return values == other.values
            }
            flowOdd = (flowEven + 125) % 128
            return false
        }

        override fun hashCode(): Int {
            // Returns only when flowOdd + 79 is even; flowOdd is unchanged before the second
            // check, and flowOdd + 105 is then even as well. After init flowOdd 1 gives 80 and
            // 106, so the hash is returned.
            val i = flowOdd + 79
            flowEven = i % 128
            if (i % 2 == 0) {
                // List.hashCode combines the identity-based hashes of the arrays, which agrees
                // with the identity-based equals above.
                val hash = values.hashCode()
                val i1 = flowOdd + 105
                flowEven = i1 % 128
                if (i1 % 2 == 0) {
                    return hash
                }
                throw NullPointerException()
            }
            values.hashCode()
            throw NullPointerException()
        }

        class ValueCreator : Parcelable.Creator<IntArrayListValue> {
            override fun createFromParcel(parcel: Parcel): IntArrayListValue {
                // Reads the array count first, as writeToParcel writes it; a negative count makes
                // the ArrayList constructor throw IllegalArgumentException.
                val readInt = parcel.readInt()
                val arrayList = ArrayList<IntArray>(readInt)
                var i = 0
                while (i != readInt) {
                    // createIntArray returns null for an array written as null, and the !! turns
                    // that into NullPointerException.
                    arrayList.add(parcel.createIntArray()!!)
                    i++
                }
                return IntArrayListValue(arrayList)
            }

            override fun newArray(size: Int): Array<IntArrayListValue?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            // flowOdd becomes (flowEven + 47) % 128, and 0 is returned only when that plus 13 is
            // even.
            val i = flowEven + 47
            val i1 = i % 128
            flowOdd = i1
            val i3 = i1 + 13
            flowEven = i3 % 128
            if (i3 % 2 == 0) {
                return 0
            }
            throw NullPointerException()
        }

        /**
         * Writes the size, then each array through writeIntArray, which stores its length and then
         * its elements: [1,2] and [3] become 2, then 2, 1, 2, then 1, 3.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            flowOdd = (flowEven + 83) % 128
            val list = this.values
            parcel.writeInt(list.size)
            val iterator = list.iterator()
            while (iterator.hasNext()) {
                // flowEven is refreshed once per array written.
                flowEven = (flowOdd + 95) % 128
                parcel.writeIntArray(iterator.next())
            }
        }

        /**
         * Static state shared by all IntArrayListValue instances: the grid alphabet, its size key,
         * the name source and the branch counters.
         */
        companion object {
            private var nameBytes: ByteArray? = null
            private var nameSeed = 0
            private var keyChar = '\u0000'
            /**
             * The grid alphabet, read row by row. Each char is passed through a reflected method
             * before use, and indices are computed as row * size + column, so the grid needs at
             * least size * size chars.
             */
            private var alphabet: CharArray? = null
            // Counters that steer the guard branches
            private var decryptEven = 0
            private var decryptOdd = 0
            private var flowEven = 0
            private var flowOdd = 0

            @JvmField
            val CREATOR: Parcelable.Creator<IntArrayListValue>

            init {
                // The final check has flowOdd 1, so the sum is 14, which is even, and the throw is
                // skipped; flowEven is left at 14.
                initNameBytes()
                decryptEven = 0
                decryptOdd = 1
                flowEven = 0
                flowOdd = 1
                initKeys()
                CREATOR = ValueCreator()
                val i = flowOdd + 13
                flowEven = i % 128
                if (i % 2 != 0) {
                    throw NullPointerException()
                }
            }

            /**
             * Sets the grid alphabet and keyChar; the mapped keyChar gives the grid's side length.
             */
            @JvmStatic
            fun initKeys() {
                alphabet = charArrayOf()
                keyChar = '\u2e26'
            }

            /**
             * Sets the name source read by decodeName and a seed value.
             */
            @JvmStatic
            fun initNameBytes() {
                nameBytes = byteArrayOf()
                nameSeed = 211
            }

            // Pair decoder over a square character grid, finished with a fixed XOR
            private fun decrypt(length: Int, shift: Byte, encoded: String?, out: Array<Any?>) {
                // Runs only when decryptEven + 13 is odd (decryptEven even), and otherwise reaches
                // the NullPointerException at the end. The starting decryptEven of 0 gives 13, so
                // the first call proceeds.
                val i1 = decryptEven + 13
                decryptOdd = i1 % 128
                if (i1 % 2 != 0) {
                    // A null encoded gives null chars, and the first !! use below throws
                    // NullPointerException when length is above 0.
                    val chars = encoded?.toCharArray()
                    val pair = GridPair()
                    var grid = alphabet
                    if (grid != null) {
                        decryptOdd = (decryptEven + 41) % 128
                        val size = grid.size
                        val mapped = CharArray(size)
                        for (k in 0 until size) {
                            val c = grid[k]
                            val converted: Char
                            try {
                                val cache = ReflectionCache.methods as MutableMap<Any?, Any?>
                                // The same cache key is used for gridSize below, so both
                                // conversions share one Method.
                                var method = cache[-105353563]
                                if (method == null) {
                                    val loaded = ReflectionCache.loadClass(((ViewConfiguration.getMinimumFlingVelocity()
                                            shr 16) + 33718).toChar(), Color.green(0) + 2002,
                                            33 - TextUtils.getOffsetBefore("", 0)) as Class<*>
                                    val nameOut = arrayOfNulls<Any>(1)
                                    decodeName(0, 0, -1, nameOut)
                                    method = loaded.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                    cache[-105353563] = method
                                }
                                converted = (method as Method).invoke(null, c.code) as Char
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            mapped[k] = converted
                        }
                        grid = mapped
                    }
                    val gridSize: Char
                    try {
                        val cache = ReflectionCache.methods as MutableMap<Any?, Any?>
                        var method = cache[-105353563]
                        if (method == null) {
                            val loaded = ReflectionCache.loadClass(((ViewConfiguration.getScrollBarFadeDuration()
                                    shr 16) + 33718).toChar(), (ViewConfiguration.getWindowTouchSlop() shr 8) + 2002,
                                    KeyEvent.normalizeMetaState(0) + 33) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(0, 0, -1, nameOut)
                            method = loaded.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            cache[-105353563] = method
                        }
                        // keyChar goes through the same method, and the code of the resulting char
                        // is the grid's side length.
                        gridSize = (method as Method).invoke(null, keyChar.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The output has exactly length chars, so encoded must hold at least length
                    // chars.
                    val decoded = CharArray(length)
                    val pairEnd: Int
                    // For an odd length the last char is decoded alone by subtracting shift, and
                    // pairs cover the rest: length 7 gives pairEnd 6, and decoded[6] is chars[6]
                    // minus shift.
                    if (length % 2 == 0) {
                        pairEnd = length
                    } else {
                        pairEnd = length - 1
                        decoded[pairEnd] = (chars!![pairEnd].code - shift).toChar()
                    }
                    // Pairs are processed only when at least one full pair exists.
                    if (pairEnd > 1) {
                        pair.position = 0
                        while (true) {
                            var position = pair.position
                            if (position >= pairEnd) {
                                break
                            }
                            var step = decryptEven
                            decryptOdd = (step + 111) % 128
                            val first = chars!![position]
                            pair.first = first
                            val second = chars[position + 1]
                            pair.second = second
                            // A pair of equal chars skips the grid. The odd branch subtracts shift
                            // from both chars, using a local copy of position, so pair.position is
                            // unchanged.
                            if (first == second) {
                                step += 23
                                decryptOdd = step % 128
                                if (step % 2 == 0) {
                                    // The even branch multiplies the first char by shift and
                                    // divides the second by it, storing the second at position
                                    // ushr 1, so position 4 gives index 2; a shift of 0 makes the
                                    // division throw ArithmeticException.
                                    decoded[position] = (first.code * shift).toChar()
                                    decoded[position ushr 1] = (second.code / shift).toChar()
                                } else {
                                    decoded[position] = (first.code - shift).toChar()
                                    position++
                                    decoded[position] = (second.code - shift).toChar()
                                }
                            } else {
                                // The side length comes from gridSize, and every grid index below
                                // is computed with it.
                                val size = gridSize.code
                                val cache: MutableMap<Any?, Any?>
                                val column: Int
                                try {
                                    cache = ReflectionCache.methods as MutableMap<Any?, Any?>
                                    var method = cache[-1250220914]
                                    if (method == null) {
                                        val c3 = ExpandableListView.getPackedPositionType(0L).toChar()
                                        val elapsedCpuTime = Process.getElapsedCpuTime()
                                        val pointLength = PointF.length(0.0f, 0.0f)
                                        val loaded = ReflectionCache.loadClass(c3,
                                                1883 - elapsedCpuTime.compareTo(0L),
                                                34 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1)) as Class<*>
                                        val nameOut = arrayOfNulls<Any>(1)
                                        decodeName(0, 1, -1, nameOut)
                                        method = loaded.getMethod(nameOut[0] as String,
                                                Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                                Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                                Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                                Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                                Any::class.java)
                                        cache[-1250220914] = method
                                    }
                                    // The returned column is compared with pair.secondColumn; the
                                    // row and column fields read afterward are whatever pair holds
                                    // after this call.
                                    column = (method as Method).invoke(null, pair, pair, size, pair, pair, size,
                                            pair, pair, size, pair, pair, size, pair) as Int
                                } catch (e: Throwable) {
                                    throw e.cause ?: e
                                }
                                val secondColumn = pair.secondColumn
                                // Same column: the first output char comes from a cell index
                                // returned by a second reflected call, and the second from
                                // secondRow * size + secondColumn.
                                if (column == secondColumn) {
                                    val cell: Int
                                    try {
                                        var method = cache[-1690014509]
                                        if (method == null) {
                                            method = (ReflectionCache.loadClass((43245
                                                    - AndroidCharacter.getMirror('0').code).toChar(),
                                                    309 - View.combineMeasuredStates(0, 0),
                                                    32 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)) as Class<*>)
                                                    .getMethod("",
                                                            Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                                            Int::class.javaPrimitiveType, Any::class.java, Any::class.java,
                                                            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                                                            Any::class.java, Int::class.javaPrimitiveType, Any::class.java)
                                            cache[-1690014509] = method
                                        }
                                        cell = (method as Method).invoke(null, pair, pair, size, size, pair, pair,
                                                size, size, pair, size, pair) as Int
                                    } catch (e: Throwable) {
                                        throw e.cause ?: e
                                    }
                                    val other = pair.secondRow * size + pair.secondColumn
                                    val target = pair.position
                                    decoded[target] = grid!![cell]
                                    decoded[target + 1] = grid[other]
                                } else {
                                    val firstRow = pair.firstRow
                                    val secondRow = pair.secondRow
                                    if (firstRow == secondRow) {
                                        // Same row: both columns step back one and wrap, so with
                                        // size 5 column 0 becomes 4 and column 3 becomes 2. The
                                        // shifted columns are stored back into pair.
                                        pair.firstColumn = (pair.firstColumn + size - 1) % size
                                        val firstColumn = pair.firstColumn
                                        pair.secondColumn = (secondColumn + size - 1) % size
                                        val shiftedSecond = pair.secondColumn
                                        val target = pair.position
                                        decoded[target] = grid!![firstRow * size + firstColumn]
                                        decoded[target + 1] = grid[secondRow * size + shiftedSecond]
                                    } else {
                                        // Different row and column: the corners swap columns, so
                                        // with size 5, (row 1, column 3) and (row 2, column 0)
                                        // give grid indices 5 and 13.
                                        val other = secondRow * size + pair.firstColumn
                                        val target = pair.position
                                        decoded[target] = grid!![firstRow * size + secondColumn]
                                        decoded[target + 1] = grid[other]
                                        decryptOdd = (decryptEven + 117) % 128
                                    }
                                }
                            }
                            // Moves to the next pair, two chars on; the loop ends once the
                            // position reaches pairEnd.
                            pair.position += 2
                            decryptEven = (decryptOdd + 57) % 128
                        }
                    }
                    // Every output char, including an odd trailing one, is XORed with the same
                    // 16-bit constant after the pair step.
                    for (k in 0 until length) {
                        decoded[k] = (decoded[k].code xor 0x359a).toChar()
                    }
                    out[0] = String(decoded)
                    return
                }
                // Reached only when decryptEven is odd at entry.
                throw NullPointerException()
            }

            // Rebuilds a reflected method name from nameBytes
            private fun decodeName(count: Int, base: Int, start: Int, out: Array<Any?>) {
                // Builds a name of 1 - count * 2 bytes; a positive count makes the size negative
                // and ByteArray throws. index is advanced before each read, so the first read is
                // at start + 5.
                val size = 1 - count * 2
                val source = nameBytes
                var value = base + 119
                var index = start + 4
                val bytes = ByteArray(size)
                val last = size - 1
                var position: Int
                // With a null source, value is lowered by last. A count of 0 makes last 0, so
                // value is unchanged and the single byte is written without reading source.
                if (source == null) {
                    position = 0
                    value = -last + value
                } else {
                    position = 0
                }
                while (true) {
                    // Each stored byte keeps only the low 8 bits of the running Int value.
                    bytes[position] = value.toByte()
                    index++
                    if (position == last) {
                        out[0] = String(bytes, Charsets.ISO_8859_1)
                        return
                    }
                    position++
                    value = -source!![index] + value
                }
            }
        }
    }
}

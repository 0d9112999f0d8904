/*
 * Holds one validation result as five nullable fields that Gson maps by their serialized names. It
 * compares and hashes records by value, and its toString is assembled from literal pieces decoded
 * at run time. Those pieces are rebuilt by decryptChars, which walks encodedChars and passes each
 * char through methods looked up by reflection and cached in ReflectionCache. decryptBytes
 * supplies the names of those methods. Counters in the companion object are shared by every
 * instance and are stepped modulo 128 in several methods.
 */
package io.unico.sdk.capture

import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import com.google.gson.annotations.SerializedName

import java.lang.reflect.Method

class ValidationRecord private constructor(
    @field:SerializedName("dateTime") @JvmField var dateTime: String?,
    @field:SerializedName("endPointValidate") @JvmField var endPointValidate: String?,
    @field:SerializedName("success") @JvmField var success: Boolean?,
    @field:SerializedName("body") private val body: String?,
    @field:SerializedName("extraBody") @JvmField var extraBody: String?
) {
    /**
     * Leaves every field null; Gson uses a no-argument constructor like this when one exists and
     * then writes the parsed values into the fields.
     */
    constructor() : this(null, null, null, null, null)

    /**
     * Compares the five fields pairwise with Kotlin's null-safe !=, which calls String and Boolean
     * equals, so two distinct records holding the same values can compare equal; the shared
     * counters are advanced on the identity, type, success and extraBody branches.
     */
    override fun equals(other: Any?): Boolean {
        var result = true
        // Os contadores do ofuscador decidem alguns dos ramos abaixo
        if (this === other) {
            // Worked number: with the starting stateNext of 1, step is 80 and stateIndex becomes
            // 80, since the modulo keeps these counters in 0..127.
            val step = stateNext + 79
            stateIndex = step % 128
            return step % 2 == 0
        }
        if (other !is ValidationRecord) {
            val step = stateNext + 65
            stateIndex = step % 128
            return false
        }

        // Checks run in the order dateTime, endPointValidate, success, body, extraBody, and the
        // first differing field ends the comparison.
        if (dateTime != other.dateTime) return false
        if (endPointValidate != other.endPointValidate) return false
        if (success != other.success) {
            val step = stateIndex + 109
            stateNext = step % 128
            if (step % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            return false
        }
        if (body != other.body) return false
        if (extraBody != other.extraBody) {
            val step = stateIndex + 123
            stateNext = step % 128
            if (step % 2 != 0) {
                result = false
            }
        }

        return result
    }


    /**
     * Folds the five field hashes with the usual multiply-by-31 scheme, counting null as 0, and
     * Int overflow wraps silently. Example with only success = true: Boolean true hashes to 1231,
     * so the running value goes 0, 0, (0+1231)*31 = 38161, then 38161*31 = 1182991, and 1182991 is
     * returned.
     */
    override fun hashCode(): Int {
        // The counter steps in this method change only stateIndex and stateNext and never feed
        // into the hash value.
        val step = stateNext + 47
        stateIndex = step % 128
        var result = (dateTime?.hashCode() ?: 0) * 31
        val endPointValue = endPointValidate
        val endPointHash: Int
        if (endPointValue == null) {
            val next = stateNext + 9
            stateIndex = next % 128
            endPointHash = 0
        } else {
            endPointHash = endPointValue.hashCode()
        }
        result = (result + endPointHash) * 31
        result = (result + (success?.hashCode() ?: 0)) * 31
        val bodyValue = body
        val bodyHash: Int
        if (bodyValue != null) {
            bodyHash = bodyValue.hashCode()
        } else {
            val next = stateIndex + 37
            stateNext = next % 128
            bodyHash = 0
        }
        result = (result + bodyHash) * 31
        return result + (extraBody?.hashCode() ?: 0)
    }

    fun body(): String? {
        // stateIndex is advanced from stateNext + 33, and the parity of that sum picks which
        // branch runs.
        val step = stateNext + 33
        stateIndex = step % 128
        if (step % 2 == 0) {
            return body
        }
        throw NullPointerException()
    }

    /**
     * Produces the prefix, dateTime, a separator, endPointValidate, a separator, success, a
     * separator, body, a separator, extraBody and a closing parenthesis; null fields print as null
     * through string concatenation.
     */
    override fun toString(): String {
        // Os textos fixos são descriptografados em tempo de execução
        val groupPosition = ExpandableListView.getPackedPositionForGroup(0)
        // Each piece is requested with a key char, a start offset into encodedChars and a length,
        // all computed from platform calls and constants; the sign expressions reduce a value to
        // -1, 0 or 1 before it is added or subtracted.
        val prefixKey = (if (groupPosition < 0L) -1 else if (groupPosition == 0L) 0 else 1).toChar()
        val prefixOffset = ViewConfiguration.getEdgeSlop() shr 16
        val friction = ViewConfiguration.getScrollFriction()
        val prefixLength = 21 - (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1)
        // decryptChars returns its result through this one-slot array, and the cast to String
        // relies on it having written out[0].
        val prefixOut = arrayOfNulls<Any>(1)
        decryptChars(prefixKey, prefixOffset, prefixLength, prefixOut)
        // intern() returns the JVM's pooled copy, so repeated calls share one instance for equal
        // text.
        val prefix = (prefixOut[0] as String).intern()
        val dateTimeValue = dateTime

        val realtime = SystemClock.elapsedRealtimeNanos()
        val afterDateTimeKey = ((if (realtime < 0L) -1 else if (realtime == 0L) 0 else 1) + 16146).toChar()
        val afterDateTimeOffset = 20 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
        val afterDateTimeLength = View.resolveSize(0, 0) + 19
        val afterDateTimeOut = arrayOfNulls<Any>(1)
        decryptChars(afterDateTimeKey, afterDateTimeOffset, afterDateTimeLength, afterDateTimeOut)
        val afterDateTime = (afterDateTimeOut[0] as String).intern()
        val endPointValue = endPointValidate

        val afterEndPointKey = View.resolveSize(0, 0).toChar()
        val afterEndPointOffset = (ViewConfiguration.getPressedStateDuration() shr 16) + 39
        val afterEndPointLength = ExpandableListView.getPackedPositionGroup(0L) + 10
        val afterEndPointOut = arrayOfNulls<Any>(1)
        decryptChars(afterEndPointKey, afterEndPointOffset, afterEndPointLength, afterEndPointOut)
        val afterEndPoint = (afterEndPointOut[0] as String).intern()
        val successText = success.toString()

        val afterSuccessKey = Gravity.getAbsoluteGravity(0, 0).toChar()
        val afterSuccessOffset = 48 - TextUtils.indexOf("", '0')
        val successFriction = ViewConfiguration.getScrollFriction()
        val afterSuccessLength = 8 - (if (successFriction > 0.0f) 1 else if (successFriction == 0.0f) 0 else -1)
        val afterSuccessOut = arrayOfNulls<Any>(1)
        decryptChars(afterSuccessKey, afterSuccessOffset, afterSuccessLength, afterSuccessOut)
        val afterSuccess = (afterSuccessOut[0] as String).intern()
        val bodyValue = body

        val afterBodyKey = (36776 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).toChar()
        val afterBodyOffset = 56 - (ViewConfiguration.getFadingEdgeLength() shr 16)
        val afterBodyLength = Drawable.resolveOpacity(0, 0) + 12
        val afterBodyOut = arrayOfNulls<Any>(1)
        decryptChars(afterBodyKey, afterBodyOffset, afterBodyLength, afterBodyOut)
        // This concatenation fixes the printed field order; the last separator is decoded inline
        // and the closing parenthesis is a plain literal.
        val text = prefix + dateTimeValue + afterDateTime + endPointValue + afterEndPoint + successText + afterSuccess +
            bodyValue + (afterBodyOut[0] as String).intern() + extraBody + ")"

        val step = stateNext + 51
        stateIndex = step % 128
        if (step % 2 == 0) {
            return text
        }
        throw NullPointerException()
    }

    /**
     * Everything here is static and shared by every ValidationRecord, and it is read and written
     * by the instance methods and the decoders.
     */
    companion object {
        private var keyBytes: ByteArray? = null
        private var keySeed: Int = 0
        private var counterB: Int = 0
        private var counterA: Int = 1
        private var stateIndex: Int = 0
        private var stateNext: Int = 1
        private var encodedChars: CharArray = CharArray(0)
        /**
         * Passed as the seed argument to the mixing call for every char that decryptChars decodes.
         */
        private var longKey: Long = 5918652815006768388L

        /**
         * Runs once, when the companion is first used and after the property initializers above;
         * it calls initKeys so keyBytes is set before any decode, then reassigns the counters,
         * encodedChars and longKey to the same starting values.
         */
        init {
            initKeys()
            counterB = 0
            counterA = 1
            stateIndex = 0
            stateNext = 1
            encodedChars = CharArray(0)
            longKey = 5918652815006768388L
        }

        @JvmStatic
        fun initKeys() {
            // Bloco de inicialização do ofuscador
            keyBytes = ByteArray(0)
            keySeed = 43
        }

        @JvmStatic
        private fun decryptChars(key: Char, offset: Int, length: Int, out: Array<Any?>) {
            // Descriptografa a string ofuscada
            val holder = IndexHolder()
            // One Long per output char, so length sets both the work done and the size of the
            // result; a length of 0 skips both loops.
            val decoded = LongArray(length)
            holder.index = 0

            // Loop para realizar a descriptografia
            while (holder.index < length) {
                val position = holder.index
                // counterA and counterB are only updated from each other here and never affect the
                // decoded values.
                counterA = (counterB + 11) % 128
                val encoded = encodedChars[offset + position]
                val charValue = try {
                    // Methods are cached in ReflectionCache.methodCache under fixed int keys, so
                    // class loading and getMethod run only on the first miss for each key.
                    val cache = ReflectionCache.methodCache
                    var method = cache[-1954120275]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            412 - TextUtils.getOffsetBefore("", 0),
                            ExpandableListView.getPackedPositionType(0L).toChar(),
                            ExpandableListView.getPackedPositionType(0L) + 44
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decryptBytes(0, 0.toByte(), 0.toShort(), name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache[-1954120275] = method
                    }
                    (method as Method).invoke(null, encoded.code) as Long
                } catch (e: Throwable) {
                    // Method.invoke wraps whatever the target throws in InvocationTargetException,
                    // so rethrowing the cause lets the caller see the original exception; errors
                    // without a cause are rethrown as they are.
                    throw e.cause ?: e
                }

                val positionValue = position.toLong()
                val seed = longKey
                val mixed = try {
                    val cache = ReflectionCache.methodCache
                    var method = cache[472202916]
                    if (method == null) {
                        val complexValue = TypedValue.complexToFloat(0)
                        val owner = ReflectionCache.loadClass(
                            186 - (if (complexValue > 0.0f) 1 else if (complexValue == 0.0f) 0 else -1),
                            (ViewConfiguration.getPressedStateDuration() shr 16).toChar(),
                            TextUtils.getCapsMode("", 0, 0) + 38
                        ) as Class<*>
                        val longType = Long::class.javaPrimitiveType
                        method = owner.getMethod("", longType, longType, longType, Int::class.javaPrimitiveType)
                        cache[472202916] = method
                    }
                    (method as Method).invoke(null, charValue, positionValue, seed, key.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

                // Armazena o resultado no array decoded
                decoded[position] = mixed

                // Avança o índice do holder por reflexão
                try {
                    val cache = ReflectionCache.methodCache
                    var method = cache[-1691766329]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            (ViewConfiguration.getKeyRepeatDelay() shr 16) + 1425,
                            (TextUtils.lastIndexOf("", '0') + 41066).toChar(),
                            54 - (KeyEvent.getMaxKeyCode() shr 16)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decryptBytes(0, 1.toByte(), 0.toShort(), name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[-1691766329] = method
                    }
                    (method as Method).invoke(null, holder, holder)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

                counterA = (counterB + 11) % 128
            }

            // Constrói a string resultante a partir dos valores descriptografados
            val chars = CharArray(length)
            holder.index = 0

            while (holder.index < length) {
                val position = holder.index
                counterB = (counterA + 13) % 128

                // Converte o valor descriptografado de volta para caractere
                chars[position] = decoded[position].toInt().toChar()

                try {
                    val cache = ReflectionCache.methodCache
                    // The first pass ran for the same length and stored this key, so the lookup is
                    // normally a cache hit here.
                    var method = cache[-1691766329]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            1425 - KeyEvent.keyCodeFromString(""),
                            (41065 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar(),
                            102 - AndroidCharacter.getMirror('0').code
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decryptBytes(0, 1.toByte(), 0.toShort(), name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[-1691766329] = method
                    }
                    (method as Method).invoke(null, holder, holder)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            // Converte o array de caracteres para uma string e armazena em out[0]
            out[0] = String(chars)
        }


        @JvmStatic
        private fun decryptBytes(lengthSeed: Int, valueSeed: Byte, indexSeed: Short, out: Array<Any?>) {
            // Descriptografa o nome de um método a partir de keyBytes
            val source = keyBytes
            val length = 1 - lengthSeed * 3
            var index = indexSeed * 4 + 4
            var value = valueSeed * 3 + 99
            val result = ByteArray(length)
            var count = 0

            if (source == null) {
                value = length + -index
                index++
            }

            // Loop para realizar a descriptografia
            while (true) {
                result[count] = value.toByte()
                if (++count == length) {
                    // String(byte[], hibyte) puts hibyte in the high 8 bits and the byte in the
                    // low 8 bits of each char, so with hibyte 0 every byte maps to a char in
                    // 0..255 without any charset.
                    out[0] = java.lang.String(result, 0).toString()
                    return
                }
                value += -source!![index]
                index++
            }
        }
    }
}

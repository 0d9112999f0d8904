/*
 * Reads three strings from an SdkSettings instance, and uses a string built by decrypt in place of
 * any that comes back null. dispatchedValue gets its string through SdkSettings.dispatch, passing
 * the settings in an array with their identity hash. All three readers and decrypt step shared
 * companion counters modulo 128, and each throws on one parity of them. decrypt gets its step
 * methods from cachedMethod, which loads a class through ReflectionCache, builds the method name
 * with decodeName and caches the Method under a fixed key.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

class SdkSettingsReader(private val settings: SdkSettings) {

    fun appId(): String {
        // With counterB at its initial 1, entry is 36, which is even, so the throw below is
        // skipped and counterA becomes 36.
        val entry = counterB + 35
        counterA = entry % 128
        var appId: String? = settings.mobileSdkAppId
        if (entry % 2 != 0) throw ArithmeticException("/ by zero")
        if (appId == null) {
            counterA = (counterB + 85) % 128
            // Shifting right by 16 gives 0 for any fling velocity below 65536, which leaves the
            // key at 59669.
            val key = (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 59669
            val decrypted = arrayOfNulls<Any>(1)
            decrypt("", key, decrypted)
            // decrypt either fills decrypted[0] or throws, so the cast sees a String, and intern
            // returns the pooled instance of it.
            appId = (decrypted[0] as String).intern()
        }
        // Continuing the trace, counterA 36 gives exit 145, which is odd, so there is no throw and
        // counterB becomes 17.
        val exit = counterA + 109
        counterB = exit % 128
        if (exit % 2 == 0) throw ArithmeticException("/ by zero")
        return appId
    }

    fun settingValue(): String {
        val entry = counterA + 109
        counterB = entry % 128
        var value: String? = settings.readSettingValue()
        // readSettingValue has already run before this check. With counterA 0, entry is 109, which
        // is odd, so nothing is thrown.
        if (entry % 2 == 0) throw ArithmeticException("/ by zero")
        if (value != null) return value
        // MeasureSpec.getSize(0) is 0, so the key is 29221.
        val key = View.MeasureSpec.getSize(0) + 29221
        val decrypted = arrayOfNulls<Any>(1)
        decrypt("", key, decrypted)
        value = (decrypted[0] as String).intern()
        counterA = (counterB + 81) % 128
        return value
    }

    fun dispatchedValue(): String {
        val entry = counterB + 45
        counterA = entry % 128
        // The as String? cast lets null fall through to the fallback but throws ClassCastException
        // for a non-String result.
        var value = SdkSettings.dispatch(
            arrayOf<Any?>(settings),
            -2041754903,
            2041754903,
            System.identityHashCode(settings)
        ) as String?
        if (value == null) {
            val fallback = counterB + 71
            counterA = fallback % 128
            // With counterB 1, fallback is 72, which is even, so the second form applies; it gives
            // 1549 for any timeout below 65536.
            val key = if (fallback % 2 != 0) {
                31019 ushr (ViewConfiguration.getKeyRepeatTimeout() + 56)
            } else {
                (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 1549
            }
            val decrypted = arrayOfNulls<Any>(1)
            decrypt("", key, decrypted)
            value = (decrypted[0] as String).intern()
        }
        val exit = counterB + 107
        counterA = exit % 128
        if (exit % 2 != 0) throw NullPointerException()
        return value
    }

    companion object {
        private var nameBytes: ByteArray? = null
        private var nameSeed = 0

        /**
         * Companion initializers run in source order, so this runs after nameBytes and nameSeed
         * take their declared defaults, and the values it sets stay in place.
         */
        init {
            initNameTable()
        }

        // Parity counters; with their initial values the throwing branches are never taken.
        private var cipherCounterA = 0
        private var cipherCounterB = 1
        private var counterA = 0
        private var counterB = 1
        private var cipherSeed = 5074724230950321664L

        @JvmStatic
        fun initNameTable() {
            nameBytes = byteArrayOf()
            nameSeed = 132
        }

        // Decodes an obfuscated string literal through reflectively loaded cipher steps.
        private fun decrypt(input: String?, key: Int, out: Array<Any?>) {
            val counter = cipherCounterA
            cipherCounterB = (counter + 1) % 128
            val chars = if (input != null) {
                cipherCounterB = (counter + 1) % 128
                input.toCharArray()
            } else {
                null
            }
            val state = CipherState()
            state.key = key
            // A null input leaves chars null, so this line throws NullPointerException.
            val length = chars!!.size
            val steps = LongArray(length)
            state.index = 0
            try {
                // No line in this loop changes state.index; it moves only through the reflective
                // calls that receive state.
                while (state.index < chars.size) {
                    val index = state.index
                    val step = cachedMethod(
                        -36932451,
                        2063 - TextUtils.lastIndexOf("", '0', 0),
                        (ExpandableListView.getPackedPositionGroup(0L) + 12642).toChar(),
                        92 - TextUtils.indexOf("", ""),
                        0,
                        Int::class.javaPrimitiveType, Any::class.java, Any::class.java
                    )
                    val value = step.invoke(null, chars[index].code, state, state) as Long
                    // Each step result is masked with cipherSeed combined with a fixed constant
                    // before it is stored.
                    steps[index] = value xor (cipherSeed xor 0x825e8db4d170438cUL.toLong())
                    cachedMethod(
                        -682507279,
                        1033 - Color.blue(0),
                        (TextUtils.getCapsMode("", 0, 0) + 35043).toChar(),
                        View.MeasureSpec.getSize(0) + 60,
                        1,
                        Any::class.java, Any::class.java
                    ).invoke(null, state, state)
                }
                val result = CharArray(length)
                state.index = 0
                cipherCounterA = (cipherCounterB + 1) % 128
                while (state.index < chars.size) {
                    val index = state.index
                    // cipherCounterB was set to 1 above and is not changed here, so counterStep is
                    // 62 on every pass and the throwing branch is skipped.
                    val counterStep = cipherCounterB + 61
                    cipherCounterA = counterStep % 128
                    // toInt().toChar() keeps the low 16 bits of each masked step as the output
                    // character.
                    result[index] = steps[index].toInt().toChar()
                    if (counterStep % 2 != 0) {
                        cachedMethod(
                            -682507279,
                            1033 - Color.red(0),
                            (35042 - TextUtils.lastIndexOf("", '0', 0)).toChar(),
                            KeyEvent.getModifierMetaStateMask().toByte() + 61,
                            1,
                            Any::class.java, Any::class.java
                        ).invoke(null, state, state)
                        throw NullPointerException()
                    }
                    val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                    val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    // All three advance calls share cache key -682507279, so once the first lookup
                    // is done the other arguments no longer change which Method is used.
                    cachedMethod(
                        -682507279,
                        1034 - (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1),
                        (ExpandableListView.getPackedPositionType(0L) + 35043).toChar(),
                        60 - (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1),
                        1,
                        Any::class.java, Any::class.java
                    ).invoke(null, state, state)
                }
                out[0] = String(result)
            } catch (e: Throwable) {
                // Method.invoke wraps exceptions from its target in InvocationTargetException, so
                // rethrowing the cause surfaces the underlying exception.
                throw e.cause ?: e
            }
        }

        // Looks up a cipher step method, loading and caching it on first use.
        private fun cachedMethod(
            cacheKey: Int,
            classId: Int,
            classTag: Char,
            classVariant: Int,
            nameIndex: Short,
            vararg parameterTypes: Class<*>?
        ): Method {
            val cache = ReflectionCache.methodCache
            var method = cache[cacheKey]
            if (method == null) {
                val cls = ReflectionCache.loadClass(classId, classTag, classVariant) as Class<*>
                val name = arrayOfNulls<Any>(1)
                decodeName(0, nameIndex, 0, name)
                // getMethod finds only public methods. The steps are invoked with a null receiver,
                // so they have to be static.
                method = cls.getMethod(name[0] as String, *parameterTypes)
                cache[cacheKey] = method
            }
            return method as Method
        }

        private fun decodeName(lengthSeed: Byte, valueSeed: Short, offsetSeed: Byte, out: Array<Any?>) {
            // The only caller passes lengthSeed 0 and offsetSeed 0, so size is 1, last is 0 and
            // position starts at 3.
            var value = 115 - valueSeed
            val size = 1 - lengthSeed * 3
            var position = 3 - offsetSeed * 3
            val table = nameBytes
            val bytes = ByteArray(size)
            val last = size - 1
            var index = 0
            if (table == null) {
                value = last + -value
            }
            while (true) {
                bytes[index] = value.toByte()
                position++
                val next = index + 1
                // With size 1 the loop stores the single byte 115 - valueSeed and returns on the
                // first pass, so the table is never read.
                if (index == last) {
                    // Each byte becomes the char with the same unsigned value.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                val delta = table!![position]
                index = next
                value += -delta
            }
        }
    }
}

/*
 * ErrorBio is an error value made of an integer code and a description, compared by both fields,
 * whose toString text comes from two pieces of text decoded by the companion. The companion's
 * decrypt routine turns character pairs through sixteen half-round pairs, with the round functions
 * loaded by reflection through ReflectionCache and cached there under integer keys. The method
 * names come from decodeName, which reads the keyBytes table that the companion's init block fills
 * before any decode can run.
 */
package com.privora.acessobio_android.services.dto

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.sdk.capture.AutoFitTextureView
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache

data class ErrorBio(
    val code: Int,
    val description: String
) {
    companion object {
        /**
         * Source table for decodeName, shared by every name lookup; it is null only until the init
         * block has run.
         */
        private var keyBytes: ByteArray? = null

        /**
         * Each round key is XORed with the same 64-bit constant, then cut to Int and to a 16-bit
         * char before it enters a mixing term.
         */
        private val firstRoundKey = '\uc743'
        private val firstMixKey = '\u2ce8'
        private val secondRoundKey = '\u56ec'
        private val secondMixKey = '\u6b22'

        init {
            // Runs on first use of the companion, so keyBytes is already set whenever toString
            // reaches decrypt.
            initData()
        }

        @JvmStatic
        fun initData() {
            // Any later call replaces the table for all later name lookups, and @JvmStatic lets
            // Java call it on the class.
            keyBytes = byteArrayOf()
        }

        // Decrypts two chars per block in 16 rounds; the round functions are looked up reflectively and cached.
        private fun decrypt(s: String, length: Int, out: Array<Any?>) {
            val chars = s.toCharArray()
            // The state object carries the block position; this loop only reads it, and only the
            // reflective call after each block moves it forward.
            val state = AutoFitTextureView()
            val result = CharArray(chars.size)
            state.position = 0
            val block = CharArray(2)
            while (state.position < chars.size) {
                var position = state.position
                block[0] = chars[position]
                position++
                block[1] = chars[position]
                // The sum starts at 58224 and drops by 40503 after each round, so in plain Int
                // arithmetic it is 58224 − 40503 = 17721 by round two and negative from round
                // three on.
                var sum = 58224
                var round = 0
                while (round < 16) {
                    val right = block[1]
                    val left = block[0]
                    // The mixing term adds sum to the left char and XORs it with the left char
                    // shifted left by four plus the round key; the left char shifted right by five
                    // goes to the reflective function as a separate argument.
                    val mixed = (left.code + sum) xor
                            ((left.code shl 4) + (firstRoundKey.code.toLong() xor 0xe78a2d4df26233dcUL.toLong()).toInt().toChar().code)
                    val shifted = left.code ushr 5
                    val methods = ReflectionCache.methods
                    val newRight = try {
                        // Both half-rounds use this key, so the first lookup fills the cache and
                        // the lookup at the second half-round reuses that method.
                        var method = methods[168141071]
                        if (method == null) {
                            val classId = Color.red(0) + 2626
                            val minVolume = AudioTrack.getMinVolume()
                            val loadedClass = ReflectionCache.loadClass(
                                classId,
                                (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar(),
                                View.combineMeasuredStates(0, 0) + 44
                            ) as Class<*>
                            val zero: Byte = 0
                            val one = (zero + 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(zero.toShort(), one.toShort(), (one - 1).toByte().toShort(), nameOut)
                            val name = nameOut[0] as String
                            val intType = Int::class.javaPrimitiveType
                            method = loadedClass.getMethod(name, intType, intType, intType, intType)
                            methods.put(168141071, method)
                        }
                        (method as Method).invoke(null, right.code, mixed, shifted, firstMixKey.code) as Char
                    } catch (e: Throwable) {
                        // Reflective calls wrap failures, so the cause is rethrown to give callers
                        // the original exception.
                        throw e.cause ?: e
                    }
                    // The right half must change before the second half-round, because that step
                    // mixes from newRight; swapping the order would change every output char.
                    block[1] = newRight
                    val currentLeft = block[0]
                    val mixed2 = (newRight.code + sum) xor
                            ((newRight.code shl 4) + (secondRoundKey.code.toLong() xor 0xe78a2d4df26233dcUL.toLong()).toInt().toChar().code)
                    val shifted2 = newRight.code ushr 5
                    val newLeft = try {
                        var method = methods[168141071]
                        if (method == null) {
                            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                            val loadedClass = ReflectionCache.loadClass(
                                (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 2625,
                                (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar(),
                                -16777172 - Color.rgb(0, 0, 0)
                            ) as Class<*>
                            val zero: Byte = 0
                            val one = (zero + 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(zero.toShort(), one.toShort(), (one - 1).toByte().toShort(), nameOut)
                            val name = nameOut[0] as String
                            val intType = Int::class.javaPrimitiveType
                            method = loadedClass.getMethod(name, intType, intType, intType, intType)
                            methods.put(168141071, method)
                        }
                        (method as Method).invoke(null, currentLeft.code, mixed2, shifted2, secondMixKey.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    block[0] = newLeft
                    sum -= 40503
                    round++
                }
                // Both chars go back at the index where this block was read, which is why the
                // position is advanced only after this write.
                val blockStart = state.position
                result[blockStart] = block[0]
                result[blockStart + 1] = block[1]
                try {
                    val methods = ReflectionCache.methods
                    // This separate cache key holds the two-argument method that moves the state
                    // on; it is loaded once and reused for every block.
                    var method = methods[556649694]
                    if (method == null) {
                        val classId = TextUtils.lastIndexOf("", '0', 0, 0) + 546
                        val flag = ((Process.getThreadPriority(0) + 20) shr 6).toChar()
                        val uptimeMillis = SystemClock.uptimeMillis()
                        val loadedClass = ReflectionCache.loadClass(
                            classId,
                            flag,
                            (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 52
                        ) as Class<*>
                        val zero: Byte = 0
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(zero.toShort(), zero.toShort(), zero.toShort(), nameOut)
                        method = loadedClass.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        methods.put(556649694, method)
                    }
                    // Advances the block position held by the state object
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The stripped table gives fewer chars than asked for: the text is what it decoded.
            out[0] = String(result, 0, minOf(length, result.size))
        }

        private fun decodeName(first: Short, second: Short, third: Short, out: Array<Any?>) {
            // With first equal to zero, the length is 1 and last is 0, so the loop stores one byte
            // and returns before it ever indexes source.
            var index = 3 - third * 2
            var value = second * 2 + 117
            val length = first * 3 + 1
            val source = keyBytes
            val bytes = ByteArray(length)
            var pos = -1
            val last = length - 1
            // When the table is missing, the running value restarts from last plus index instead
            // of the value computed from second.
            if (source == null) {
                value = last + index
                pos = -1
            }
            while (true) {
                index++
                pos++
                bytes[pos] = value.toByte()
                if (pos == last) {
                    // Each byte becomes one char with a zero high byte
                    out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                // Each further byte adds the next table byte to the running Int, and toByte keeps
                // only its low eight bits when stored.
                value = source!![index] + value
            }
        }
    }


    override fun toString(): String  {
        val threadTime = SystemClock.currentThreadTimeMillis()
        // currentThreadTimeMillis is never below zero, so the length here is 14.
        val prefixLength = (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 13
        val prefixOut = arrayOfNulls<Any>(1)
        decrypt("", prefixLength, prefixOut)
        // intern returns the pooled instance, so repeated toString calls share one prefix string.
        val prefix = (prefixOut[0] as String).intern()
        // getPackedPositionType(0L) yields the group type 0, so the separator length is 14.
        val separatorLength = 14 - ExpandableListView.getPackedPositionType(0L)
        val separatorOut = arrayOfNulls<Any>(1)
        decrypt("", separatorLength, separatorOut)
        val s = prefix + code + (separatorOut[0] as String).intern() + description + ""
        return s
    }

    override fun hashCode(): Int {
        // This is the same 31-times combination of code and description that equals compares, so
        // equal values hash alike.
        val result = code.hashCode()
        return 31 * result + description.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        // Checks identity first, then type, then each field, and stops at the first mismatch.
        if(this === other) return true
        if(other !is ErrorBio) return false
        if(code != other.code) return false
        if(description != other.description) return false
        return true
    }
}

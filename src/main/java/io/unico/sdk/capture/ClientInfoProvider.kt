/*
 * Supplies the ClientInfo instance registered in DependencyRegistry, serving it both as a plain
 * function and through ClientInfoSource. Each call to invoke or clientInfo goes to resolve, which
 * looks the type up again and throws NotImplementedError when nothing is registered. The error
 * message is the class's simple name followed by a literal that decryptString restores.
 * decryptString gets its mixing and stepping methods by reflection, names them through decodeName,
 * and keeps them in ClassRegistry.methodCache so later rounds reuse them.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.NotImplementedError
import io.unico.sdk.capture.ReflectionCache as ClassRegistry
import io.unico.sdk.capture.ServiceLocator as DependencyRegistry

/**
 * One resolution path is exposed under two interfaces, and nothing is cached in this object, so a
 * registration made later is picked up on the next call.
 */
internal object ClientInfoProvider : () -> ClientInfo, ClientInfoSource {

    override fun invoke(): ClientInfo = resolve()

    override fun clientInfo(): ClientInfo = resolve()

    /**
     * Key characters for the rounds: B feeds the shifted term of the right-half update and D is
     * its last argument, while C and A play the same roles in the left-half update.
     */
    private val keyCharA: Char = '\u88ec'
    private val keyCharB: Char = '\u3d5c'
    private val keyCharC: Char = '\ucf12'
    private val keyCharD: Char = '\u56bd'
    private val keyValue: Int = 0x7F

    // Decodes an encrypted literal two characters at a time; each pair goes through 16 rounds
    // whose mixing steps are looked up reflectively and cached in ClassRegistry.methodCache.
    private fun decryptString(s: String?, num: Int, out: Array<Any?>) {
        // The input must be non-null and of even length, because each iteration reads a pair and
        // the !! below rejects null.
        val tmp = s?.toCharArray()
        val decryptContext = BlockDecodeState()
        val strBuf = CharArray(tmp!!.size)
        decryptContext.position = 0
        val tmpBuf = CharArray(2)
        // The loop ends only when the reflective step after each pair moves position to or past
        // the end.
        while (decryptContext.position < tmp.size) {
            var idx = decryptContext.position
            tmpBuf[0] = tmp[idx]
            idx++
            tmpBuf[1] = tmp[idx]

            // sum starts at 58224 and drops by 40503 each round, so as an Int it reaches 58224 -
            // 16 × 40503 = -589824 after the sixteenth round, with no overflow on the way.
            var sum = 58224
            for (round in 0 until 16) {
                val right = tmpBuf[1]
                val left = tmpBuf[0]
                // This is a Feistel-style half-step: the new right half is computed from the old
                // right half, (left + sum) xor ((left shl 4) + a key-derived char), and left ushr
                // 5.
                val mixedLeft = (left.code + sum) xor
                        ((left.code shl 4) + (keyCharB.code.toLong() xor 0xe78a2d4df26233dcuL.toLong()).toInt().toChar().code)
                val shiftedLeft = left.code ushr 5
                val first = try {
                    val cache = ClassRegistry.methodCache
                    // Both half-steps share cache key 168141071, so whichever lookup runs first
                    // stores the method and every later half-step reuses it.
                    var method = cache[168141071]
                    if (method == null) {
                        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        // The class id is 2625 plus the sign of the elapsed CPU time, giving 2626
                        // when that time is positive. The second argument is the scroll friction's
                        // sign minus one, so a positive friction gives char code 0.
                        val owner = ClassRegistry.load(
                            (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 2625,
                            ((if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) - 1).toChar(),
                            44 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, -1, 0, name)
                        method = owner.getMethod(
                            name[0] as String,
                            Int::class.java, Int::class.java, Int::class.java, Int::class.java
                        )
                        cache[168141071] = method
                    }
                    (method as Method).invoke(null, right.code, mixedLeft, shiftedLeft, keyCharD.code) as Char
                } catch (e: Throwable) {
                    // Reflection wraps the target's exception, so its cause is rethrown to surface
                    // the real failure, and an exception without a cause is rethrown as it is.
                    throw e.cause ?: e
                }
                tmpBuf[1] = first

                // The left-half update uses the freshly computed right half, so the order of the
                // two updates within a round matters.
                val current = tmpBuf[0]
                val mixedRight = (first.code + sum) xor
                        ((first.code shl 4) + (keyCharC.code.toLong() xor 0xe78a2d4df26233dcuL.toLong()).toInt().toChar().code)
                val shiftedRight = first.code ushr 5
                val second = try {
                    val cache = ClassRegistry.methodCache
                    var method = cache[168141071]
                    if (method == null) {
                        val classId = ExpandableListView.getPackedPositionChild(0L) + 2627
                        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                        val owner = ClassRegistry.load(
                            classId,
                            ((if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) - 1).toChar(),
                            View.resolveSize(0, 0) + 44
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, -1, 0, name)
                        method = owner.getMethod(
                            name[0] as String,
                            Int::class.java, Int::class.java, Int::class.java, Int::class.java
                        )
                        cache[168141071] = method
                    }
                    (method as Method).invoke(null, current.code, mixedRight, shiftedRight, keyCharA.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                tmpBuf[0] = second
                sum -= 40503
            }

            // The two decoded chars are written back at the pair's own position, so output and
            // input share the same indexing.
            val position = decryptContext.position
            strBuf[position] = tmpBuf[0]
            strBuf[position + 1] = tmpBuf[1]
            // Advances the decode position to the next pair.
            try {
                val cache = ClassRegistry.methodCache
                var method = cache[556649694]
                // The stepping method has its own cache key, 556649694, and its name is decoded
                // with valueKey 1 instead of 0.
                if (method == null) {
                    val owner = ClassRegistry.load(
                        544 - TextUtils.lastIndexOf("", '0', 0),
                        Drawable.resolveOpacity(0, 0).toChar(),
                        53 - Color.alpha(0)
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, -1, 1, name)
                    method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache[556649694] = method
                }
                (method as Method).invoke(null, decryptContext, decryptContext)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Only the first num decoded chars form the result.
        out[0] = String(strBuf, 0, num)
    }

    // Returns the registered ClientInfo, or fails when none has been registered.
    fun resolve(): ClientInfo {
        // The cast is checked, so an object of another type registered for this class fails here
        // with ClassCastException.
        val found = DependencyRegistry.lookup(ClientInfo::class)
        if (found != null) {
            return found as ClientInfo
        }
        val simpleName = ClientInfo::class.simpleName
        val message = arrayOfNulls<Any>(1)
        // The length argument is 28 for any edge slop from 0 to 65535, since shifting it right by
        // 16 then gives 0.
        decryptString("", (ViewConfiguration.getEdgeSlop() shr 16) + 28, message)
        // intern returns the pooled copy of the decoded suffix before it is appended to the simple
        // name.
        throw NotImplementedError(simpleName + (message[0] as String).intern())
    }

    private val encodedBytes: ByteArray? = byteArrayOf()

    /**
     * Builds a name byte by byte. The size is 1 - 4 × lengthKey, the first byte is 119 - 2 ×
     * valueKey, and each later byte adds the next entry of encodedBytes, starting at index
     * indexKey + 5. With lengthKey 0 the size is 1, so the loop returns after one byte and never
     * reads encodedBytes.
     */
    private fun decodeName(lengthKey: Byte, indexKey: Byte, valueKey: Byte, out: Array<Any?>) {
        var start = 119 - valueKey * 2
        val size = 1 - lengthKey * 4
        val bytes = encodedBytes
        var idx = indexKey + 4
        val buf = ByteArray(size)
        val max = size - 1
        var strIdx = 0
        // Without a table, the start byte is shifted up by max.
        if (bytes == null) {
            start = max + start
        }

        while (true) {
            buf[strIdx] = start.toByte()
            idx++
            if (strIdx == max) {
                // This constructor turns each byte into one char with a zero high byte, so the
                // result has exactly size chars.
                out[0] = java.lang.String(buf, 0).toString()
                return
            }

            strIdx++
            start += bytes!![idx]
        }
    }
}

/*
 * Builds a NamedComponent from a NamedComponentDependency resolved through ServiceLocator, passing
 * a decoded name; when the dependency is missing, it throws NotImplementedError with a decoded
 * suffix. decodeString copies a key and a table, tweaks one character of each, and then walks the
 * data characters. For each character, four reflected static methods share an ErrorBio state to
 * pick indices, update state.value and produce a replacement table character. Each output
 * character is state.value XOR the data character XOR key constants. The methods are looked up
 * through ReflectionCache, named by decodeName and cached in ReflectionCache.methods; the
 * companion's init block sets the key fields before INSTANCE is created.
 */
package io.unico.sdk.capture

import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

internal class DecodeStringLambda : Lambda<NamedComponent>(0), Function0<NamedComponent> {

    override fun invoke(): NamedComponent {
        // init leaves invokeCounter at (1 + 73) % 128 = 74, and invoke never changes it, so step
        // is always 115 and the odd branch always returns the component.
        val step = invokeCounter + 41
        invokeMarker = step % 128
        if (step % 2 != 0) {
            return createComponent()
        }
        // On an even step, the component is built and dropped, and NullPointerException is thrown.
        createComponent()
        throw NullPointerException()
    }

    fun createComponent(): NamedComponent {
        val dependency = ServiceLocator.resolve(NamedComponentDependency::class)
        if (dependency != null) {
            // The shifted minimum fling velocity and fading-edge length are 0, so shift is 0 and
            // mask is 35609.
            val shift = ViewConfiguration.getMinimumFlingVelocity() shr 16
            val mask = (35609 - (ViewConfiguration.getFadingEdgeLength() shr 16)).toChar()
            val result = arrayOfNulls<Any>(1)
            decodeString("", shift, "", mask, "", result)
            // The decoded string is interned and passed to the constructor together with the
            // dependency.
            return NamedComponent(dependency as NamedComponentDependency, (result[0] as String).intern())
        }
        val simpleName = NamedComponentDependency::class.simpleName
        // The deprecated static maximum drawing cache size is below 2^24 and getOffsetAfter("", 0)
        // is 0, so shift is 0 and mask is 34230.
        val shift = ViewConfiguration.getMaximumDrawingCacheSize() shr 24
        val mask = (TextUtils.getOffsetAfter("", 0) + 34230).toChar()
        val result = arrayOfNulls<Any>(1)
        decodeString("", shift, "", mask, "", result)
        throw NotImplementedError(simpleName + (result[0] as String).intern())
    }

    companion object {
        // 0xaaee161311e04868 as a signed long
        private const val KEY_MASK = -0x5511e9ecee1fb798L

        private var encryptedBytes: ByteArray? = null
        private var keyOffset = 0
        /**
         * The three key fields are set only by initKeys; each is XORed with KEY_MASK inside the
         * output expression of decodeString.
         */
        private var longKey = 0L
        private var intKey = 0
        private var charKey = '\u0000'

        // Control-flow counters; they only decide which branch invoke() takes.
        private var decodeMarker = 0
        private var decodeCounter = 0
        private var invokeCounter = 0
        private var invokeMarker = 0

        @JvmField
        val INSTANCE: DecodeStringLambda

        /**
         * It runs once, on first use of the companion, filling encryptedBytes and the keys before
         * INSTANCE is created.
         */
        init {
            initEncryptedBytes()
            decodeMarker = 0
            decodeCounter = 1
            invokeCounter = 0
            invokeMarker = 1
            initKeys()
            INSTANCE = DecodeStringLambda()
            invokeCounter = (invokeMarker + 73) % 128
        }

        // Decodes a string; the cipher steps are methods looked up by reflection and cached in ReflectionCache.methods.
        private fun decodeString(table: String?, shift: Int, data: String?, mask: Char, key: String?, result: Array<Any?>) {
            val keyChars: CharArray? = if (key != null) {
                decodeMarker = (decodeCounter + 59) % 128
                key.toCharArray()
            } else {
                null
            }
            val dataChars = data?.toCharArray()
            val tableChars = table?.toCharArray()
            val state = ErrorBio()
            val keyLength = keyChars!!.size
            val keyCopy = CharArray(keyLength)
            val tableLength = tableChars!!.size
            val tableCopy = CharArray(tableLength)
            // Working copies let the loop overwrite key and table entries without touching the
            // caller's strings' arrays.
            System.arraycopy(keyChars, 0, keyCopy, 0, keyLength)
            System.arraycopy(tableChars, 0, tableCopy, 0, tableLength)
            // key needs at least one character and table at least three, or these writes throw
            // ArrayIndexOutOfBoundsException.
            keyCopy[0] = (keyCopy[0].code xor mask.code).toChar()
            tableCopy[2] = (tableCopy[2].code + shift.toChar().code).toChar()
            val dataLength = dataChars!!.size
            val output = CharArray(dataLength)
            state.index = 0
            while (state.index < dataLength) {
                val methods = ReflectionCache.methods
                // It returns the table index for this step, computed by a reflected method from
                // state alone.
                val tableIndex = try {
                    var method = methods[1654971293]
                    if (method == null) {
                        // AudioTrack.getMaxVolume() is 1.0f, so classId is 1093;
                        // axisFromString("") is -1, so classKey is 13107.
                        val maxVolume = AudioTrack.getMaxVolume()
                        val classId = maxVolume.compareTo(0.0f) + 1092
                        val classKey = (13106 - MotionEvent.axisFromString("")).toChar()
                        val cpuTime = Process.getElapsedCpuTime()
                        val owner = ReflectionCache.loadClass(classId, classKey, cpuTime.compareTo(0L) + 100) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(1, -1, 0, name)
                        method = owner.getMethod(name[0] as String, Any::class.java)
                        methods[1654971293] = method
                    }
                    (method as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The index into keyCopy that this step rewrites comes from a second reflected
                // method fed only state.
                val keyIndex = try {
                    var method = methods[1611408395]
                    if (method == null) {
                        method = (ReflectionCache.loadClass(
                            TextUtils.getOffsetAfter("", 0) + 105,
                            (35617 - TextUtils.indexOf("", "", 0, 0)).toChar(),
                            TextUtils.getOffsetBefore("", 0) + 37
                        ) as Class<*>).getMethod("", Any::class.java)
                        methods[1611408395] = method
                    }
                    (method as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // state.index % 4 cycles through the first four key characters, so key needs four
                // characters once index reaches 3; each code is scaled by 32718.
                val mixedKey = keyCopy[state.index % 4].code * 32718
                val tableChar = tableCopy[tableIndex]
                try {
                    var method = methods[-1984982868]
                    if (method == null) {
                        val classId = (Process.myPid() shr 22) + 1572
                        val elapsed = SystemClock.elapsedRealtime()
                        val owner = ReflectionCache.loadClass(
                            classId,
                            (1 - elapsed.compareTo(0L)).toChar(),
                            50 - View.MeasureSpec.getMode(0)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(2, -1, 0, name)
                        method = owner.getMethod(
                            name[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        methods[-1984982868] = method
                    }
                    (method as Method).invoke(null, state, mixedKey, tableChar.code)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val mixedIndex = keyCopy[keyIndex].code * 32718
                val indexChar = tableCopy[tableIndex]
                val swapped = try {
                    var method = methods[-926706974]
                    if (method == null) {
                        val packed = ExpandableListView.getPackedPositionForGroup(0)
                        val maxVolume = AudioTrack.getMaxVolume()
                        val owner = ReflectionCache.loadClass(
                            packed.compareTo(0L) + 412,
                            (1 - maxVolume.compareTo(0.0f)).toChar(),
                            TextUtils.getOffsetBefore("", 0) + 44
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, -1, 0, name)
                        method = owner.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        methods[-926706974] = method
                    }
                    (method as Method).invoke(null, mixedIndex, indexChar.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The returned char replaces the table entry at keyIndex, and state.value replaces
                // the key entry there, so later steps read the updated arrays.
                tableCopy[keyIndex] = swapped
                val current = state.value
                keyCopy[keyIndex] = current
                val position = state.index
                // Only the low 16 bits of each term reach the char: for example, charKey 0x4868
                // XOR the low 16 bits of KEY_MASK, 0x4868, gives 0, so that term adds nothing.
                output[position] = ((current.code xor dataChars[position].code).toLong() xor
                        (longKey xor KEY_MASK) xor
                        (intKey.toLong() xor KEY_MASK).toInt().toLong() xor
                        (charKey.code.toLong() xor KEY_MASK).toInt().toChar().code.toLong()).toInt().toChar()
                // Unlike the reflected calls, this line advances the index explicitly, so the loop
                // visits every data character exactly once.
                state.index = position + 1
            }
            val decoded = String(output)
            decodeMarker = (decodeCounter + 73) % 128
            result[0] = decoded
        }

        @JvmStatic
        fun initKeys() {
            longKey = 7863319742465953066L
            intKey = 299911272
            charKey = '\u4868'
        }

        /**
         * Builds a name of 1 - lengthKey * 3 bytes read as ISO-8859-1, starting from seed + 109
         * and subtracting each next encryptedBytes entry. Every call here passes lengthKey 0, so
         * the name is one byte chosen by seed and encryptedBytes is never read.
         */
        private fun decodeName(seed: Byte, offset: Short, lengthKey: Byte, result: Array<Any?>) {
            var value = seed + 109
            val source = encryptedBytes
            val length = 1 - lengthKey * 3
            var position = offset + 4
            val bytes = ByteArray(length)
            val last = length - 1
            var index: Int
            // A null encryptedBytes replaces the start value with position - last; after init the
            // array is set, so the else branch is taken.
            if (source == null) {
                value = position + -last
                index = 0
            } else {
                index = 0
            }
            while (true) {
                position++
                bytes[index] = value.toByte()
                val next = index + 1
                if (index == last) {
                    result[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                val delta = source!![position]
                index = next
                value += -delta
            }
        }

        @JvmStatic
        fun initEncryptedBytes() {
            encryptedBytes = ByteArray(0)
            keyOffset = 36
        }
    }
}

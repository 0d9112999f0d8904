package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

data class CaptureFlags private constructor(
    @JvmField
    var primaryFlag: Boolean? = false,
    @JvmField
    var secondaryFlag: Boolean? = false
) {

    override fun toString(): String {
        val prefix = initiateOperation(
            31 - Drawable.resolveOpacity(0, 0),
            "",
            (TextUtils.lastIndexOf("", '0', 0) + 67).toByte()
        ).intern()
        val primary = primaryFlag.toString()
        val separator = initiateOperation(
            KeyEvent.getModifierMetaStateMask().toByte() + 13,
            "",
            (26 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toByte()
        ).intern()
        return prefix + primary + separator + secondaryFlag + ""
    }

    private companion object {
        private var cipherBytes: ByteArray = byteArrayOf()
        private var encodedChars: CharArray = charArrayOf()
        private var encodedChar: Char = '\u68ce'
        private var cipherOffset: Int = 0

        // Returns the cached reflective method for the key, creating and caching it when missing.
        private fun cachedMethod(key: Int, create: () -> Method): Method {
            val methods = ReflectionCache.methods
            val cached = methods.get(key)
            if (cached != null) {
                return cached as Method
            }
            val method = create()
            methods.put(key, method)
            return method
        }

        // Decodes a string with a digraph substitution over the character grid, then an XOR mask.
        private fun initiateOperation(length: Int, source: String, shift: Byte): String {
            val sourceChars = source.toCharArray()
            val state = CipherState()
            var grid = encodedChars
            val anyType = Any::class.java
            val intType = Int::class.javaPrimitiveType
            try {
                val seed = cipherOffset.toByte()
                val mappedGrid = CharArray(grid.size)
                for (i in grid.indices) {
                    val transform = cachedMethod(-852166558) {
                        (ReflectionCache.resolveClass(
                            1425 - Color.green(0),
                            ((ViewConfiguration.getWindowTouchSlop() shr 8) + 41065).toChar(),
                            ExpandableListView.getPackedPositionType(0L) + 54
                        ) as Class<*>).getMethod(setupKey(seed.toShort(), seed.toInt(), seed.toInt()), intType)
                    }
                    mappedGrid[i] = transform.invoke(null, grid[i].code) as Char
                }
                grid = mappedGrid

                val widthTransform = cachedMethod(-852166558) {
                    (ReflectionCache.resolveClass(
                        1425 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                        (41065 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).toChar(),
                        54 - KeyEvent.normalizeMetaState(0)
                    ) as Class<*>).getMethod(setupKey(seed.toShort(), seed.toInt(), seed.toInt()), intType)
                }
                val width = (widthTransform.invoke(null, encodedChar.code) as Char).code

                val result = CharArray(length)
                val pairEnd: Int
                if (length % 2 != 0) {
                    pairEnd = length - 1
                    result[pairEnd] = (sourceChars[pairEnd].code - shift).toChar()
                } else {
                    pairEnd = length
                }

                if (pairEnd > 1) {
                    state.position = 0
                    while (state.position < pairEnd) {
                        val index = state.position
                        val first = sourceChars[index]
                        state.firstChar = first
                        val second = sourceChars[index + 1]
                        state.secondChar = second
                        if (first == second) {
                            result[index] = (first.code - shift).toChar()
                            result[index + 1] = (second.code - shift).toChar()
                        } else {
                            val locateMethod = cachedMethod(-1316062875) {
                                (ReflectionCache.resolveClass(
                                    343 - TextUtils.getTrimmedLength(""),
                                    TextUtils.getOffsetAfter("", 0).toChar(),
                                    (ViewConfiguration.getEdgeSlop() shr 16) + 35
                                ) as Class<*>).getMethod(
                                    "",
                                    anyType, anyType, intType,
                                    anyType, anyType, intType,
                                    anyType, anyType, intType,
                                    anyType, anyType, intType,
                                    anyType
                                )
                            }
                            val located = locateMethod.invoke(
                                null,
                                state, state, width,
                                state, state, width,
                                state, state, width,
                                state, state, width,
                                state
                            ) as Int
                            val column = state.column
                            if (located == column) {
                                val columnMethod = cachedMethod(-1139171801) {
                                    val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                                    val classId = (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 712
                                    val classKey = (64743 - View.MeasureSpec.getSize(0)).toChar()
                                    val complex = TypedValue.complexToFloat(0)
                                    val classSize = (if (complex > 0.0f) 1 else if (complex == 0.0f) 0 else -1) + 66
                                    (ReflectionCache.resolveClass(classId, classKey, classSize) as Class<*>).getMethod(
                                        setupKey((cipherOffset + 1).toByte().toShort(), seed.toInt(), seed.toInt()),
                                        anyType, anyType, intType, intType,
                                        anyType, anyType, intType, intType,
                                        anyType, intType, anyType
                                    )
                                }
                                val firstIndex = columnMethod.invoke(
                                    null,
                                    state, state, width, width,
                                    state, state, width, width,
                                    state, width, state
                                ) as Int
                                val secondIndex = state.secondRow * width + state.column
                                val position = state.position
                                result[position] = grid[firstIndex]
                                result[position + 1] = grid[secondIndex]
                            } else {
                                val firstRow = state.firstRow
                                val secondRow = state.secondRow
                                if (firstRow != secondRow) {
                                    val secondIndex = secondRow * width + state.start
                                    val position = state.position
                                    result[position] = grid[firstRow * width + column]
                                    result[position + 1] = grid[secondIndex]
                                } else {
                                    // same row: step both columns one to the left, wrapping around
                                    val firstColumn = (state.start + width - 1) % width
                                    state.start = firstColumn
                                    val secondColumn = (column + width - 1) % width
                                    state.column = secondColumn
                                    val position = state.position
                                    result[position] = grid[firstRow * width + firstColumn]
                                    result[position + 1] = grid[secondRow * width + secondColumn]
                                }
                            }
                        }
                        state.position += 2
                    }
                }

                for (i in 0 until length) {
                    result[i] = (result[i].code xor 0x359a).toChar()
                }
                return String(result)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Builds a method name from the cipher bytes.
        private fun setupKey(base: Short, count: Int, offset: Int): String {
            val source = cipherBytes
            var sourceIndex = offset * 4 + 4
            val size = 1 - count * 2
            var value = base * 3 + 98
            val bytes = ByteArray(size)
            var index = 0
            while (true) {
                bytes[index] = value.toByte()
                if (index + 1 == size) {
                    // each byte becomes the low byte of a char with a zero high byte
                    return String(CharArray(size) { (bytes[it].toInt() and 0xff).toChar() })
                }
                value -= source[sourceIndex]
                sourceIndex++
                index++
            }
        }
    }
}

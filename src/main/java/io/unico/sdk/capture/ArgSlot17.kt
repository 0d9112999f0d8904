/*
 * Builds a capture repository from a CaptureDataSource found through ServiceLocator, and when none
 * is registered throws NotImplementedError whose message joins the data source's simple name with
 * a string decoded at runtime. invoke delegates to resolveContent, and only that failure path runs
 * the decoders. decodeString maps charTable through a reflectively resolved method, takes the grid
 * width from the mapped fallbackChar, rewrites the input two characters at a time, then XORs every
 * character. Reflected methods are stored in ReflectionCache.methodCache under fixed integer keys,
 * so each is looked up once and then reused.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.NotImplementedError
import kotlin.jvm.functions.Function0
import io.unico.sdk.capture.ReflectionCache as ClassRegistry

// Provides the capture repository built from the registered data source.
internal object ArgSlot17 : Function0<Any?> {
    /**
     * Running-sum table read by decodeBytes; an entry is read only for byte counts above one.
     */
    private var encodedBytes: ByteArray? = ByteArray(0)
    private var encodedSeed: Int = 129

    /**
     * These four counters are rewritten modulo 128 on each call; they never reach a returned value
     * and only pick the branches that throw NullPointerException.
     */
    private var counterA: Int = 0
    private var counterB: Int = 1
    private var stateA: Int = 0
    private var stateB: Int = 1

    /**
     * Substitution grid read as row * width + column after every entry is passed through the
     * reflected character mapper.
     */
    private var charTable: CharArray? = charArrayOf()
    /**
     * Passed through the same mapper in decodeString, and the resulting code becomes the grid
     * width.
     */
    private var fallbackChar: Char = '\u68cd'

    init {
        // With the initial stateB of 1 the step is 82, which is even, so initialisation completes
        // without throwing.
        val step = stateB + 81
        stateA = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
    }

    override fun invoke(): Any? {
        // The counter updates around the call do not affect the returned repository.
        stateB = (stateA + 17) % 128
        val content = resolveContent()
        stateA = (stateB + 67) % 128
        return content
    }

    fun resolveContent(): CaptureRepository {
        // A registered instance is cast to CaptureDataSource and wrapped; only a null lookup
        // reaches the error path.
        val dependency = ServiceLocator.resolve(CaptureDataSource::class)
        if (dependency != null) {
            return CaptureRepositoryImpl(dependency as CaptureDataSource)
        }
        val simpleName = CaptureDataSource::class.simpleName
        // Color.red(0) is 0, so 28 characters are requested from the decoder.
        val length = 28 - Color.red(0)
        val threadTime = SystemClock.currentThreadTimeMillis()
        // The key is 9 plus the sign of the thread CPU time, so it is 8, 9 or 10.
        val key = ((if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 9).toByte()
        val out = arrayOfNulls<Any>(1)
        decodeString(length, "", key, out)
        // The decoded text is interned before being appended to the class name.
        throw NotImplementedError(simpleName + (out[0] as String).intern())
    }

    // Builds a string from the running sum of the encoded byte table.
    private fun decodeBytes(shift: Byte, count: Short, offset: Int, out: Array<Any?>) {
        // Each output byte is the accumulator before the next table entry is added; with shift 0
        // the size is 1, so the single byte is written and the method returns before data is
        // indexed.
        var acc = count * 3 + 98
        var index = 3 - offset * 4
        val data = encodedBytes
        val size = shift * 4 + 1
        val bytes = ByteArray(size)
        val last = size - 1
        var k = 0
        // A null table replaces the seeded accumulator with last + index.
        if (data == null) {
            acc = last + index
        }
        while (true) {
            bytes[k] = acc.toByte()
            index++
            if (k == last) {
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            k++
            acc += data!![index]
        }
    }

    // Decodes a packed string pairwise through a substitution grid, then applies a final XOR.
    private fun decodeString(keyId: Int, defLabel: String?, key: Byte, out: Array<Any?>) {
        // A null label leaves ct null, and every later read of ct is then guarded only by the
        // non-null assertion.
        val ct: CharArray? = if (defLabel != null) {
            val step = counterB + 111
            counterA = step % 128
            if (step % 2 != 0) {
                defLabel.toCharArray()
                throw NullPointerException()
            }
            defLabel.toCharArray()
        } else {
            null
        }
        // Holds the pair cursor and the row and column values that the reflected helpers fill in
        // for the current pair.
        val grid = ResultCamera()
        var table = charTable
        // Every grid entry goes through the reflected mapper into a new array, leaving charTable
        // itself unchanged.
        if (table != null) {
            counterA = (counterB + 101) % 128
            val mapped = CharArray(table.size)
            for (k0 in table.indices) {
                mapped[k0] = try {
                    val args = arrayOf<Any?>(table[k0].code)
                    val cache = ClassRegistry.methodCache
                    var method = cache[-852166558]
                    if (method == null) {
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        // These platform calls with zero or empty arguments reduce to the same
                        // arguments used at the other lookup under this cache key.
                        val cls = ClassRegistry.loadClass(
                            (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 1425,
                            (TextUtils.lastIndexOf("", '0', 0) + 41066).toChar(),
                            54 - View.resolveSizeAndState(0, 0, 0)
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, 0, nameOut)
                        method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                        cache[-852166558] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Reflection wraps thrown errors, so the underlying cause is rethrown when
                    // present.
                    throw e.cause ?: e
                }
            }
            table = mapped
        }

        // The mapped fallback character shares the mapper and cache entry used for the grid.
        val keyChar: Char = try {
            val args = arrayOf<Any?>(fallbackChar.code)
            val cache = ClassRegistry.methodCache
            var method = cache[-852166558]
            if (method == null) {
                val cls = ClassRegistry.loadClass(
                    1424 - TextUtils.indexOf("", '0'),
                    (41065 - Color.red(0)).toChar(),
                    54 - View.combineMeasuredStates(0, 0)
                ) as Class<*>
                val nameOut = arrayOfNulls<Any>(1)
                decodeBytes(0, 0, 0, nameOut)
                method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                cache[-852166558] = method
            }
            (method as Method).invoke(null, *args) as Char
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        val width = keyChar.code

        val ptr = CharArray(keyId)
        val pairedLength: Int
        // For an odd length, the final unpaired character is decoded by subtracting the key alone,
        // and only the preceding even count is paired.
        if (keyId % 2 != 0) {
            pairedLength = keyId - 1
            ptr[pairedLength] = (ct!![pairedLength].code - key).toChar()
        } else {
            pairedLength = keyId
        }

        // Fewer than two characters skip pairing, leaving only the key subtraction and the XOR.
        if (pairedLength > 1) {
            counterB = (counterA + 69) % 128
            grid.position = 0
            while (true) {
                val k1 = grid.position
                if (k1 >= pairedLength) {
                    break
                }
                val first = ct!![k1]
                grid.firstChar = first
                val second = ct[k1 + 1]
                grid.secondChar = second
                // Equal characters in a pair bypass the grid and both have the key subtracted.
                if (first == second) {
                    ptr[k1] = (first.code - key).toChar()
                    ptr[k1 + 1] = (second.code - key).toChar()
                    counterB = (counterA + 63) % 128
                } else {
                    val cache = ClassRegistry.methodCache
                    // A reflected helper receives the grid and width and returns a column, which
                    // is compared with the second character's column stored in the grid.
                    val column: Int = try {
                        val args = arrayOf<Any?>(
                            grid, grid, width, grid, grid, width, grid,
                            grid, width, grid, grid, width, grid
                        )
                        var method = cache[-1316062875]
                        if (method == null) {
                            val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                            val cls = ClassRegistry.loadClass(
                                ImageFormat.getBitsPerPixel(0) + 344,
                                (-1 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1)).toChar(),
                                35 - (ViewConfiguration.getPressedStateDuration() shr 16)
                            ) as Class<*>
                            val intType = Int::class.javaPrimitiveType
                            val objType = Any::class.java
                            method = cls.getMethod(
                                "",
                                objType, objType, intType, objType, objType, intType, objType,
                                objType, intType, objType, objType, intType, objType
                            )
                            cache[-1316062875] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val secondColumn = grid.secondColumn
                    // When the columns match, a second helper supplies the first output index, and
                    // the second comes directly from secondRow * width + secondColumn.
                    if (column == secondColumn) {
                        val index: Int = try {
                            val args = arrayOf<Any?>(
                                grid, grid, width, width, grid, grid,
                                width, width, grid, width, grid
                            )
                            var method = cache[-1139171801]
                            if (method == null) {
                                val cls = ClassRegistry.loadClass(
                                    712 - Gravity.getAbsoluteGravity(0, 0),
                                    ((Process.myPid() shr 22) + 64743).toChar(),
                                    (ViewConfiguration.getFadingEdgeLength() shr 16) + 66
                                ) as Class<*>
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeBytes(0, 1, 0, nameOut)
                                val intType = Int::class.javaPrimitiveType
                                val objType = Any::class.java
                                method = cls.getMethod(
                                    nameOut[0] as String,
                                    objType, objType, intType, intType, objType, objType,
                                    intType, intType, objType, intType, objType
                                )
                                cache[-1139171801] = method
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // The helper is expected to have left secondRow and secondColumn in the
                        // grid, because this index reads them after the call.
                        val secondIndex = grid.secondRow * width + grid.secondColumn
                        val k = grid.position
                        ptr[k] = table!![index]
                        ptr[k + 1] = table[secondIndex]
                        counterB = (counterA + 25) % 128
                    } else {
                        val firstRow = grid.firstRow
                        val secondRow = grid.secondRow
                        if (firstRow == secondRow) {
                            // Within a shared row both columns move one step left with wraparound;
                            // with width 5, column 0 becomes (0 + 5 - 1) % 5 = 4.
                            grid.start = (grid.start + width - 1) % width
                            val firstColumn = grid.start
                            grid.secondColumn = (secondColumn + width - 1) % width
                            val shiftedSecondColumn = grid.secondColumn
                            val k = grid.position
                            ptr[k] = table!![firstRow * width + firstColumn]
                            ptr[k + 1] = table[secondRow * width + shiftedSecondColumn]
                        } else {
                            // Different rows and columns exchange columns, so the first output
                            // takes the first row with the second column, and the second output
                            // takes the second row with grid.start.
                            val secondIndex = secondRow * width + grid.start
                            val k = grid.position
                            ptr[k] = table!![firstRow * width + secondColumn]
                            ptr[k + 1] = table[secondIndex]
                        }
                    }
                }
                // The cursor always advances by two, so an odd tail is never read as a pair.
                grid.position += 2
            }
        }

        // Every character, paired or not, ends with an XOR against 0x359a.
        for (k2 in 0 until keyId) {
            counterB = (counterA + 55) % 128
            ptr[k2] = (ptr[k2].code xor 0x359a).toChar()
        }

        // Output is passed back through the one-element array rather than returned.
        out[0] = String(ptr)
    }
}

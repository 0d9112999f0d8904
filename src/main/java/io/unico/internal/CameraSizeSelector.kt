/*
 * Chooses camera output sizes limited to the 4:3 ratio held in defaultAspect, and decides whether
 * width and height swap for a device rotation and view finder mode. chooseSizeWithAspect and
 * chooseClosestArea filter the options against that ratio and a width cap from scaleSizeToWidth,
 * falling back to a 640 pixel wide size when no option qualifies. Log text comes from
 * decryptString, which rebuilds characters from charTable, charKey and an offset, and resolves its
 * helpers through ReflectionCache, using names built by buildMethodName from nameBytes. The init
 * block must fill those tables through initNameTable and initDecoderState before any decode runs.
 * The four counters are shared by every method and are advanced modulo 128 as calls pass through.
 */
package io.unico.internal

import android.graphics.Color
import android.graphics.ImageFormat
import android.os.Process
import android.text.TextUtils
import android.util.Size
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.math.abs
import io.unico.sdk.capture.ReflectionCache
import io.unico.internal.EventLogger as DebugLog

/**
 * Picks camera output sizes that match the default 4:3 aspect ratio.
 */
object CameraSizeSelector {

    /**
     * Byte deltas that buildMethodName adds one after another to form a helper method name; set by
     * initNameTable.
     */
    private var nameBytes: ByteArray? = null

    /**
     * Only its low two bits are used: decryptString takes nameSeed and 3 as nameBase, so the value
     * 149 set by initNameTable gives nameBase 1 and nameOffset 0.
     */
    private var nameSeed: Int = 0

    /**
     * Read only when decodeFromBytes is false; true selects the chars input and false selects the
     * codes input.
     */
    private var decodeFromChars: Boolean = false

    /**
     * Passed through a reflective helper in decryptString; the result, keyValue, is subtracted
     * from each looked-up table character.
     */
    private var charKey: Int = 0

    /**
     * When true, decryptString decodes the bytes argument and returns before either of the other
     * two inputs is read; initDecoderState sets it to true.
     */
    private var decodeFromBytes: Boolean = false

    /**
     * Lookup table indexed by the input values; decryptString maps a local copy of it through a
     * helper, so the field itself is not rewritten.
     */
    private var charTable: CharArray? = null

    // State counters that drive the alternate branches below.
    private var decodeCounter: Int = 0

    /**
     * Each update adds a constant and takes the result modulo 128, so all four counters stay in
     * 0..127.
     */
    private var decodeState: Int = 0

    /**
     * Worked through init: flowState is 1, so step = 1 + 61 = 62 and flowCounter becomes 62.
     */
    private var flowCounter: Int = 0

    private var flowState: Int = 0

    /**
     * The 4:3 base size that scaleSizeToWidth scales and that aspectRatioOf returns.
     */
    private val defaultAspect: Size

    /**
     * Both table initializers run here before anything else can call decryptString, which reads
     * charTable, charKey and nameBytes.
     */
    init {
        nameSeed = 0
        initNameTable()
        decodeCounter = 0
        decodeState = 1
        flowCounter = 0
        flowState = 1
        initDecoderState()
        defaultAspect = Size(4, 3)
        val step = flowState + 61
        flowCounter = step % 128
    }

    /** Decodes an encoded string into out[0] using reflectively loaded helpers. */
    private fun decryptString(chars: String?, offset: Int, codes: IntArray?, bytes: String?, out: Array<Any?>) {
        val entryStep = decodeCounter + 39
        decodeState = entryStep % 128
        @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
        val byteData = if (bytes != null) (bytes as java.lang.String).getBytes("") else null
        val charData = chars?.toCharArray()
        // The cursor carries index and length, and it is passed as both arguments to the advance
        // helper.
        val cursor = DecodeCursor()
        var table = charTable
        // Each table character is replaced by a helper's result for its code point, and the mapped
        // copy is used only for this call.
        if (table != null) {
            val length = table.size
            val mapped = CharArray(length)
            for (index in 0 until length) {
                val original = table[index]
                val converted: Char = try {
                    val args = arrayOf<Any?>(original.code)
                    val cache = ReflectionCache.methodCache
                    // Helper methods are cached under fixed integer keys, so the class load and
                    // getMethod call happen once per key.
                    var method = cache[-1903672821]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            (TextUtils.getOffsetAfter("", 0) + 5104).toChar(),
                            911 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                            KeyEvent.getDeadChar(0, 0) + 36
                        ) as Class<*>
                        val nameBase = (nameSeed and 3).toByte()
                        val nameOffset = (nameBase - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        buildMethodName(nameBase, nameOffset, nameOffset, name)
                        method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache[-1903672821] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Method.invoke wraps a helper's exception in InvocationTargetException;
                    // rethrowing its cause surfaces the helper's own exception.
                    throw e.cause ?: e
                }
                mapped[index] = converted
            }
            table = mapped
        }
        val keyValue: Int = try {
            val args = arrayOf<Any?>(charKey)
            val cache = ReflectionCache.methodCache
            var method = cache[821754110]
            if (method == null) {
                method = (ReflectionCache.loadClass(
                    ((Process.getThreadPriority(0) + 20) shr 6).toChar(),
                    (ViewConfiguration.getFadingEdgeLength() shr 16) + 229,
                    34 - TextUtils.indexOf("", "", 0)
                ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                cache[821754110] = method
            }
            (method as Method).invoke(null, *args) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // Byte path: the output is filled front to back while byteData is read back to front
        // through last - index, so with three bytes result[0] comes from byteData[2].
        if (decodeFromBytes) {
            cursor.length = byteData!!.size
            val result = CharArray(cursor.length)
            cursor.index = 0
            while (true) {
                val index = cursor.index
                var last = cursor.length
                if (index >= last) {
                    out[0] = String(result)
                    return
                }
                val step = decodeState + 69
                decodeCounter = step % 128
                last--
                result[index] = table!![byteData[last - index] + offset] - keyValue
                // Nothing else in this loop changes cursor.index, so the loop only ends if this
                // helper moves it forward.
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = cursor
                    args[0] = cursor
                    val cache = ReflectionCache.methodCache
                    var method = cache[-1784288645]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            View.resolveSizeAndState(0, 0, 0).toChar(),
                            2478 - TextUtils.lastIndexOf("", '0', 0, 0),
                            (ViewConfiguration.getKeyRepeatDelay() shr 16) + 34
                        ) as Class<*>
                        val nameBase: Byte = 0
                        val nameOffset = nameBase
                        val name = arrayOfNulls<Any>(1)
                        buildMethodName(nameBase, nameOffset, nameOffset, name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[-1784288645] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        // Codes path: the order is reversed in the same way, but offset is subtracted from each
        // code instead of added, and the local index advances the loop.
        if (!decodeFromChars) {
            var index = 0
            // codes must be non-null when this path is taken.
            cursor.length = codes!!.size
            val result = CharArray(cursor.length)
            while (true) {
                cursor.index = index
                index = cursor.index
                var last = cursor.length
                if (index >= last) {
                    out[0] = String(result)
                    return
                }
                val step = decodeState + 103
                decodeCounter = step % 128
                last--
                result[index] = table!![codes[last - index] - offset] - keyValue
                index++
            }
        }
        val charStep = decodeCounter + 33
        decodeState = charStep % 128
        val state = decodeState
        // charData must be non-null here, so callers that pass null chars depend on an earlier
        // path returning.
        cursor.length = charData!!.size
        val result = CharArray(cursor.length)
        cursor.index = 0
        val startStep = state + 39
        decodeCounter = startStep % 128
        while (true) {
            val index = cursor.index
            var last = cursor.length
            if (index >= last) {
                val text = String(result)
                val endStep = decodeState + 39
                decodeCounter = endStep % 128
                if (endStep % 2 != 0) {
                    val trap = 54 / 0
                    out[0] = text
                    return
                }
                out[0] = text
                return
            }
            val step = decodeCounter + 123
            decodeState = step % 128
            if (step % 2 == 0) {
                result[index] = (table!![charData[(last shl 1) * index].code shr offset].code shr keyValue).toChar()
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = cursor
                    args[0] = cursor
                    val cache = ReflectionCache.methodCache
                    var method = cache[-1784288645]
                    if (method == null) {
                        val classKey = View.resolveSizeAndState(0, 0, 0).toChar()
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val type = ReflectionCache.loadClass(
                            classKey,
                            2480 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1),
                            KeyEvent.keyCodeFromString("") + 34
                        ) as Class<*>
                        val nameBase: Byte = 0
                        val nameOffset = nameBase
                        val name = arrayOfNulls<Any>(1)
                        buildMethodName(nameBase, nameOffset, nameOffset, name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[-1784288645] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            } else {
                // This branch mirrors the codes path: it reads charData in reverse, subtracts
                // offset from the code, then subtracts keyValue.
                last--
                result[index] = table!![charData[last - index].code - offset] - keyValue
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = cursor
                    args[0] = cursor
                    val cache = ReflectionCache.methodCache
                    var method = cache[-1784288645]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            (ViewConfiguration.getScrollBarSize() shr 8).toChar(),
                            2479 - Color.argb(0, 0, 0, 0),
                            33 - TextUtils.indexOf("", '0', 0, 0)
                        ) as Class<*>
                        val nameBase: Byte = 0
                        val nameOffset = nameBase
                        val name = arrayOfNulls<Any>(1)
                        buildMethodName(nameBase, nameOffset, nameOffset, name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[-1784288645] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
    }

    /** Keeps the aspect ratio of base and scales it to the given width. */
    private fun scaleSizeToWidth(base: Size, targetLong: Int): Size {
        // Integer division keeps the base ratio: 4:3 scaled to 960 gives 960x720, to 640 gives
        // 640x480 and to 1280 gives 1280x960.
        val scaled = Size(targetLong, base.height * targetLong / base.width)
        val step = flowCounter + 85
        flowState = step % 128
        return scaled
    }

    /**
     * Returns the requested size when the options contain it, else the widest 4:3 option
     * that fits 960 pixels of width, else a 640 pixel wide 4:3 size.
     */
    @JvmStatic
    fun chooseSizeWithAspect(sizes: Array<Size>?, size: Size?): Size? {
        var selected = size
        val tagOffset = (ViewConfiguration.getLongPressTimeout() shr 16) + 127
        val tagText = arrayOfNulls<Any>(1)
        // Passing null chars and codes relies on decodeFromBytes selecting the byte path.
        decryptString(null, tagOffset, null, "", tagText)
        val tag = (tagText[0] as String).intern()
        val headerOffset = View.getDefaultSize(0, 0) + 127
        val headerText = arrayOfNulls<Any>(1)
        decryptString(null, headerOffset, null, "", headerText)
        val header = (headerText[0] as String).intern()
        // One line per call records the device summary, model and version under the decoded tag.
        DebugLog.log(
            tag,
            header + (DeviceInfo.summary(arrayOf(), -433149495, 433149496, System.currentTimeMillis().toInt()) as String) +
                " " + DeviceInfo.model() + " " + DeviceInfo.version()
        )
        val zeroFloat = TypedValue.complexToFloat(0)
        val optionsOffset = (if (zeroFloat > 0.0f) 1 else if (zeroFloat == 0.0f) 0 else -1) + 127
        val optionsText = arrayOfNulls<Any>(1)
        decryptString(null, optionsOffset, null, "", optionsText)
        DebugLog.log(tag, (optionsText[0] as String).intern())
        if (sizes != null) {
            // Each option is logged before any selection is made.
            for (option in sizes) {
                val optionOffset = 127 - View.resolveSize(0, 0)
                val optionText = arrayOfNulls<Any>(1)
                decryptString(null, optionOffset, null, "", optionText)
                DebugLog.log(tag, (optionText[0] as String).intern() + option)
                val step = flowState + 5
                flowCounter = step % 128
            }
        }
        // A match needs a non-null request and a non-null option list containing it, where Size
        // equality compares width and height.
        val matches = if (selected != null) {
            val contained: Boolean? = if (sizes != null) {
                val step = flowState + 123
                flowCounter = step % 128
                sizes.contains(selected)
            } else {
                null
            }
            contained == true
        } else {
            false
        }
        if (matches) {
            val matchOffset = 126 - ImageFormat.getBitsPerPixel(0)
            val matchText = arrayOfNulls<Any>(1)
            decryptString(null, matchOffset, null, "", matchText)
            DebugLog.log(tag, (matchText[0] as String).intern() + selected)
            val step = flowCounter + 125
            flowState = step % 128
        } else {
            val fallbackOffset = TextUtils.indexOf("", '0') + 128
            val fallbackText = arrayOfNulls<Any>(1)
            decryptString(null, fallbackOffset, null, "", fallbackText)
            DebugLog.log(tag, (fallbackText[0] as String).intern())
            // For options 1920x1080, 960x720 and 640x480, the first fails 1920*3 == 1080*4, and
            // 960x720 passes under the 960x720 cap, so it is returned as the widest.
            val maxSize = scaleSizeToWidth(defaultAspect, 960)
            val largest = sizes
                ?.asSequence()
                ?.filter { option: Size ->
                    option.width * (resolveAspectRatio(arrayOf(), -414384722, 414384722, System.currentTimeMillis().toInt()) as Size).height ==
                        option.height * (resolveAspectRatio(arrayOf(), -414384722, 414384722, System.currentTimeMillis().toInt()) as Size).width &&
                        option.width <= maxSize.width &&
                        option.height <= maxSize.height
                }
                ?.maxByOrNull { it.width }
            if (largest != null) {
                val step = flowCounter + 5
                flowState = step % 128
                if (step % 2 == 0) {
                    val trap = 15 / 0
                    return largest
                }
                return largest
            }
            // Reached when sizes is null or no option passes the filter, including when a
            // requested size was given but not listed.
            selected = scaleSizeToWidth(defaultAspect, 640)
        }
        return selected
    }

    /**
     * Returns the 4:3 option within 1280 pixels of width whose area is closest to width * height,
     * else a 640 pixel wide 4:3 size.
     */
    @JvmStatic
    fun chooseClosestArea(sizes: Array<Size>?, width: Int, height: Int): Size? {
        // The distance between an option and the request is measured as the absolute difference of
        // pixel areas.
        val targetArea = width * height
        val maxSize = scaleSizeToWidth(defaultAspect, 1280)
        if (sizes != null) {
            val iterator = sizes
                .asSequence()
                .filter { option: Size ->
                    option.width * (resolveAspectRatio(arrayOf(), -414384722, 414384722, System.currentTimeMillis().toInt()) as Size).height ==
                        option.height * (resolveAspectRatio(arrayOf(), -414384722, 414384722, System.currentTimeMillis().toInt()) as Size).width &&
                        option.width <= maxSize.width &&
                        option.height <= maxSize.height
                }
                .iterator()
            var closest: Size? = null
            if (iterator.hasNext()) {
                // The first filtered option is the initial best; the strict comparison below keeps
                // the earlier option when two differences tie.
                var candidate = iterator.next()
                val step: Int
                if (iterator.hasNext()) {
                    var smallestDiff = abs(targetArea - candidate.width * candidate.height)
                    do {
                        val next = iterator.next()
                        val diff = abs(targetArea - next.width * next.height)
                        // For a 1280x720 request (area 921600), 640x480 differs by 614400, 960x720
                        // by 230400 and 1280x960 by 307200, so 960x720 wins.
                        if (smallestDiff > diff) {
                            val innerStep = flowCounter + 31
                            flowState = innerStep % 128
                            candidate = next
                            smallestDiff = diff
                        }
                    } while (iterator.hasNext())
                    step = flowState + 57
                } else {
                    step = flowState + 113
                }
                flowCounter = step % 128
                closest = candidate
            }
            if (closest != null) {
                val step = flowCounter + 121
                flowState = step % 128
                return closest
            }
        }
        // Returned when sizes is null or no option is 4:3 within 1280x960.
        return scaleSizeToWidth(defaultAspect, 640)
    }

    /**
     * Returns defaultAspect through resolveAspectRatio, since its arguments are not used.
     */
    @JvmStatic
    fun getDefaultAspect(): Size? =
        resolveAspectRatio(arrayOf(), -414384722, 414384722, System.currentTimeMillis().toInt()) as Size?

    /** Tells whether width and height swap for the given rotation in the given mode. */
    @JvmStatic
    fun shouldSwapDimensions(deviceOrientation: Int, viewFinderMode: Int): Boolean {
        // Mode 0 checks only for quarter turns: orientation 90 or 270 returns true and anything
        // else returns false.
        var checkQuarterTurn = true
        if (viewFinderMode != 0) {
            val step = flowState + 13
            flowCounter = step % 128
            // For a non-zero mode, the parity of step decides whether the quarter-turn check
            // applies to mode 2 or to mode 3.
            checkQuarterTurn = if (step % 2 == 0) viewFinderMode == 2 else viewFinderMode == 3
        }
        if (checkQuarterTurn && (deviceOrientation == 90 || deviceOrientation == 270)) {
            return true
        }
        // Modes 1 and 3 reach the half-turn check, so mode 1 with orientation 0 returns true and
        // mode 1 with orientation 90 returns false.
        if (viewFinderMode != 1) {
            val step = flowCounter + 75
            flowState = step % 128
            if (viewFinderMode != 3) {
                return false
            }
        }
        return deviceOrientation == 0 || deviceOrientation == 180
    }

    /**
     * The args array is not used, and the result is always defaultAspect.
     */
    private fun aspectRatioOf(args: Array<Any?>?): Any {
        val step = flowState + 53
        flowCounter = step % 128
        val aspect: Size
        if (step % 2 != 0) {
            aspect = defaultAspect
            val trap = 26 / 0
        } else {
            aspect = defaultAspect
        }
        return aspect
    }

    /**
     * Forwards to aspectRatioOf, which uses none of args, key, mask or seed.
     */
    @JvmStatic
    fun resolveAspectRatio(args: Array<Any?>?, key: Int, mask: Int, seed: Int): Any = aspectRatioOf(args)

    /**
     * Sets the decode table and key and selects the byte path; it must run before decryptString.
     */
    @JvmStatic
    fun initDecoderState() {
        charTable = charArrayOf()
        charKey = -448221631
        decodeFromChars = true
        decodeFromBytes = true
    }

    /** Builds a method name from the name table into out[0]. */
    private fun buildMethodName(base: Byte, offsetSeed: Byte, lengthSeed: Byte, out: Array<Any?>) {
        // The output length comes only from lengthSeed, so a lengthSeed of 0 gives a one-character
        // name made from the starting value.
        val length = 1 - lengthSeed * 4
        val table = nameBytes
        var index = 4 - offsetSeed * 2
        var value = base * 2 + 107
        val bytes = ByteArray(length)
        var position = -1
        val last = length - 1
        // Without a table, the start index and value are shifted once before the loop, and the
        // loop then reads the table only for names longer than one character.
        if (table == null) {
            value += index
            index++
            position = -1
        }
        while (true) {
            position++
            bytes[position] = value.toByte()
            if (position == last) {
                // Each byte is widened as unsigned, so the characters fall in 0..255.
                out[0] = String(CharArray(length) { (bytes[it].toInt() and 0xff).toChar() })
                return
            }
            value += table!![index]
            index++
        }
    }

    /**
     * Fills the name table and sets nameSeed, whose low bits decryptString uses as nameBase; it
     * must run before buildMethodName.
     */
    @JvmStatic
    fun initNameTable() {
        nameBytes = byteArrayOf()
        nameSeed = 149
    }
}

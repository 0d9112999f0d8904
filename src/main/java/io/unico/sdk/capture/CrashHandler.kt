/*
 * Installs itself as the process-wide default uncaught-exception handler and turns each reportable
 * throwable into a crash event with the companion's label and tag. Each event goes to a dispatcher
 * and then to every listener, and the throwable is then passed on to whichever handler was
 * installed before. Reporting, and the replay of stored pending crashes during install, are each
 * gated by a boolean flag whose key is decoded at runtime. The flag service is resolved lazily
 * from a service locator. The private top-level functions decode those keys and the companion
 * strings from encoded tables, calling helper methods that are found by reflection and cached by
 * integer key in ReflectionCache.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

import kotlin.math.sign
import io.unico.sdk.capture.ShiftCipherState as RotatingCursor
import io.unico.sdk.capture.ErrorReport as CrashEvent
import io.unico.sdk.capture.ErrorInfo as CrashTags

/**
 * Chains to the handler it replaces, so install must run before uncaught exceptions can reach it.
 * report can also be called directly with a prepared event.
 */
internal class CrashHandler(
    private val reporter: CrashReporter,
    private val listenerList: List<CrashListener>,
    private val sessionSource: CrashStorage,
    private val dispatcher: CrashDispatcher
) : Thread.UncaughtExceptionHandler {

    /**
     * Stays null until install runs. If there was no earlier default handler, uncaughtException
     * stops after reporting.
     */
    private var previousHandler: Thread.UncaughtExceptionHandler? = null
    /**
     * Resolved on the first read of decoder, and at most once across threads. If the locator
     * returns null, the initializer throws NotImplementedError and no value is stored, so the next
     * read tries again.
     */
    private val decoderLazy: Lazy<FeatureFlags> = lazy {
        val flags = ServiceLocator.resolve(FeatureFlags::class)
        if (flags != null) {
            flags as FeatureFlags
        } else {
            throw NotImplementedError(
                FeatureFlags::class.simpleName +
                    decodeSeeded("", 2886 - TextUtils.indexOf("", '0', 0, 0)).intern()
            )
        }
    }

    private val decoder: FeatureFlags
        get() = decoderLazy.value

    /**
     * Does nothing unless the decoded flag is on, and a missing flag counts as off. Any exception
     * from resolving the flag service propagates to the caller, including uncaughtException.
     */
    fun report(event: CrashEvent) {
        val key = decodeRotated(
            true,
            11 - View.MeasureSpec.getSize(0),
            "",
            (ViewConfiguration.getTouchSlop() shr 8) + 17,
            184 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
        ).intern()
        if (decoder.getFlag(key, false)) {
            (CrashEvent.access(arrayOf<Any>(event), -560557251, 560557251, System.identityHashCode(event)) as Throwable).message
            CrashEvent.access(arrayOf<Any>(event), -560557251, 560557251, System.identityHashCode(event)) as Throwable
            try {
                // The catch takes every Throwable, errors included, so a failing dispatch never
                // stops the listeners below.
                dispatcher.dispatch(event)
            } catch (e: Throwable) {
                // Ignored so that the listeners are still notified.
            }
            // Listeners run in list order with the same event. An exception from one listener
            // skips the rest and leaves report.
            listenerList.forEach { it.onCrash(event) }
        }
    }

    /**
     * The order matters: the current default handler must be read before this one replaces it.
     * Calling install a second time would store this handler as its own predecessor, so install
     * must run at most once per instance.
     */
    fun install() {
        previousHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
        // Listeners hear onInstall before any pending crashes are replayed to them.
        listenerList.forEach { it.onInstall() }

        val key = decodeRotated(
            true,
            11 - TextUtils.indexOf("", "", 0),
            "",
            (ViewConfiguration.getJumpTapTimeout() shr 16) + 17,
            KeyEvent.normalizeMetaState(0) + 184
        ).intern()
        // This uses a different decoded key from report. Replayed crashes reach only the
        // listeners, never the dispatcher, and each stored crash is sent to every listener before
        // the next crash.
        if (decoder.getFlag(key, false)) {
            sessionSource.pendingCrashes().forEach {
                listenerList.forEach { listener ->
                    listener.onCrash(
                        it
                    )
                }
            }
        }
    }

    /**
     * Only throwables accepted by CrashReporter.shouldReport are reported. The earlier handler
     * then receives every throwable, as long as report did not throw.
     */
    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        if (CrashReporter.shouldReport(throwable)) {
            // The tags are built on each call from the companion fields. Because those fields are
            // mutable, assigning them changes later reports.
            val tags = CrashTags(CRASH_LABEL, CRASH_TAG)
            report(CrashEvent(throwable, tags))
        }
        previousHandler?.uncaughtException(thread, throwable)
    }

    companion object {

        @JvmField
        var CRASH_TAG: String = run {
            val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
            decodeIndexed(
                (elapsedRealtimeNanos.sign - 114).toByte(),
                (ViewConfiguration.getFadingEdgeLength() shr 16) - 927630110,
                TextUtils.indexOf("", "", 0, 0) - 87,
                ((if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 69).toShort(),
                720448633 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
            ).intern()
        }

        @JvmField
        var CRASH_LABEL: String = decodeIndexed(
            (-16777336 - Color.rgb(0, 0, 0)).toByte(),
            (ViewConfiguration.getTouchSlop() shr 8) - 927630125,
            -87 - KeyEvent.normalizeMetaState(0),
            (58 - TextUtils.indexOf("", "", 0, 0)).toShort(),
            720448632 - KeyEvent.getModifierMetaStateMask().toByte()
        ).intern()
    }
}

/**
 * Table entries and the three int keys are XORed with this constant before use. After toInt,
 * toByte or toShort narrowing, only its low bits matter.
 */
private const val TABLE_KEY = 0x4d8aeaa8b91b82eeL
private val SEED_MASK = 0x825e8db4d170438cuL.toLong()

private val charKey = -1987507722
private val offsetKey = -1907293757
private val lengthKey = -1189379400
private val builderKey = 1813336370
/**
 * In decodeIndexed, a non-null byteTable always wins over shortTable, which is read only when
 * byteTable is null.
 */
private val byteTable: ByteArray? = byteArrayOf()
private val shortTable: ShortArray? = null
private val methodNameTable: ByteArray? = byteArrayOf()
private val seedKey = -3118150259957130588L
private val seedMethodNameTable: ByteArray? = byteArrayOf()

/**
 * Runs a reflective call and rethrows the cause of a wrapped exception.
 */
private inline fun <T> unwrapped(block: () -> T): T {
    try {
        return block()
    } catch (e: Throwable) {
        // Any throwable that has a cause is replaced by that cause, not only reflective wrappers.
        // A throwable without a cause, such as a failed cast, is rethrown unchanged.
        throw e.cause ?: e
    }
}

/**
 * Returns the method cached under [key], looking it up on the first use.
 */
private inline fun cachedMethod(key: Int, lookup: () -> Method): Method {
    // The map is shared by every caller. The key 413938983 is used with two different lookup
    // lambdas, so whichever call runs first stores the method and the other lambda never runs.
    val methods = ReflectionCache.methods
    var method = methods[key]
    if (method == null) {
        method = lookup()
        methods[key] = method
    }
    return method as Method
}

/**
 * Decodes an obfuscated string by shifting, rotating and optionally reversing its chars.
 */
private fun decodeRotated(reverse: Boolean, rotation: Int, input: String?, length: Int, offset: Int): String {
    // Works in three stages: a per-char shift and reflective mapping, then an optional left
    // rotation, then an optional reversal. input must be non-null and hold at least length chars.
    // Otherwise chars!! or the array index throws.
    val chars = input?.toCharArray()
    val cursor = RotatingCursor()
    var result = CharArray(length)
    cursor.index = 0
    // Nothing in this loop changes cursor.index except the reflective call taking the cursor
    // twice. The loop ends only because that call advances the index.
    while (cursor.index < length) {
        val index = cursor.index
        cursor.current = chars!![index]
        // For example, offset 3 and the char code 97 give 100 before the reflective mapping with
        // charKey is applied.
        val shifted = (offset + cursor.current.code).toChar()
        result[index] = shifted
        result[index] = unwrapped {
            cachedMethod(2143533142) {
                val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                (ReflectionCache.loadClass(
                    954 - ((Process.getThreadPriority(0) + 20) shr 6),
                    (1 - elapsedRealtimeNanos.sign).toChar(),
                    78 - Process.getGidForName("")
                ) as Class<*>).getMethod(
                    decodeMethodName(-1, 0, 0),
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType
                )
            }.invoke(null, shifted.code, charKey) as Char
        }
        unwrapped {
            cachedMethod(413938983) {
                (ReflectionCache.loadClass(
                    343 - KeyEvent.normalizeMetaState(0),
                    (ViewConfiguration.getTouchSlop() shr 8).toChar(),
                    MotionEvent.axisFromString("") + 36
                ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
            }.invoke(null, cursor, cursor)
        }
    }
    // This is a left rotation. For length 5, rotation 2 turns "abcde" into "cdeab": copy[2..4]
    // fills the front and copy[0..1] fills the end. A rotation larger than length gives a negative
    // copy length, and arraycopy throws.
    if (rotation > 0) {
        cursor.rotation = rotation
        val copy = CharArray(length)
        System.arraycopy(result, 0, copy, 0, length)
        System.arraycopy(copy, 0, result, length - cursor.rotation, cursor.rotation)
        System.arraycopy(copy, cursor.rotation, result, 0, length - cursor.rotation)
    }
    // Reversal runs after the rotation, so "cdeab" becomes "baedc". As in the first loop, the
    // reflective call must advance cursor.index for the loop to end.
    if (reverse) {
        val reversed = CharArray(length)
        cursor.index = 0
        while (cursor.index < length) {
            val index = cursor.index
            reversed[index] = result[length - index - 1]
            unwrapped {
                cachedMethod(413938983) {
                    val pointLength = PointF.length(0.0f, 0.0f)
                    (ReflectionCache.loadClass(
                        (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 343,
                        TextUtils.indexOf("", "", 0).toChar(),
                        Color.alpha(0) + 35
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                }.invoke(null, cursor, cursor)
            }
        }
        result = reversed
    }
    return String(result)
}

/**
 * Decodes an obfuscated string from the byte or short table, starting at [index].
 */
private fun decodeIndexed(mask: Byte, index: Int, lengthIndex: Int, shift: Short, seed: Int): String {
    val cursor = StringCursor()
    val builder = StringBuilder()
    // A reflective result of -1 means the real length must be read from a table at index. Any
    // other value is used directly as the length.
    var length = unwrapped {
        cachedMethod(-1125839853) {
            (ReflectionCache.loadClass(
                777 - TextUtils.indexOf("", '0', 0, 0),
                (48 - AndroidCharacter.getMirror('0').code).toChar(),
                TextUtils.getOffsetAfter("", 0) + 66
            ) as Class<*>).getMethod(
                decodeMethodName(-1, 0, 1),
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType
            )
        }.invoke(null, lengthIndex, lengthKey) as Int
    }
    val usesTable = length == -1
    if (usesTable) {
        // The decoded copy assigned to table is used only through its nullness, to pick a branch.
        // The length itself is read from the raw byteTable or shortTable below.
        val source = byteTable
        var table = source
        if (source != null) {
            val decoded = ByteArray(source.size)
            for (i in source.indices) {
                val value = source[i]
                decoded[i] = unwrapped {
                    cachedMethod(1596591555) {
                        (ReflectionCache.loadClass(
                            1928 - TextUtils.indexOf("", '0'),
                            ((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 53091).toChar(),
                            ((Process.getThreadPriority(0) + 20) shr 6) + 40
                        ) as Class<*>).getMethod(decodeMethodName(-1, 0, 56), Int::class.javaPrimitiveType)
                    }.invoke(null, value.toInt()) as Byte
                }
            }
            table = decoded
        }
        if (table == null) {
            // The length is the table entry XORed with TABLE_KEY, plus lengthKey XORed with
            // TABLE_KEY, narrowed to a short. A byteTable entry is handled the same way but
            // narrowed to a byte.
            length = ((shortTable!![index + (offsetKey.toLong() xor TABLE_KEY).toInt()].toLong() xor TABLE_KEY)
                .toInt().toShort() + (lengthKey.toLong() xor TABLE_KEY).toInt()).toShort().toInt()
        } else {
            val tableIndex = unwrapped {
                cachedMethod(-1125839853) {
                    (ReflectionCache.loadClass(
                        AndroidCharacter.getMirror('0').code + 730,
                        Drawable.resolveOpacity(0, 0).toChar(),
                        Color.red(0) + 66
                    ) as Class<*>).getMethod(
                        decodeMethodName(-1, 0, 1),
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                }.invoke(null, index, offsetKey) as Int
            }
            length = ((byteTable!![tableIndex].toLong() xor TABLE_KEY).toInt().toByte() +
                (lengthKey.toLong() xor TABLE_KEY).toInt()).toByte().toInt()
        }
    }
    // A length of zero or less skips decoding, and the builder is returned with nothing appended.
    if (length > 0) {
        // The position starts at the last entry of the string, and the loop reads the table
        // backwards through position--. When the length came from the table, the one extra step
        // skips past that length entry.
        cursor.position = index + length - 2 + (offsetKey.toLong() xor TABLE_KEY).toInt() + (if (usesTable) 1 else 0)
        // The first appended char is whatever cursor.current holds after this reflective call,
        // which also receives the builder and seed.
        val appended = unwrapped {
            cachedMethod(1493736226) {
                (ReflectionCache.loadClass(
                    (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 1033,
                    ((ViewConfiguration.getEdgeSlop() shr 16) + 35043).toChar(),
                    Color.rgb(0, 0, 0) + 16777276
                ) as Class<*>).getMethod(
                    decodeMethodName(-1, 0, 54),
                    Any::class.java,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Any::class.java
                )
            }.invoke(null, cursor, seed, builderKey, builder)
        }
        (appended as StringBuilder).append(cursor.current)
        cursor.previous = cursor.current
        // As above, this XORed copy only decides hasTable. The loop re-reads byteTable and XORs
        // each entry itself.
        var table = byteTable
        if (table != null) {
            val decoded = ByteArray(table.size)
            for (i in decoded.indices) {
                decoded[i] = (table[i].toLong() xor TABLE_KEY).toInt().toByte()
            }
            table = decoded
        }
        val hasTable = table != null
        cursor.count = 1
        // This runs length - 1 times, because the first char is already appended. Each char is the
        // previous char plus the decoded entry with shift added, narrowed and XORed with mask. For
        // example, previous 65, entry 3, shift 2 and mask 0 give 70.
        while (cursor.count < length) {
            if (hasTable) {
                val value = (byteTable!![cursor.position--].toLong() xor TABLE_KEY).toInt().toByte()
                cursor.current = (cursor.previous.code + ((value + shift).toByte().toInt() xor mask.toInt())).toChar()
            } else {
                val value = (shortTable!![cursor.position--].toLong() xor TABLE_KEY).toInt().toShort()
                cursor.current = (cursor.previous.code + ((value + shift).toShort().toInt() xor mask.toInt())).toChar()
            }
            builder.append(cursor.current)
            cursor.previous = cursor.current
            cursor.count++
        }
    }
    return builder.toString()
}

/**
 * Builds the name of a reflectively called method from [methodNameTable].
 */
private fun decodeMethodName(start: Short, step: Byte, base: Byte): String {
    // Builds step * 2 + 1 bytes. The first byte is 121 - base, and each later byte adds the next
    // table entry to the running value. Reading starts at start + 5, because position is
    // incremented before each read. Each byte maps to one char through ISO-8859-1. With step 0 the
    // table is never read. A null table only works for step 0, because any later read goes through
    // table!!.
    val table = methodNameTable
    var value = 121 - base
    var position = start + 4
    val size = step * 2 + 1
    val bytes = ByteArray(size)
    val last = size - 1
    // A null table shifts the single starting value by size - 1.
    if (table == null) {
        value += last
    }
    var i = 0
    while (true) {
        bytes[i] = value.toByte()
        position++
        if (i == last) {
            return String(bytes, Charsets.ISO_8859_1)
        }
        value += table!![position]
        i++
    }
}

/**
 * Decodes an obfuscated string whose chars are mapped to longs with [seed].
 */
private fun decodeSeeded(input: String?, seed: Int): String {
    // Runs two passes over the same cursor. The first maps each char code to a long through a
    // reflective call, and the second narrows each long to a char. cursor.seed is set first so
    // that the mapping can read it. A null input throws at chars!!.
    val chars = input?.toCharArray()
    val cursor = LongCursor()
    cursor.seed = seed
    val length = chars!!.size
    val values = LongArray(length)
    cursor.index = 0
    while (cursor.index < chars.size) {
        val index = cursor.index
        // As in decodeRotated, both loops end only because the reflective call taking the cursor
        // twice advances cursor.index.
        val value = unwrapped {
            cachedMethod(-36932451) {
                (ReflectionCache.loadClass(
                    2064 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                    (12642 - View.MeasureSpec.getSize(0)).toChar(),
                    TextUtils.lastIndexOf("", '0') + 93
                ) as Class<*>).getMethod(
                    decodeSeedMethodName(0, 0, 1),
                    Int::class.javaPrimitiveType,
                    Any::class.java,
                    Any::class.java
                )
            }.invoke(null, chars[index].code, cursor, cursor) as Long
        }
        // XOR with the combined key seedKey xor SEED_MASK undoes the same XOR, because XOR is its
        // own inverse.
        values[index] = value xor (seedKey xor SEED_MASK)
        unwrapped {
            cachedMethod(-682507279) {
                (ReflectionCache.loadClass(
                    (ViewConfiguration.getPressedStateDuration() shr 16) + 1033,
                    (AndroidCharacter.getMirror('0').code + 34995).toChar(),
                    60 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
                ) as Class<*>).getMethod(decodeSeedMethodName(0, 0, 0), Any::class.java, Any::class.java)
            }.invoke(null, cursor, cursor)
        }
    }
    val result = CharArray(length)
    cursor.index = 0
    while (cursor.index < chars.size) {
        val index = cursor.index
        // toInt().toChar() keeps only the low 16 bits of each long.
        result[index] = values[index].toInt().toChar()
        unwrapped {
            cachedMethod(-682507279) {
                val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                (ReflectionCache.loadClass(
                    TextUtils.lastIndexOf("", '0') + 1034,
                    (35042 - packedPositionForChild.sign).toChar(),
                    61 - zoomControlsTimeout.sign
                ) as Class<*>).getMethod(decodeSeedMethodName(0, 0, 0), Any::class.java, Any::class.java)
            }.invoke(null, cursor, cursor)
        }
    }
    return String(result)
}

/**
 * Builds the name of a reflectively called method from [seedMethodNameTable].
 */
private fun decodeSeedMethodName(step: Byte, start: Int, base: Short): String {
    // The size is 1 - step * 2, so step must be 0 or negative: step 0 gives one byte, step -1
    // gives three, and any positive step gives a negative array size that throws. Unlike
    // decodeMethodName, each table entry is read before position is incremented, starting at start
    // * 3 + 4. The first byte is base + 114. A null table moves position forward by one and adds
    // size to the starting value.
    val table = seedMethodNameTable
    val size = 1 - step * 2
    var value = base + 114
    var position = start * 3 + 4
    val bytes = ByteArray(size)
    if (table == null) {
        position++
        value += size
    }
    var count = 0
    while (true) {
        bytes[count] = value.toByte()
        if (++count == size) {
            return String(bytes, Charsets.ISO_8859_1)
        }
        value += table!![position]
        position++
    }
}

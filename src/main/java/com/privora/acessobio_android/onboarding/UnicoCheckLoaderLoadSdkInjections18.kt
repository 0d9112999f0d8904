/*
 * Supplies the object that wraps an InjectedDependency: invoking this singleton as a no-argument
 * function calls createInjection, which asks DependencyResolver for the dependency and wraps it in
 * UnicoCheckLoaderloadSdkInjections113. When nothing resolves, it throws NotImplementedError with
 * a message made from the type's simple name plus text from decodeString. decodeString and
 * decodeLookupName share state that the init block sets once: encodedBytes, charTable, shiftSeed
 * and the two path flags. Both find helper methods by reflection and cache each Method in
 * ReflectionCache.methodCache under a fixed int key.
 */
package com.privora.acessobio_android.onboarding

import android.text.TextUtils
import android.view.View
import io.unico.sdk.capture.DecodeCursor
import io.unico.sdk.capture.ServiceLocator as DependencyResolver
import io.unico.sdk.capture.InjectedDependency
import io.unico.sdk.capture.UnicoCheckLoaderloadSdkInjections113
import kotlin.NotImplementedError
import kotlin.jvm.functions.Function0
import io.unico.sdk.capture.ReflectionCache

@Suppress(
    "KotlinConstantConditions",
    "RemoveRedundantQualifierName",
    "RedundantVisibilityModifier",
    "RedundantModalityModifier",
    "RedundantSamConstructor",
    "RedundantToStringCall",
    "SimplifyStringTemplate",
    "NestedLambdaShadowedImplicitParameter",
    "LocalVariableName",
    "unused"
)
/**
 * As a Function0 the object can be passed where a no-argument lambda is expected; invoke only
 * steps a counter and delegates to the public createInjection.
 */
internal object UnicoCheckLoaderLoadSdkInjections18 : Function0<Any?> {

    /**
     * Source bytes for decodeLookupName, which builds each name as a running sum over them; with i
     * equal to 0 the first read is at index 4.
     */
    private var encodedBytes: ByteArray? = null
    private var keyOffset: Int = 0
    /**
     * Passed to a reflectively found Int method in decodeString, whose result is subtracted from
     * every output char.
     */
    private var shiftSeed: Int = 0
    private var charTable: CharArray = charArrayOf()
    /**
     * decodeString checks these in order: bytes, then chars, then int keys. The first enabled path
     * returns, so with both set by initCharTable the byte path is used.
     */
    private var decodeFromBytes: Boolean = false
    private var decodeFromChars: Boolean = false
    /**
     * Stepped mod 128, so values stay in 0..127; only the even/odd test at the top of decodeString
     * acts on them.
     */
    private var toggleCounterA: Int = 0
    private var toggleCounterB: Int = 1
    /**
     * Advanced by the init block and by invoke; nothing shown branches on them.
     */
    private var sessionCounter: Int = 0
    private var cameraCounter: Int = 1

    init {
        // Kotlin runs property initializers and init blocks in textual order, so these calls see
        // the defaults above and then overwrite them.
        initEncodedBytes()
        toggleCounterA = 0
        toggleCounterB = 1
        sessionCounter = 0
        cameraCounter = 1
        initCharTable()
        // With cameraCounter 1, i is 124, so sessionCounter becomes 124.
        val i = cameraCounter + 123
        sessionCounter = i % 128
        val i1 = i % 2
    }

    // Decodes a string through the shared char table (from bytes, chars or int keys) into out[0].
    private fun decodeString(
        keys: IntArray?,
        s: String?,
        offset: Int,
        encodedText: String?,
        out: Array<Any?>
    ) {
        // On a first call toggleCounterB is 1, so i1 is 12; being even, it enters the decode. An
        // odd sum skips to the NullPointerException at the end.
        val i1 = toggleCounterB + 11
        toggleCounterA = i1 % 128
        if (i1 % 2 == 0) {
            // ISO-8859-1 maps each char up to 255 to one byte, so the byte count equals the string
            // length.
            val bs: ByteArray? = encodedText?.toByteArray(Charsets.ISO_8859_1)
            val cs: CharArray? = s?.toCharArray()
            // The cursor holds length and position. The byte and char loops rely on the reflective
            // call to advance position, because nothing else in those loops changes it.
            val e = DecodeCursor()
            var table: CharArray? = charTable
            var e1: Throwable? = null
            // Any failure below sets e1 and leaves this block, so the code after it can rethrow.
            run l1@{
                if (table != null) {
                    val length = table!!.size
                    val cs1 = CharArray(length)
                    // Each table char goes through a reflective Int-to-Char method into a fresh
                    // array, and charTable itself is left unchanged.
                    for (i2 in 0 until length) {
                        val c = table!![i2]
                        val charValue: Char
                        try {
                            val os1 = arrayOf<Any?>(c.code)
                            val valueOf = ReflectionCache.methodCache
                            // The class and method are resolved on the first miss only, then
                            // stored under this key for later calls.
                            var o1 = valueOf.get(568246513)
                            if (o1 == null) {
                                val complexToFloat = android.util.TypedValue.complexToFloat(0)
                                val c1 = ReflectionCache.loadClass(
                                    2318 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1),
                                    (android.view.ViewConfiguration.getLongPressTimeout() shr 16).toChar(),
                                    android.graphics.Color.rgb(0, 0, 0) + 16777261
                                ) as Class<*>
                                val b: Byte = 0
                                val b1: Byte = b
                                val os2 = arrayOfNulls<Any?>(1)
                                // decodeLookupName gives the method name; passing b1 + 1 here, not
                                // b1, changes its starting seed.
                                decodeLookupName(b, b1.toInt(), (b1 + 1).toByte(), os2)
                                o1 = c1.getMethod(os2[0] as String, Int::class.javaPrimitiveType
                                )
                                valueOf.put(568246513, o1)
                            }
                            charValue = (o1 as java.lang.reflect.Method).invoke(null, *os1) as Char
                        } catch (e2: Throwable) {
                            e1 = e2
                            return@l1
                        }
                        cs1[i2] = charValue
                    }
                    table = cs1
                }
                // The int method turns shiftSeed into the shift that every branch below subtracts.
                val i2 = shiftSeed
                val intValue: Int
                try {
                    val os1 = arrayOf<Any?>(i2)
                    val valueOf = ReflectionCache.methodCache
                    var o1 = valueOf.get(-851749484)
                    if (o1 == null) {
                        val c = ReflectionCache.loadClass(
                            TextUtils.lastIndexOf("", '0') + 1426,
                            (View.combineMeasuredStates(0, 0) + 41065).toChar(),
                            53 - TextUtils.lastIndexOf("", '0', 0)
                        ) as Class<*>
                        val b: Byte = 0
                        val b1: Byte = b
                        val os2 = arrayOfNulls<Any?>(1)
                        decodeLookupName(b, b1.toInt(), b1, os2)
                        o1 = c.getMethod(os2[0] as String, Int::class.javaPrimitiveType)
                        valueOf.put(-851749484, o1)
                    }
                    intValue = (o1 as java.lang.reflect.Method).invoke(null, *os1) as Int
                } catch (e2: Throwable) {
                    e1 = e2
                    return@l1
                }
                if (decodeFromBytes) {
                    val i3 = toggleCounterA + 39
                    toggleCounterB = i3 % 128
                    e.length = bs!!.size
                    val cs1 = CharArray(e.length)
                    e.position = 0
                    while (true) {
                        val index = e.position
                        var size = e.length
                        if (index >= size) {
                            val s2 = String(cs1)
                            val i4 = toggleCounterB + 13
                            toggleCounterA = i4 % 128
                            val i5 = i4 % 2
                            out[0] = s2
                            return
                        }
                        val i4 = toggleCounterB + 105
                        toggleCounterA = i4 % 128
                        val i5 = i4 % 2
                        size--
                        cs1[index] = (table!![bs[size - index] + offset].code - intValue).toChar()
                        try {
                            // The same cursor is passed as both arguments; this call is what moves
                            // e.position.
                            val os1 = arrayOf<Any?>(e, e)
                            val valueOf = ReflectionCache.methodCache
                            var o1 = valueOf.get(1434593025)
                            if (o1 == null) {
                                o1 = (
                                    ReflectionCache.loadClass(
                                        104 - TextUtils.lastIndexOf("", '0', 0),
                                        (android.view.MotionEvent.axisFromString("") + 35618).toChar(),
                                        37 - (android.view.ViewConfiguration.getScrollBarSize() shr 8)
                                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                                valueOf.put(1434593025, o1)
                            }
                            (o1 as java.lang.reflect.Method).invoke(null, *os1)
                        } catch (e2: Throwable) {
                            e1 = e2
                            return@l1
                        }
                    }
                }
                if (decodeFromChars) {
                    val i3 = toggleCounterA + 1
                    toggleCounterB = i3 % 128
                    val i4 = i3 % 2
                    e.length = cs!!.size
                    val cs1 = CharArray(e.length)
                    e.position = 0
                    while (true) {
                        val index = e.position
                        var size = e.length
                        if (index >= size) {
                            out[0] = String(cs1)
                            return
                        }
                        size--
                        cs1[index] = (table!![cs[size - index].code - offset].code - intValue).toChar()
                        try {
                            val os1 = arrayOf<Any?>(e, e)
                            val valueOf = ReflectionCache.methodCache
                            var o1 = valueOf.get(1434593025)
                            if (o1 == null) {
                                val i5 = 105 - (android.view.ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
                                val c = (android.graphics.Color.alpha(0) + 35617).toChar()
                                val scrollFriction = android.view.ViewConfiguration.getScrollFriction()
                                o1 = (ReflectionCache.loadClass(
                                    i5,
                                    c,
                                    38 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)
                                ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                                valueOf.put(1434593025, o1)
                            }
                            (o1 as java.lang.reflect.Method).invoke(null, *os1)
                        } catch (e2: Throwable) {
                            e1 = e2
                            return@l1
                        }
                    }
                }
                // Fallback when neither flag is set; unlike the other paths it advances the index
                // itself.
                e.length = keys!!.size
                val cs1 = CharArray(e.length)
                var i3 = 0
                while (true) {
                    e.position = i3
                    i3 = e.position
                    var size = e.length
                    if (i3 >= size) break
                    size--
                    cs1[i3] = (table!![keys[size - i3] - offset].code - intValue).toChar()
                    i3++
                }
                out[0] = String(cs1)
                return
            }
            // Method.invoke wraps a thrown exception in InvocationTargetException, so the cause is
            // rethrown when present to surface the original error.
            val cause = e1!!.cause
            if (cause != null) {
                throw cause
            }
            throw e1!!
        }
        // Reached only when the parity test fails, so the output slot is never filled.
        throw java.lang.NullPointerException()
    }

    private fun initCharTable() {
        charTable = charArrayOf()
        shiftSeed = -765444961
        decodeFromChars = true
        decodeFromBytes = true
    }

    fun createInjection(): UnicoCheckLoaderloadSdkInjections113 {
        // A non-null result is cast directly; an object of another type fails here with
        // ClassCastException.
        val o = DependencyResolver.resolve(InjectedDependency::class)
        if (o != null) {
            val e = o as InjectedDependency
            return UnicoCheckLoaderloadSdkInjections113(e)
        }
        // Failure path: the message is the simple name followed by the decoded text.
        val simpleName = InjectedDependency::class.simpleName
        val i = 127 - TextUtils.getOffsetAfter("", 0)
        val os = arrayOfNulls<Any?>(1)
        // Only encodedText is supplied, so decoding runs on the byte path; keys and s stay null.
        decodeString(null, null, i, "", os)
        // intern returns the canonical pooled String for that text.
        val s = simpleName + (os[0] as String).intern()
        throw NotImplementedError(s)
    }

    override operator fun invoke(): Any? {
        // After init, sessionCounter is 124, so i is 243 and cameraCounter becomes 115.
        val i = sessionCounter + 119
        cameraCounter = i % 128
        return createInjection()
    }

    // Builds a reflective lookup name from encodedBytes into os[0].
    private fun decodeLookupName(b: Byte, i: Int, b1: Byte, os: Array<Any?>) {
        // Length is 1 - 4b; with b, i and b1 all 0, the result is one byte long. The loop stores
        // the seed and returns before reading encodedBytes.
        var i1 = 1 - b * 4
        val bs = encodedBytes
        var i2 = 3 - i * 3
        var i3 = b1 * 4 + 112
        val bs1 = ByteArray(i1)
        var i4: Int
        // When there are no bytes, the seed absorbs the starting index once. Both branches start
        // writing at position 0.
        if (bs == null) {
            i3 += i2
            i4 = 0
        } else {
            i4 = 0
        }
        while (true) {
            val i5 = i4 + 1
            bs1[i4] = i3.toByte()
            i2++
            if (i5 == i1) {
                // This String constructor takes a high byte; with 0, each byte becomes one char
                // with the same low eight bits.
                os[0] = java.lang.String(bs1, 0).toString()
                return
            }
            // Each further char is the previous value plus the next source byte, truncated to a
            // byte when stored.
            i3 += bs!![i2].toInt()
            i4 = i5
        }
    }

    private fun initEncodedBytes() {
        // Runs before initCharTable in the init block, so decodeLookupName sees this array from
        // the first decode onward.
        encodedBytes = byteArrayOf()
        keyOffset = 202
    }
}

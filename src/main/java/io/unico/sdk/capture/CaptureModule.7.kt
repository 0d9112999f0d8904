package io.unico.sdk.capture

import android.content.Context
import android.graphics.Color
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration

import java.lang.reflect.Method
import java.nio.ByteBuffer

import kotlin.NotImplementedError
import io.unico.sdk.capture.ReflectionCache as ReflectionLoader

object CaptureModule {
    private var counterA: Int = 0
    private var counterB: Int = 1
    private var sessionCounter: Int = 0
    private var inferenceCounter: Int = 1
    private var byteTable: ByteArray? = null
    private var keyConstant: Int = 0
    private var charTable: CharArray? = null
    private var longKey: Long = 0

    @JvmStatic
    fun createProvider(screen: CaptureModule): getAccessibilityNodeProvider {
        val i = sessionCounter + 19
        inferenceCounter = i % 128
        val n = buildProvider()
        val i2 = sessionCounter + 11
        inferenceCounter = i2 % 128
        if (i2 % 2 != 0) {
            return n
        }
        throw NullPointerException()
    }

    // Decodes `length` chars of the char table starting at `offset` through reflectively loaded helpers.
    private fun decodeString(key: Char, offset: Int, length: Int, out: Array<Any?>) {
        val state = DecoderState()
        val values = LongArray(length)
        state.index = 0
        while (true) {
            val index = state.index
            if (index < length) {
                val ch = charTable!![offset + index]
                // Resolved methods are cached under fixed keys.
                val cache = ReflectionLoader.methodCache
                val charValue = try {
                    var method = cache.get(-1954120275)
                    if (method == null) {
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val type = ReflectionLoader.loadClass(
                            (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 411,
                            (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1).toChar(),
                            View.resolveSize(0, 0) + 44
                        ) as Class<*>
                        val methodName = arrayOfNulls<Any>(1)
                        decodeBytes(0, 1, -1, methodName)
                        method = type.getMethod(methodName[0] as String, Int::class.javaPrimitiveType)
                        cache.put(-1954120275, method)
                    }
                    (method as Method).invoke(null, ch.code) as Long
                } catch (e: Throwable) {
                    // Reflective failures surface as their underlying cause.
                    throw e.cause ?: e
                }
                val position = state.index.toLong()
                val mixed = try {
                    var method = cache.get(472202916)
                    if (method == null) {
                        val i3 = 186 - Gravity.getAbsoluteGravity(0, 0)
                        val complexToFloat = TypedValue.complexToFloat(0)
                        val type = ReflectionLoader.loadClass(
                            i3,
                            (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1).toChar(),
                            TextUtils.indexOf("", '0', 0) + 39
                        ) as Class<*>
                        val longType = Long::class.javaPrimitiveType
                        method = type.getMethod("", longType, longType, longType, Int::class.javaPrimitiveType)
                        cache.put(472202916, method)
                    }
                    (method as Method).invoke(null, charValue, position, longKey, key.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                values[index] = mixed
                try {
                    var method = cache.get(-1691766329)
                    if (method == null) {
                        val type = ReflectionLoader.loadClass(
                            Color.argb(0, 0, 0, 0) + 1425,
                            (41065 - (ViewConfiguration.getLongPressTimeout() shr 16)).toChar(),
                            54 - ((Process.getThreadPriority(0) + 20) shr 6)
                        ) as Class<*>
                        val methodName = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, -1, methodName)
                        method = type.getMethod(methodName[0] as String, Any::class.java, Any::class.java)
                        cache.put(-1691766329, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                continue
            }
            val chars = CharArray(length)
            state.index = 0
            while (true) {
                val position = state.index
                if (position >= length) {
                    break
                }
                val step = counterA + 3
                counterB = step % 128
                chars[position] = values[position].toInt().toChar()
                try {
                    val cache = ReflectionLoader.methodCache
                    var method = cache.get(-1691766329)
                    if (method == null) {
                        val type = ReflectionLoader.loadClass(
                            (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 1425,
                            (41064 - TextUtils.lastIndexOf("", '0', 0)).toChar(),
                            54 - View.MeasureSpec.makeMeasureSpec(0, 0)
                        ) as Class<*>
                        val methodName = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, -1, methodName)
                        method = type.getMethod(methodName[0] as String, Any::class.java, Any::class.java)
                        cache.put(-1691766329, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val next = counterB + 83
                counterA = next % 128
            }
            val text = String(chars)
            val step = counterA + 65
            counterB = step % 128
            if (step % 2 != 0) {
                out[0] = text
                return
            }
            throw NullPointerException()
        }
    }

    @JvmStatic
    fun dispatchInfo(args: Array<Any?>, salt: Int, negatedSalt: Int, timestamp: Int): Any? {
        return createInfo(args)
    }

    private fun buildDelegate(): getAccessibilityDelegate {
        val c = (-16777216 - Color.rgb(0, 0, 0)).toChar()
        val i = 102 - (ViewConfiguration.getWindowTouchSlop() shr 8)
        val i1 = Color.green(0) + 28
        var temp_string = arrayOfNulls<Any>(1)
        decodeString(c, i, i1, temp_string)
        var encoded_string = (temp_string[0] as String).intern()
        return getAccessibilityDelegate(
            ServiceLocator.resolve(onReceiveContent::class) as onReceiveContent? ?: throw NotImplementedError(onReceiveContent::class.simpleName + encoded_string),
            ServiceLocator.resolve(getWindowInsetsController::class) as getWindowInsetsController? ?: throw NotImplementedError(getWindowInsetsController::class.simpleName + encoded_string),
            ServiceLocator.resolve(getAutofillId::class) as getAutofillId? ?: throw NotImplementedError(getAutofillId::class.simpleName + encoded_string),
            ServiceLocator.resolve(getReceiveContentMimeTypes::class) as getReceiveContentMimeTypes? ?: throw NotImplementedError(getReceiveContentMimeTypes::class.simpleName + encoded_string),
            ServiceLocator.resolve(dispatchHoverEvent::class) as dispatchHoverEvent? ?: throw NotImplementedError(dispatchHoverEvent::class.simpleName + encoded_string),
            ServiceLocator.resolve(setNextFocusUpId::class) as setNextFocusUpId? ?: throw NotImplementedError(setNextFocusUpId::class.simpleName + encoded_string),
            ServiceLocator.resolve(getAutofillValue::class) as getAutofillValue? ?: throw NotImplementedError(getAutofillValue::class.simpleName + encoded_string),
            ServiceLocator.resolve(removeOnLayoutChangeListener::class) as removeOnLayoutChangeListener? ?: throw NotImplementedError(removeOnLayoutChangeListener::class.simpleName + encoded_string)
        )
    }

    private fun buildProvider(): getAccessibilityNodeProvider {
        val c = (TextUtils.lastIndexOf("", '0', 0) + 1).toChar()
        val i = TextUtils.indexOf("", "", 0) + 102
        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val i1 = (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 28
        var temp_string = arrayOfNulls<Any>(1)
        decodeString(c, i, i1, temp_string)
        var encoded_string = (temp_string[0] as String).intern()
        return getAccessibilityNodeProvider(
            ServiceLocator.resolve(onProvideVirtualStructure::class) as onProvideVirtualStructure? ?: throw NotImplementedError(onProvideVirtualStructure::class.simpleName + encoded_string),
            ServiceLocator.resolve(getAccessibilityClassName::class) as getAccessibilityClassName? ?: throw NotImplementedError(getAccessibilityClassName::class.simpleName + encoded_string),
            ServiceLocator.resolve(performReceiveContent::class) as performReceiveContent? ?: throw NotImplementedError(performReceiveContent::class.simpleName + encoded_string),
            ServiceLocator.resolve(onInitializeAccessibilityNodeInfo::class) as onInitializeAccessibilityNodeInfo? ?: throw NotImplementedError(onInitializeAccessibilityNodeInfo::class.simpleName + encoded_string),
            ServiceLocator.resolve(onProvideContentCaptureStructure::class) as onProvideContentCaptureStructure? ?: throw NotImplementedError(onProvideContentCaptureStructure::class.simpleName + encoded_string)
        )
    }

    @JvmStatic
    fun getDelegate(screen: CaptureModule): getAccessibilityDelegate {
        val i = inferenceCounter + 79
        sessionCounter = i % 128
        val n = buildDelegate()
        val i2 = inferenceCounter + 59
        sessionCounter = i2 % 128
        return n
    }

    @JvmStatic
    fun makeHeading(context: Context, tag: String?): setAccessibilityHeading {
        val i = inferenceCounter + 53
        sessionCounter = i % 128
        val n: setAccessibilityHeading
        if (i % 2 == 0) {
            n = setAccessibilityHeading { registerFactories() }
        } else {
            n = setAccessibilityHeading { registerFactories() }
            val divisor = 0
            15 / divisor
        }
        val i1 = inferenceCounter + 63
        sessionCounter = i1 % 128
        if (i1 % 2 == 0) {
            return n
        }
        throw NullPointerException()
    }

    private fun registerFactories() {
        val i = inferenceCounter + 75
        sessionCounter = i % 128
        ServiceLocator.register(getReceiveContentMimeTypes::class, MimeTypesFactory)
        ServiceLocator.register(onInitializeAccessibilityNodeInfo::class, NodeInfoFactory)
        ServiceLocator.register(getAccessibilityClassName::class, AccessibilityClassNameFactory)
        ServiceLocator.register(onProvideAutofillStructure::class, AutofillStructureProvider)
        ServiceLocator.register(onProvideContentCaptureStructure::class, ContentCaptureStructureProvider)
        ServiceLocator.register(onProvideVirtualStructure::class, VirtualStructureProvider)
        ServiceLocator.register(performReceiveContent::class, ReceiveContentActionFactory)
        ServiceLocator.register(getAutofillId::class, AutofillIdFactory)
        ServiceLocator.register(onReceiveContent::class, ReceiveContentProvider)
        ServiceLocator.register(setOnReceiveContentListener::class, ContentListenerProvider)
        ServiceLocator.register(setAutofillId::class, AutofillIdProvider)
        ServiceLocator.register(getAutofillType::class, AutofillTypeProvider)
        ServiceLocator.register(onProvideAutofillVirtualStructure::class, StructureProvider)
        ServiceLocator.register(isImportantForAutofill::class, ImportantForAutofillCheckFactory)
        ServiceLocator.register(setImportantForAutofill::class, ImportantForAutofillUpdateFactory)
        ServiceLocator.register(autofill::class, AutofillFactory)
        ServiceLocator.register(getAutofillValue::class, AutofillValueFactory)
        ServiceLocator.register(getNextFocusRightId::class, NextFocusRightIdFactory)
        ServiceLocator.register(getNextFocusUpId::class, NextFocusUpIdFactory)
        ServiceLocator.register(getImportantForAutofill::class, ImportantForAutofillFactory)
        val i2 = sessionCounter + 19
        inferenceCounter = i2 % 128
        if (i2 % 2 != 0) {
            return
        }
        throw NullPointerException()
    }

    private fun createInfo(args: Array<Any?>): Any? {
        args[0] as CaptureModule
        val i = sessionCounter + 115
        inferenceCounter = i % 128
        if (i % 2 != 0) {
            val n2 = buildInfo()
            val i1 = sessionCounter + 67
            inferenceCounter = i1 % 128
            return n2
        }
        buildInfo()
        throw NullPointerException()
    }

    private fun buildInfo(): addExtraDataToAccessibilityNodeInfo {
        var temp = ServiceLocator.resolve(onProvideAutofillStructure::class)
        return if (temp !== null) {
            addExtraDataToAccessibilityNodeInfo(temp as onProvideAutofillStructure)
        } else {
            var temp_name = onProvideAutofillStructure::class.simpleName
            val c = ((Process.getThreadPriority(0) + 20) shr 6).toChar()
            var temp_suffix = TextUtils.getCapsMode("", 0, 0) + 102
            val i1 = 28 - (ViewConfiguration.getTapTimeout() shr 16)
            val temp_string = arrayOfNulls<Any>(1)
            decodeString(c, temp_suffix, i1, temp_string)
            throw NotImplementedError(temp_name + (temp_string[0] as String).intern())
        }
    }

    init {
        initKeys()
        counterA = 0
        counterB = 1
        sessionCounter = 0
        inferenceCounter = 1
        initCharTable()

        val i = inferenceCounter + 11
        sessionCounter = i % 128
        if (i % 2 != 0) {
            throw NullPointerException()
        }
    }

    @JvmStatic
    fun getInfo(screen: CaptureModule): addExtraDataToAccessibilityNodeInfo {
        return dispatchInfo(arrayOf<Any?>(screen), -165910132, 165910132, System.currentTimeMillis().toInt()) as addExtraDataToAccessibilityNodeInfo
    }

    // Builds a short string whose bytes are running sums over the byte table.
    private fun decodeBytes(count: Short, start: Short, offset: Short, out: Array<Any?>) {
        val table = byteTable
        val size = count * 4 + 1
        var value = 102 - start * 3
        var position = offset + 4
        val bytes = ByteArray(size)
        var index = 0
        if (table == null) {
            value = size + position
        }
        while (true) {
            bytes[index] = value.toByte()
            index++
            position++
            if (index == size) {
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            value += table!![position]
        }
    }

    @JvmStatic
    fun initCharTable() {
        val cs = CharArray(1450)
        ByteBuffer.wrap("".toByteArray(charset("ISO-8859-1"))).asCharBuffer().get(cs, 0, 1450)
        charTable = cs
        longKey = -5946703130724654411L
    }

    @JvmStatic
    fun initKeys() {
        byteTable = byteArrayOf()
        keyConstant = 254
    }
}

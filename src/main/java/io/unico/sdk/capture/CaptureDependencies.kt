package io.unico.sdk.capture

import android.content.Context
import android.graphics.Color
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import lf.ListFactory
import java.lang.reflect.Method

class CaptureDependencies(
    context: Context
) {

    init {
        FocusableProviderRegistry.register(
            ListFactory.listOf(
                arrayOf(
                    ModuleDefinition {
                        FocusableProviderRegistry.provide(Context::class, ContextProvider(context))
                        FocusableProviderRegistry.provide(KeyboardNavigationClusterProvider::class, KeyboardNavigationClusterFactory)
                        FocusableProviderRegistry.provide(FocusableProvider::class, FocusableFactory)
                        FocusableProviderRegistry.provide(ContextClickableProvider::class, ContextClickableFactory)
                        FocusableProviderRegistry.provide(SetNextFocusForwardIdProvider::class, NextFocusDownSupplier)
                        FocusableProviderRegistry.provide(AutofillIdProvider::class, AutofillIdFactory)
                        FocusableProviderRegistry.provide(AutofillTypeSupplier::class, AutofillTypeFactory)
                        FocusableProviderRegistry.bind(SystemWindowInsetsProvider::class, WindowInsetsProvider)
                        FocusableProviderRegistry.bind(VisibilityChangeProvider::class, CameraSessionSupplier)
                        FocusableProviderRegistry.provide(SurfaceTextureListenerSource::class, SurfaceTextureListenerProvider)
                        FocusableProviderRegistry.bind(HoverEventSource::class, HoverEventProvider)
                        val charSeed = ExpandableListView.getPackedPositionChild(0L) + 1921494196
                        val mask = (-33 - Gravity.getAbsoluteGravity(0, 0)).toByte()
                        val offset = View.getDefaultSize(0, 0) - 1169681252
                        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                        val shift = (-119 - (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1)).toShort()
                        val complexToFloat = TypedValue.complexToFloat(0)
                        val lengthSeed = (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) - 94
                        val decoded = arrayOfNulls<Any>(1)
                        decode(charSeed, mask, offset, shift, lengthSeed, decoded)
                        val name = (decoded[0] as String).intern()
                        FocusableProviderRegistry.provideNamed(
                            name,
                            WindowInsetsControllerSource::class,
                            WindowInsetsControllerProvider
                        )
                        val step = callStep + 15
                        callCount = step % 128
                        val parity = step % 2
                    }
                )
            )
        )
    }

    private val lazyProvider = lazy { NextFocusDownSupplier }

    private fun provider(): SetNextFocusForwardIdProvider {
        val step = callStep + 85
        callCount = step % 128
        val parity = step % 2
        val value = lazyProvider.value
        val endStep = callStep + 115
        callCount = endStep % 128
        val endParity = endStep % 2
        return value
    }

    suspend fun load(): LoadResult? {
        val step = callStep + 95
        callCount = step % 128
        val result: LoadResult?
        if ((if (step % 2 != 0) 1 else 0) != 0) {
            result = provider().fetch()
            val quotient = 23 / 0
        } else {
            result = provider().fetch()
        }
        return result
    }

    companion object {

        private var nameData: ByteArray? = null
        private var nameSeed = 0
        private var lengthKey = 0
        private var shortData: ShortArray? = null
        private var byteData: ByteArray? = null
        private var indexKey = 0
        private var charKey = 0
        private var decodeCount = 0
        private var decodeStep = 0
        private var callCount = 0
        private var callStep = 0

        lateinit var qualifier: String

        init {
            initNameData()
            decodeCount = 0
            decodeStep = 1
            callCount = 0
            callStep = 1
            initKeys()
            val charSeed = 1921494195 - (ViewConfiguration.getLongPressTimeout() shr 16)
            val mask = ((ViewConfiguration.getTapTimeout() shr 16) - 33).toByte()
            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
            val offset = -1169681251 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)
            val shift = (-119 - Color.blue(0)).toShort()
            val lengthSeed = (ViewConfiguration.getJumpTapTimeout() shr 16) - 94
            val decoded = arrayOfNulls<Any>(1)
            decode(charSeed, mask, offset, shift, lengthSeed, decoded)
            qualifier = (decoded[0] as String).intern()
            val step = callStep + 65
            callCount = step % 128
            if ((if (step % 2 != 0) 47 else 40) != 40) {
                throw NullPointerException()
            }
        }

        /** Rebuilds a string from the key tables and stores it in out[0]. */
        private fun decode(charSeed: Int, mask: Byte, offset: Int, shift: Short, lengthSeed: Int, out: Array<Any?>) {
            val state = DecoderState()
            val builder = StringBuilder()
            val lengthKeyValue = lengthKey
            var length: Int = try {
                var method = ReflectionCache.methods[-1125839853]
                if (method == null) {
                    val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                    val type = ReflectionCache.loadClass(
                        (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1) + 777,
                        (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar(),
                        TextUtils.getOffsetAfter("", 0) + 66
                    ) as Class<*>
                    val first = (-1).toByte()
                    val second = (first + 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeName(first, second.toShort(), second.toShort(), name)
                    method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    ReflectionCache.methods[-1125839853] = method
                }
                (method as Method).invoke(null, lengthSeed, lengthKeyValue) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val negative = if (length == -1) 1 else 0
            if (negative != 0) {
                val step = decodeStep + 99
                decodeCount = step % 128
                val parity = step % 2
                var data = byteData
                if (data != null) {
                    val size = data.size
                    val converted = ByteArray(size)
                    var index = 0
                    while ((if (index < size) 0 else 1) == 0) {
                        val innerStep = decodeStep + 103
                        decodeCount = innerStep % 128
                        val innerParity = innerStep % 2
                        val value = data[index]
                        val convertedValue: Byte = try {
                            var method = ReflectionCache.methods[1596591555]
                            if (method == null) {
                                val classIndex = 1929 - (ViewConfiguration.getTouchSlop() shr 8)
                                val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                                val type = ReflectionCache.loadClass(
                                    classIndex,
                                    ((if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1) + 53090).toChar(),
                                    40 - TextUtils.getOffsetBefore("", 0)
                                ) as Class<*>
                                val flag = (-1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeName(flag, (flag.toInt() and 0x37).toByte().toShort(), 0, name)
                                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                ReflectionCache.methods[1596591555] = method
                            }
                            (method as Method).invoke(null, value.toInt()) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        converted[index] = convertedValue
                        index++
                    }
                    val endStep = decodeStep + 81
                    decodeCount = endStep % 128
                    val endParity = endStep % 2
                    data = converted
                }
                if (data != null) {
                    val bytes = byteData
                    val indexKeyValue = indexKey
                    val position: Int = try {
                        var method = ReflectionCache.methods[-1125839853]
                        if (method == null) {
                            val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                            val type = ReflectionCache.loadClass(
                                778 - (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1),
                                (TextUtils.lastIndexOf("", '0', 0) + 1).toChar(),
                                View.resolveSize(0, 0) + 66
                            ) as Class<*>
                            val first = (-1).toByte()
                            val second = (first + 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(first, second.toShort(), second.toShort(), name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            ReflectionCache.methods[-1125839853] = method
                        }
                        (method as Method).invoke(null, offset, indexKeyValue) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    length = ((bytes!![position].toLong() xor 0x4d8aeaa8b91b82eeL).toInt().toByte()
                            + (lengthKey.toLong() xor 0x4d8aeaa8b91b82eeL).toInt()).toByte().toInt()
                } else {
                    length = ((shortData!![offset + (indexKey.toLong() xor 0x4d8aeaa8b91b82eeL).toInt()].toLong()
                            xor 0x4d8aeaa8b91b82eeL).toInt().toShort()
                            + (lengthKey.toLong() xor 0x4d8aeaa8b91b82eeL).toInt()).toShort().toInt()
                }
            }
            if (length > 0) {
                val step = decodeCount + 65
                decodeStep = step % 128
                val start: Int
                val adjust: Int
                if (step % 2 == 0) {
                    start = ((offset % length) shr 4) ushr (indexKey / 5587536298087514862L).toInt()
                    adjust = if ((if (negative != 0) 59 else 92) != 92) 1 else 0
                } else {
                    start = offset + length - 2 + (indexKey.toLong() xor 0x4d8aeaa8b91b82eeL).toInt()
                    adjust = if ((if (negative != 0) 28 else 57) == 28) 1 else 0
                }
                state.index = start + adjust
                val charKeyValue = charKey
                val result: Any? = try {
                    var method = ReflectionCache.methods[1493736226]
                    if (method == null) {
                        val classIndex = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 1033
                        val classChar = (35043 - Color.alpha(0)).toChar()
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val type = ReflectionCache.loadClass(
                            classIndex,
                            classChar,
                            (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 60
                        ) as Class<*>
                        val flag = (-1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(flag, (flag.toInt() and 0x35).toByte().toShort(), 0, name)
                        method = type.getMethod(
                            name[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Any::class.java
                        )
                        ReflectionCache.methods[1493736226] = method
                    }
                    (method as Method).invoke(null, state, charSeed, charKeyValue, builder)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (result as StringBuilder).append(state.current)
                state.previous = state.current
                var data = byteData
                if (data != null) {
                    val copyStep = decodeCount + 43
                    decodeStep = copyStep % 128
                    val copyParity = copyStep % 2
                    val size = data.size
                    val converted = ByteArray(size)
                    for (index in 0 until size) {
                        val innerStep = decodeCount + 83
                        decodeStep = innerStep % 128
                        val innerParity = innerStep % 2
                        converted[index] = (data[index].toLong() xor 0x4d8aeaa8b91b82eeL).toInt().toByte()
                    }
                    data = converted
                }
                var position: Int
                val fromBytes: Int
                if (data != null) {
                    position = 1
                    fromBytes = 1
                } else {
                    position = 1
                    fromBytes = 0
                }
                while (true) {
                    state.counter = position
                    if ((if (state.counter < length) 90 else 77) == 77) {
                        break
                    }
                    if ((if (fromBytes != 0) 8 else 39) != 8) {
                        val value = (shortData!![state.index--].toLong() xor 0x4d8aeaa8b91b82eeL).toInt().toShort()
                        state.current = (state.previous.code + ((value + shift).toShort().toInt() xor mask.toInt())).toChar()
                    } else {
                        val value = (byteData!![state.index--].toLong() xor 0x4d8aeaa8b91b82eeL).toInt().toByte()
                        state.current = (state.previous.code + ((value + shift).toByte().toInt() xor mask.toInt())).toChar()
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    position = state.counter + 1
                }
            }
            out[0] = builder.toString()
        }

        @JvmStatic
        fun initKeys() {
            indexKey = -55809654
            lengthKey = -1189379405
            charKey = 878956846
            byteData = byteArrayOf()
        }

        /** Builds a short method name from [nameData] and stores it in out[0]. */
        private fun decodeName(first: Byte, second: Short, third: Short, out: Array<Any?>) {
            val data = nameData
            var value = 120 - second
            var index = first + 4
            val size = third * 4 + 1
            val bytes = ByteArray(size)
            val last = size - 1
            var position: Int
            if (data == null) {
                value += -last
                position = 0
            } else {
                position = 0
            }
            while (true) {
                index++
                bytes[position] = value.toByte()
                if (position == last) {
                    out[0] = java.lang.String(bytes, 0).toString()
                    return
                }
                position++
                value += -data!![index]
            }
        }

        @JvmStatic
        fun initNameData() {
            nameData = byteArrayOf()
            nameSeed = 254
        }
    }
}

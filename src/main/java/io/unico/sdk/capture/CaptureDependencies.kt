/*
 * Wires the capture module's dependencies into a shared registry and exposes typed lookups on top
 * of it. Constructing an instance first loads CaptureModule in the init block. The Context
 * constructor then registers a module of providers, one of them under a name that decode builds
 * from static key tables. The lazy properties look up their providers only on first use, and
 * instance methods delegate to them. The companion object holds static lookups that return null on
 * failure, plus createInitializer, which defers registration of factories until the returned
 * initializer runs.
 */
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
import java.lang.reflect.Method
import br.com.makrosystems.haven.HavenSDK
import android.os.Process
import android.view.KeyEvent
import io.unico.sdk.capture.ServiceLocator
import io.unico.sdk.capture.ServiceLocator as FocusableProviderRegistry
import io.unico.sdk.capture.ServiceLocator as ServiceRegistry
import io.unico.sdk.capture.Module as DependencyInitializer
import io.unico.sdk.capture.setKeyboardNavigationCluster as KeyboardNavigationClusterProvider
import io.unico.sdk.capture.CameraSessionFactory as KeyboardNavigationClusterFactory
import io.unico.sdk.capture.isFocusable as FocusableProvider
import io.unico.sdk.capture.CaptureDependency as ContextClickableProvider
import io.unico.sdk.capture.setContextClickable3 as ContextClickableFactory
import io.unico.sdk.capture.setNextFocusForwardId as SetNextFocusForwardIdProvider
import io.unico.sdk.capture.dispatchWindowInsetsAnimationPrepare as SystemWindowInsetsProvider
import io.unico.sdk.capture.dispatchHoverEvent as HoverEventSource
import io.unico.sdk.capture.getWindowInsetsController as WindowInsetsControllerSource
import io.unico.sdk.capture.getKeepScreenOn as LoadResult

/**
 * The no-argument constructor runs only the property initializers and the init block. It does not
 * register the module defined in the Context constructor.
 */
class CaptureDependencies() {


    /**
     * Delegating to this() runs lazyProvider's initializer and the init block that loads
     * CaptureModule before any line of this body. So CaptureModule is always loaded before the
     * module defined here is registered.
     */
    constructor(context: Context) : this() {

        // FocusableProviderRegistry and ServiceRegistry are both import aliases of ServiceLocator,
        // so every registration and resolve in this file hits the same registry. Spreading arrayOf
        // into listOf yields a one-element list holding the module below.
        FocusableProviderRegistry.register(
            listOf(
                *arrayOf(
                    ModuleDefinition {
                        // Context lookups resolve to a ContextProvider wrapping the context given
                        // to this constructor, not to any later context.
                        FocusableProviderRegistry.provide(Context::class, ContextProvider(context))
                        FocusableProviderRegistry.provide(KeyboardNavigationClusterProvider::class, KeyboardNavigationClusterFactory)
                        FocusableProviderRegistry.provide(FocusableProvider::class, FocusableFactory(context))
                        FocusableProviderRegistry.provide(ContextClickableProvider::class, ContextClickableFactory)
                        FocusableProviderRegistry.provide(SetNextFocusForwardIdProvider::class, NextFocusDownSupplier())
                        FocusableProviderRegistry.provide(getAutofillId::class, AutofillIdFactory)
                        FocusableProviderRegistry.provide(getAutofillType::class, AutofillTypeSupplier())
                        // From here on, some keys go through bind and others through provide.
                        // Those are separate ServiceLocator calls, so moving a key from one call
                        // to the other changes how the registry handles it.
                        FocusableProviderRegistry.bind(SystemWindowInsetsProvider::class, WindowInsetsProvider)
                        FocusableProviderRegistry.bind(VisibilityChangeProvider::class, CameraSessionSupplier)
                        FocusableProviderRegistry.provide(SurfaceTextureListenerSource::class, SurfaceTextureListenerProvider)
                        FocusableProviderRegistry.bind(HoverEventSource::class, HoverEventProvider)
                        // The five arguments for decode are built from framework calls and fixed
                        // constants. They must stay in the order decode declares: charSeed, mask,
                        // offset, shift, lengthSeed.
                        val charSeed = ExpandableListView.getPackedPositionChild(0L) + 1921494196
                        val mask = (-33 - Gravity.getAbsoluteGravity(0, 0)).toByte()
                        val offset = View.getDefaultSize(0, 0) - 1169681252
                        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                        val shift = (-119 - (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1)).toShort()
                        val complexToFloat = TypedValue.complexToFloat(0)
                        val lengthSeed = (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) - 94
                        val decoded = arrayOfNulls<Any>(1)
                        // decode returns nothing. It writes its result into decoded[0], so the
                        // one-element array is the out-parameter.
                        decode(charSeed, mask, offset, shift, lengthSeed, decoded)
                        // intern() returns the canonical String instance, so the name equals any
                        // other interned copy by reference as well as by value.
                        val name = (decoded[0] as String).intern()
                        // This is the only named binding in the module. A lookup of
                        // WindowInsetsControllerSource has to supply the same decoded name to
                        // match it.
                        FocusableProviderRegistry.provideNamed(
                            name,
                            WindowInsetsControllerSource::class,
                            WindowInsetsControllerProvider
                        )
                        // callCount and callStep are companion fields shared by every instance.
                        // This constructor, provider, load and the companion init all update them,
                        // each keeping callCount within 0..127.
                        val step = callStep + 15
                        callCount = step % 128
                        val parity = step % 2
                    }
                )
            )
        )
    }

    /**
     * lazy defaults to synchronized mode. The NextFocusDownSupplier instance serves as the
     * initializer and runs at most once, on the first read of value.
     */
    private val lazyProvider = lazy(NextFocusDownSupplier())

    /**
     * Every call returns the same cached value. Only the first call, from any thread, triggers
     * construction through NextFocusDownSupplier.
     */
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

    /**
     * Suspends while fetch runs on the lazily created provider. A null result from fetch passes
     * straight through to the caller.
     */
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
        // Any exception thrown by fetch propagates to the caller, because nothing in load catches
        // it.
        return result
    }

    /**
     * Runs after lazyProvider's initializer and before the delegated properties below. Those
     * delegates resolve nothing until first read, so CaptureModule is in the registry before any
     * of them look it up.
     */
    init {
        ServiceLocator.loadModules(
            listOf(
                CaptureModule()
            )
        )
    }

    /**
     * lookUpDependency runs on first read of the property and its result is cached. If the
     * dependency is missing, the failure shows up at that first getter call, not at construction.
     */
    private val stringProvider by lazy { lookUpDependency<StringProvider>() }

    private val textProvider by lazy { lookUpDependency<TextProvider>() }

    private val handleFactory by lazy { lookUpDependency<CaptureHandleFactory>() }

    private val settingsProvider by lazy { lookUpDependency<SettingsProvider>() }

    private val settingsValidator by lazy { lookUpDependency<SettingsValidator>() }


    /**
     * Each call goes to the same TextProvider instance, resolved once on first use.
     */
    fun getText(): String {
        return textProvider.getText()
    }

    fun getString(): String {
        return stringProvider.getString()
    }

    fun getSettings(): CaptureSettings {
        return settingsProvider.getSettings()
    }

    /**
     * The callback defaults to null and is passed unchanged to the factory. Every call asks the
     * factory for a handle, and the factory alone decides whether that handle is new or shared.
     */
    fun createHandle(callback: CaptureCallback? = null): CaptureHandle {
        return handleFactory.create(callback)
    }

    /**
     * Both arguments may be null. How nulls are treated is left entirely to SettingsValidator.
     */
    fun validate(value: String?, settings: CaptureSettings?): Boolean {
        return settingsValidator.validate(value, settings)
    }



    /**
     * All fields here are static and shared across instances. The two init blocks and the field
     * initializers between them run once, in the order they appear, when the companion object is
     * first loaded.
     */
    companion object {

        /**
         * nameData feeds decodeName, while lengthKey, shortData, byteData, indexKey and charKey
         * feed decode. All of them are filled in by initNameData and initKeys before decode first
         * runs.
         */
        private var nameData: ByteArray? = null
        private var nameSeed = 0
        private var lengthKey = 0
        private var shortData: ShortArray? = null
        private var byteData: ByteArray? = null
        private var indexKey = 0
        private var charKey = 0
        /**
         * decodeCount and decodeStep are updated only inside decode, each kept below 128 by the
         * modulo. Their parity chooses between the two start formulas in decode.
         */
        private var decodeCount = 0
        private var decodeStep = 0
        private var callCount = 0
        private var callStep = 0

        /**
         * Set once by the companion init below. Since reading it forces companion initialization,
         * it is assigned by the time any caller sees it.
         */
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
            // The decoded value is interned and cached for the life of the process. decode is not
            // run again for this value.
            qualifier = (decoded[0] as String).intern()
            val step = callStep + 65
            callCount = step % 128
            // callStep was set to 1 just above, so step is 66 and callCount becomes 66. Since 66
            // is even, the condition picks 40 and nothing is thrown.
            if ((if (step % 2 != 0) 47 else 40) != 40) {
                throw NullPointerException()
            }
        }

        /** Rebuilds a string from the key tables and stores it in out[0]. */
        private fun decode(charSeed: Int, mask: Byte, offset: Int, shift: Short, lengthSeed: Int, out: Array<Any?>) {
            // state carries index, counter, previous and current across the reflective call and
            // the character loop. builder collects the output.
            val state = DecoderState()
            val builder = StringBuilder()
            val lengthKeyValue = lengthKey
            var length: Int = try {
                // Reflected methods are cached in ReflectionCache.methods under a fixed int key.
                // Only the first decode pays for loading the class, building the name with
                // decodeName and running getMethod; later calls reuse the Method. The same key is
                // filled again at 254, so both sites must look up the same method.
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
                // Method.invoke wraps exceptions from the target in InvocationTargetException.
                // Rethrowing its cause hands callers the original exception, and when there is no
                // cause, e itself is rethrown.
                throw e.cause ?: e
            }
            // A length of -1 means the length has to be recomputed from the static tables. Any
            // other value from the reflective call is used as it stands.
            val negative = if (length == -1) 1 else 0
            if (negative != 0) {
                val step = decodeStep + 99
                decodeCount = step % 128
                val parity = step % 2
                // Each byte of byteData passes through a second reflective method that takes one
                // int, and the results are collected in converted. Only whether data is null then
                // chooses between the two length formulas below.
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
                    // The table position comes from the same two-int method as the length, applied
                    // here to offset and indexKey.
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
                    // The table byte and lengthKey are each XORed with the same 64-bit constant
                    // and truncated to int. The byte is narrowed, the two are added, and the sum
                    // is narrowed to a byte again, so this branch always gives a length in
                    // -128..127.
                    length = ((bytes!![position].toLong() xor 0x4d8aeaa8b91b82eeL).toInt().toByte()
                            + (lengthKey.toLong() xor 0x4d8aeaa8b91b82eeL).toInt()).toByte().toInt()
                } else {
                    // Here shortData is indexed at offset plus the transformed indexKey. Narrowing
                    // to short keeps the length within -32768..32767.
                    length = ((shortData!![offset + (indexKey.toLong() xor 0x4d8aeaa8b91b82eeL).toInt()].toLong()
                            xor 0x4d8aeaa8b91b82eeL).toInt().toShort()
                            + (lengthKey.toLong() xor 0x4d8aeaa8b91b82eeL).toInt()).toShort().toInt()
                }
            }
            // A length of zero or less skips the whole build, so out[0] receives an empty
            // builder's string.
            if (length > 0) {
                val step = decodeCount + 65
                decodeStep = step % 128
                val start: Int
                val adjust: Int
                // The parity of decodeCount + 65 chooses between the two formulas for the start
                // index. The shared counters at call time therefore affect where reading begins.
                if (step % 2 == 0) {
                    start = ((offset % length) shr 4) ushr (indexKey / 5587536298087514862L).toInt()
                    adjust = if ((if (negative != 0) 59 else 92) != 92) 1 else 0
                } else {
                    start = offset + length - 2 + (indexKey.toLong() xor 0x4d8aeaa8b91b82eeL).toInt()
                    adjust = if ((if (negative != 0) 28 else 57) == 28) 1 else 0
                }
                // state.index is the first table index to read. The loop below post-decrements it,
                // so characters come from descending positions.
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
                // previous holds the character just emitted. Each later character is computed as
                // an offset from it.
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
                // fromBytes records whether byteData exists. That flag, not the converted copy,
                // decides which table the loop reads.
                if (data != null) {
                    position = 1
                    fromBytes = 1
                } else {
                    position = 1
                    fromBytes = 0
                }
                // counter runs from 1 up to length - 1, so together with the first character
                // appended at 322 the result has exactly length characters.
                while (true) {
                    state.counter = position
                    if ((if (state.counter < length) 90 else 77) == 77) {
                        break
                    }
                    if ((if (fromBytes != 0) 8 else 39) != 8) {
                        val value = (shortData!![state.index--].toLong() xor 0x4d8aeaa8b91b82eeL).toInt().toShort()
                        // Each table value is XORed with the constant, shifted and narrowed, then
                        // XORed with mask, and the result is added to previous's code. For
                        // example, previous 'A' (65) with a term of 1 gives 'B' (66). Reordering
                        // reads therefore changes every character after the change.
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
            // Callers read out[0] and cast it to String.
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
            // The result is built by starting at 120 - second, writing that value as a byte, then
            // subtracting the next nameData byte before each further write.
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
                    // This String(bytes, hibyte) constructor sets the high byte of every char to
                    // 0, so each byte becomes a char in 0..255 taken from its low 8 bits.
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

        /**
         * Builds the initialization action used by the capture module.
         */

        @JvmStatic
        fun createInitializer(
            context: Context,
            certificate: String,
            isSandbox: Boolean
        ): DependencyInitializer {
            // Returning a DependencyInitializer that captures the three arguments delays all
            // registration until the initializer is invoked. Calling createInitializer by itself
            // registers nothing.
            return DependencyInitializer {
                registerDependencies(
                    context = context,
                    isSandbox = isSandbox,
                    certificate = certificate
                )
            }
        }

        /**
         * Registers a factory for every dependency of the capture module.
         */
        @JvmStatic
        private fun registerDependencies(
            context: Context,
            isSandbox: Boolean,
            certificate: String
        ) {
            // Each registration maps a class to its own factory. Registering the same class twice
            // would leave the choice between entries to ServiceLocator's duplicate rule.
            ServiceLocator.register(HavenSDK::class) { HavenSDK() }

            // FocusableFactory and DecodedLookupAction at 459 are passed as existing objects
            // rather than new lambdas, so they are not created per registration call.
            ServiceLocator.register(CaptureRepository::class, FocusableFactory)

            ServiceLocator.register(CaptureServiceImpl::class) { CaptureServiceImpl() }

            ServiceLocator.register(CaptureTracker::class) { CaptureTracker() }

            ServiceLocator.register(CaptureAnalyzer::class) { CaptureAnalyzer() }

            // This is the only factory that uses the initializer's arguments. Settings built by it
            // carry the context, sandbox flag and certificate given to createInitializer.
            ServiceLocator.register(CaptureSettings::class) {
                CaptureSettings(context, isSandbox, certificate)
            }

            ServiceLocator.register(CaptureStorage::class) { CaptureStorage() }

            ServiceLocator.register(CaptureValidator::class) { CaptureValidator() }

            ServiceLocator.register(CaptureDispatcher::class) { CaptureDispatcher() }

            ServiceLocator.register(CaptureUseCase::class) { CaptureUseCase() }

            ServiceLocator.register(CaptureService::class, DecodedLookupAction)

            ServiceLocator.register(CaptureGateway::class) { CaptureGateway() }

            ServiceLocator.register(CaptureMapper::class) { CaptureMapper() }

            ServiceLocator.register(CaptureProcessor::class) { CaptureProcessor() }

            ServiceLocator.register(CaptureHandler::class) { CaptureHandler() }

            ServiceLocator.register(CaptureReporter::class) { CaptureReporter() }
        }

       /**
        * This second group of state backs decryptString, decodeMethodName and the static getters.
        * lookupCounter and resultCounter are read and written by getStore, getOptions and
        * getController, so calling one affects the branches the others take.
        */
       private var nameBytes: ByteArray? = null
       private var nameSeedThird: Int = 0
       private var cipherKey: IntArray? = null
       private var cipherCounterA = 0
       private var cipherCounterB = 1
       private var lookupCounter = 0
       private var resultCounter = 1

       /**
        * With lookupCounter at its initial 0, step is 25, which makes resultCounter 25. Since 25
        * is odd, nothing is thrown.
        */
       init {
          initNameBytes()
          resetCipherKey()
          val step = lookupCounter + 25
          resultCounter = step % 128
          if (step % 2 == 0) {
             throw ArithmeticException("/ by zero")
          }
       }

       @JvmStatic
       fun getStore(): CaptureStore? {
          // Trace of a first call, assuming no other getter ran (resultCounter 25): start is 102,
          // which is even, so branch is 95 and the resolve at 501 is used.
          val start = resultCounter + 77
          lookupCounter = start % 128
          val branch = if (start % 2 != 0) 96 else 95
          var store: CaptureStore? = null
          val resolved: CaptureStore = try {
             if (branch == 96) {
                ServiceRegistry.resolve(CaptureStore::class)
                throw NullPointerException()
             }
             val instance = ServiceRegistry.resolve(CaptureStore::class)
             // When the registry has no CaptureStore, a NotImplementedError is built from the
             // class name and decryptString's text. The catch at 511 swallows it along with any
             // other Throwable, so callers only ever receive null.
             if (instance == null) {
                val simpleName = CaptureStore::class.simpleName
                val encrypted = intArrayOf()
                val length = 28 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
                val decrypted = arrayOfNulls<Any>(1)
                decryptString(encrypted, length, decrypted)
                throw NotImplementedError(simpleName + (decrypted[0] as String).intern())
             }
             instance as CaptureStore
          } catch (e: Throwable) {
             return store
          }
          // Continuing the trace with resultCounter 25: next is 66, lookupCounter becomes 66, and
          // step is 89. Because 89 is odd, the resolved store is assigned and returned.
          val next = resultCounter + 41
          val mixed = next % 128
          lookupCounter = mixed
          val step = mixed + 23
          resultCounter = step % 128
          try {
             if (step % 2 == 0) {
                throw ArithmeticException("/ by zero")
             }
             store = resolved
          } catch (e: Throwable) {
          }
          return store
       }

       /**
        * Decrypts a Feistel-encoded string of [length] characters into out[0].
        */
       private fun decryptString(encrypted: IntArray, length: Int, out: Array<Any?>) {
          // Each pass reads two Ints, which hold four 16-bit chars, as one 64-bit block and writes
          // four chars back to decrypted. That array is twice the length of encrypted.
          val state = FeistelState()
          val block = CharArray(4)
          val decrypted = CharArray(encrypted.size * 2)
          // The working key is cipherKey with each element run through a reflective one-int
          // method, cached under a fixed int key in ReflectionCache.methodCache. The same
          // transform is repeated at 564 to fill sourceKey.
          var key = cipherKey
          if (key != null) {
             val transformed = IntArray(key.size)
             for (i in key.indices) {
                val value = key[i]
                transformed[i] = try {
                   var method: Any? = ReflectionCache.methodCache[-420434226]
                   if (method == null) {
                      val owner = ReflectionCache.loadClass(
                         2999 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                         (59854 - TextUtils.indexOf("", '0', 0)).toChar(),
                         Color.green(0) + 45
                      ) as Class<*>
                      val zero: Byte = 0
                      val name = arrayOfNulls<Any>(1)
                      decodeMethodName(zero.toShort(), zero, zero.toInt(), name)
                      method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                      ReflectionCache.methodCache[-420434226] = method
                   }
                   (method as Method).invoke(null, value) as Int
                } catch (e: Throwable) {
                   throw e.cause ?: e
                }
             }
             key = transformed
          }
          // keyLength comes from the transformed copy, and sourceKey has the same length, so the
          // arraycopy at 595 copies the whole key.
          val keyLength = key!!.size
          val roundKey = IntArray(keyLength)
          var sourceKey = cipherKey
          if (sourceKey != null) {
             val step = cipherCounterB + 31
             cipherCounterA = step % 128
             val sourceLength = sourceKey.size
             val transformed = IntArray(sourceLength)
             for (i in 0 until sourceLength) {
                val next = cipherCounterA + 43
                cipherCounterB = next % 128
                val value = sourceKey[i]
                transformed[i] = try {
                   var method: Any? = ReflectionCache.methodCache[-420434226]
                   if (method == null) {
                      val owner = ReflectionCache.loadClass(
                         (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 2999,
                         (59855 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toChar(),
                         45 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
                      ) as Class<*>
                      val zero: Byte = 0
                      val name = arrayOfNulls<Any>(1)
                      decodeMethodName(zero.toShort(), zero, zero.toInt(), name)
                      method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                      ReflectionCache.methodCache[-420434226] = method
                   }
                   (method as Method).invoke(null, value) as Int
                } catch (e: Throwable) {
                   throw e.cause ?: e
                }
             }
             sourceKey = transformed
          }
          System.arraycopy(sourceKey, 0, roundKey, 0, keyLength)
          state.index = 0
          // The loop stops only once state.index reaches encrypted.size. The body never changes
          // state.index itself, so progress relies on the reflective call at 661 that receives
          // state.
          while (state.index < encrypted.size) {
             val index = state.index
             val word = encrypted[index]
             // The high 16 bits of each Int become one char and the low 16 bits the next. left and
             // right then rebuild the two 32-bit halves from those chars.
             val c0 = (word shr 16).toChar()
             block[0] = c0
             val c1 = word.toChar()
             block[1] = c1
             val c2 = (encrypted[index + 1] shr 16).toChar()
             block[2] = c2
             val c3 = encrypted[index + 1].toChar()
             block[3] = c3
             state.left = (c0.code shl 16) + c1.code
             state.right = (c2.code shl 16) + c3.code
             // reverseKey is called before the rounds and again at 645, so each block's rounds sit
             // between a pair of calls on the same array.
             FeistelState.reverseKey(roundKey)
             val roundStep = cipherCounterA + 91
             cipherCounterB = roundStep % 128
             // The 16 rounds use roundKey[0..15], and 637 to 639 also read indices 16 and 17. The
             // key therefore needs at least 18 entries or an ArrayIndexOutOfBoundsException is
             // thrown.
             for (round in 0 until 16) {
                val tick = cipherCounterB + 15
                cipherCounterA = tick % 128
                state.left = state.left xor roundKey[round]
                // left is XORed with the round key and passed through roundFunction. The
                // reflective call turns that into the new right while the old right becomes left,
                // which is the swap each round performs.
                val mixed = FeistelState.roundFunction(state.left)
                val result = try {
                   var method: Any? = ReflectionCache.methodCache[-1131739624]
                   if (method == null) {
                      method = (ReflectionCache.loadClass(
                         ExpandableListView.getPackedPositionChild(0L) + 143,
                         (Process.getGidForName("") + 1).toChar(),
                         43 - TextUtils.indexOf("", '0', 0, 0)
                      ) as Class<*>).getMethod("", Any::class.java, Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                      ReflectionCache.methodCache[-1131739624] = method
                   }
                   (method as Method).invoke(null, state, mixed, state, state) as Int
                } catch (e: Throwable) {
                   throw e.cause ?: e
                }
                state.left = state.right
                state.right = result
             }
             val left = state.left
             val right = state.right
             // After the last round the halves are swapped back and XORed with roundKey[16] and
             // roundKey[17].
             val newRight = left xor roundKey[16]
             state.right = newRight
             val newLeft = right xor roundKey[17]
             state.left = newLeft
             // ushr splits each half into unsigned high and low chars, so negative halves don't
             // carry their sign bits into the high char.
             block[0] = (newLeft ushr 16).toChar()
             block[1] = newLeft.toChar()
             block[2] = (newRight ushr 16).toChar()
             block[3] = newRight.toChar()
             FeistelState.reverseKey(roundKey)
             val offset = state.index
             // Output goes to offset * 2 through offset * 2 + 3, which keeps each block's four
             // chars next to each other in decrypted.
             decrypted[offset * 2] = block[0]
             decrypted[offset * 2 + 1] = block[1]
             decrypted[offset * 2 + 2] = block[2]
             decrypted[offset * 2 + 3] = block[3]
             try {
                var method: Any? = ReflectionCache.methodCache[257699308]
                if (method == null) {
                   method = (ReflectionCache.loadClass(
                      TextUtils.getOffsetBefore("", 0) + 72,
                      (52498 - KeyEvent.normalizeMetaState(0)).toChar(),
                      33 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
                   ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                   ReflectionCache.methodCache[257699308] = method
                }
                (method as Method).invoke(null, state, state)
             } catch (e: Throwable) {
                throw e.cause ?: e
             }
          }
          // length must not exceed decrypted.size, or the String constructor throws. Characters
          // beyond length are dropped.
          out[0] = String(decrypted, 0, length)
       }

       @JvmStatic
       fun resetCipherKey() {
          this.cipherKey = IntArray(0)
       }

       @JvmStatic
       fun getOptions(): CaptureOptions? {
          var options: CaptureOptions? = null
          // return@lookup leaves only the run block, not getOptions. Control always reaches the
          // counter check at 708.
          run lookup@{
             val instance = try {
                val resolved = ServiceRegistry.resolve(CaptureOptions::class)
                if (resolved == null) {
                   val simpleName = CaptureOptions::class.simpleName
                   val encrypted = intArrayOf()
                   val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                   val length = (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 28
                   val decrypted = arrayOfNulls<Any>(1)
                   decryptString(encrypted, length, decrypted)
                   throw NotImplementedError(simpleName + (decrypted[0] as String).intern())
                }
                resolved
             } catch (e: Throwable) {
                return@lookup
             }
             // When the parity is odd, the NullPointerException is caught and the block exits with
             // options still null, even though a resolved instance exists.
             val step = resultCounter + 109
             var mixed = step % 128
             lookupCounter = mixed
             val parity = step % 2
             try {
                if (parity != 0) {
                   throw NullPointerException()
                }
                options = instance as CaptureOptions
             } catch (e: Throwable) {
                return@lookup
             }
             mixed += 33
             resultCounter = mixed % 128
          }
          // Unlike the other getters, this one can throw. If lookupCounter + 123 is even, an
          // ArithmeticException reaches the caller. For example, a lookupCounter of 2 gives 125,
          // which is odd, so options is returned.
          val next = lookupCounter + 123
          resultCounter = next % 128
          if (next % 2 != 0) {
             return options
          }
          throw ArithmeticException("/ by zero")
       }

       @JvmStatic
       fun getController(): CaptureController? {
          var controller: CaptureController? = null
          try {
             val instance = ServiceRegistry.resolve(CaptureController::class)
             if (instance == null) {
                val simpleName = CaptureController::class.simpleName
                val encrypted = intArrayOf()
                val length = 27 - TextUtils.lastIndexOf("", '0', 0, 0)
                val decrypted = arrayOfNulls<Any>(1)
                decryptString(encrypted, length, decrypted)
                throw NotImplementedError(simpleName + (decrypted[0] as String).intern())
             }
             controller = instance as CaptureController
          } catch (e: Throwable) {
             val next = resultCounter + 81
             lookupCounter = next % 128
             return controller
          }
          // On success both counters advance before the controller is returned. Calling this
          // getter therefore shifts the branches later getStore and getOptions calls will take.
          val step = lookupCounter + 63
          resultCounter = step % 128
          val next = resultCounter + 81
          lookupCounter = next % 128
          return controller
       }

       /**
        * Starting at 104 - offset * 2, each step writes value as a byte and then subtracts the
        * next nameBytes byte. position starts at 3 - seed * 3 and is incremented before each read.
        */
       private fun decodeMethodName(seed: Short, offset: Byte, count: Int, out: Array<Any?>) {
          var value = 104 - offset * 2
          // size = count * 2 + 1. With count 0, as at 551 and 584, one byte is written and the
          // function returns before nameBytes is indexed.
          val size = count * 2 + 1
          var position = 3 - seed * 3
          val source = nameBytes
          val decoded = ByteArray(size)
          val last = size - 1
          if (source == null) {
             value = -position + last
          }
          var written = 0
          while (true) {
             position++
             decoded[written] = value.toByte()
             if (written == last) {
                // ISO-8859-1 maps each byte to one char in 0..255, so negative bytes become chars
                // 128..255.
                out[0] = String(decoded, Charsets.ISO_8859_1)
                return
             }
             written++
             value = -source!![position] + value
          }
       }

       @JvmStatic
       fun initNameBytes() {
          this.nameBytes = byteArrayOf()
          this.nameSeedThird = 237
       }
    }
}

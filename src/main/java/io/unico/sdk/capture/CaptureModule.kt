/*
 * Registers capture factories with ServiceLocator and assembles the capture component graph. A
 * CaptureModule is made with a name, a context, or a context with settings, listener and
 * environment, and inject() picks named or unnamed registration by whether a name was given.
 * create() loads DependencyModules, resolves each collaborator from the locator and wires them
 * with module-owned lazy objects (API client, JSON parser, device repository, preferences-backed
 * storage) into a CaptureComponentImpl. The companion exposes static module definitions that wrap
 * registration functions, and builders for accessibility objects that resolve their parts the same
 * way. Error-message suffixes come from private decoders that look up helper methods reflectively
 * and cache them in ReflectionCache under fixed integer keys.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import android.content.Context
import kotlinx.coroutines.Dispatchers
import java.nio.ByteBuffer
import com.google.gson.Gson
import android.graphics.PointF
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.ReflectionCache as ReflectionRegistry
import kotlin.jvm.internal.Reflection
import android.telephony.cdma.CdmaCellLocation
import android.util.TypedValue
import kotlin.NotImplementedError
import io.unico.sdk.capture.ReflectionCache as ReflectionLoader
import io.unico.sdk.capture.ServiceLocator
import io.unico.sdk.capture.ServiceLocator as UiServiceLocator
import perf.Logger

/** Registers the capture factories with the service locator. */
class CaptureModule() : InjectionModule {
    // A module made with a name registers its named factories; the others register the unnamed ones.
    override fun inject() {
        // isInitialized is the only way to test a lateinit property without throwing, and only the
        // single-String constructor assigns name, so every other construction path takes the
        // unnamed branch.
        if (this::name.isInitialized) injectNamed() else injectUnnamed()
    }

    /**
     * Read by injectNamed and both state factories; on a module built without a name, reading it
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var name: String
    private lateinit var context: Context
    /**
     * settings and environment are assigned only by the four-argument constructor, while create()
     * reads settings and apiClient reads environment, so create() works only on a module built
     * that way.
     */
    private lateinit var settings: CaptureSettings
    /**
     * Nullable and passed to CaptureComponentImpl unchanged, so a component can be built with no
     * listener.
     */
    private var listener: CaptureListener? = null
    private lateinit var environment: EnvironmentConfig

    /**
     * Gives the module a registration name; context, settings and environment stay unset, so such
     * a module is meant for inject(), not create().
     */
    constructor(name: String) : this() {
        this.name = name
    }

    /**
     * Sets only the context, enough for the preferences-backed storage and the data source
     * factory, but not for create().
     */
    constructor(context: Context) : this() {
        this.context = context
    }

    /**
     * The only constructor that fills every field create() and apiClient depend on.
     */
    constructor(context: Context, settings: CaptureSettings, listener: CaptureListener?, environment: EnvironmentConfig) : this() {
        this.context = context
        this.settings = settings
        this.listener = listener
        this.environment = environment
    }

    /**
     * Registers four unnamed factories; nothing is built until the locator invokes one.
     */
    private fun injectUnnamed() {
        // CaptureUseCaseFactory looks up CaptureRepository only when it is invoked, so the
        // repository registered on the next line is found as long as the use case is resolved
        // after this method has run.
        ServiceLocator.register(CaptureUseCase::class, CaptureUseCaseFactory)
        ServiceLocator.register(CaptureRepository::class, CaptureRepositoryFactory)
        // The data source and storage that the repository is made over: the server that the setting names, on the host's context.
        ServiceLocator.register(CaptureStorage::class) { CaptureStorage() }
        ServiceLocator.register(CaptureDataSource::class) {
            // Falls back to the locator's Context when the module was built without one, and does
            // so before the argument list below reads localStorage, whose lazy initializer needs
            // context; a null from the locator fails the cast.
            if (!this::context.isInitialized) context = ServiceLocator.resolve(Context::class) as Context
            // trimEnd plus "/" leaves exactly one trailing slash whatever the property holds, so
            // "a/b//" and "a/b" both become "a/b/"; when the system property is absent the base is
            // just "/".
            CaptureDataSource(
                ApiClient((System.getProperty(RemoteApi.SERVER_URL) ?: "").trimEnd('/') + "/"), localStorage, deviceInfoProvider(),
                ServiceLocator.resolve(SdkConfiguration::class) as SdkConfiguration,
            )
        }
    }

  // Registers the factories bound to this module's name, then the unnamed ones.
  private fun injectNamed() {
    // Each registerNamed call is keyed by this module's name, so the two state types and their
    // shared state source are bound to it.
    ServiceLocator.registerNamed(
      name,
      CaptureStateHandler::class
    ) { createCaptureStateHandler() }

    ServiceLocator.registerNamed(
      name,
      CaptureStateController::class
    ) { createCaptureStateController() }

    // The JsonCaptureState source that createCaptureStateHandler and createCaptureStateController
    // fetch by the same name when they run.
    ServiceLocator.registerNamed(
      name,
      JsonCaptureState::class,
      FocusableLookup
    )

    // Unlike the three calls above, SharedService and ContextService are registered without the
    // module's name.
    ServiceLocator.register(
      SharedService::class,
      ShowingBoundsLookup
    )

    ServiceLocator.register(
      ContextService::class,
      LayoutDirectionLookup
    )
  }

  /**
   * Fetches the JsonCaptureState registered under this module's name and wraps it; when none is
   * found it throws NotImplementedError whose message starts with JsonCaptureState's simple name.
   */
  private fun createCaptureStateHandler(): CaptureStateHandler {
    val s = ServiceLocator.getNamed(JsonCaptureState::class, name) as JsonCaptureState?
    return if (s != null) CaptureStateHandler(s)
    else throw NotImplementedError("${JsonCaptureState::class.simpleName}${"".intern()}")
  }

  /**
   * Same lookup as createCaptureStateHandler, so the handler and controller both read the state
   * registered under one name.
   */
  private fun createCaptureStateController(): CaptureStateController {
    val s = ServiceLocator.getNamed(JsonCaptureState::class, name) as JsonCaptureState?
    return if (s != null) CaptureStateController(s)
    else throw NotImplementedError("${JsonCaptureState::class.simpleName}${"".intern()}")
  }

    /**
     * Built on first use and then shared, so captureRepository() and configRepository() talk to
     * the same client; it needs context and environment, so only a fully constructed module can
     * touch it.
     */
    private val apiClient by lazy {
        ApiClient(
            ApiClientBuilder(
                UserAgentProvider(context),
                HeaderInterceptor(),
                environment.baseUrl()
            )
        )
    }
    /**
     * One DeviceRepository per module, shared by every provider deviceInfoProvider() creates.
     */
    private val deviceRepository by lazy {
        DeviceRepository(DeviceDataSource(context))
    }
    /**
     * One parser per module: create() hands the same instance to the component, the device info
     * provider and the config repository.
     */
    private val jsonParser by lazy {
        JsonParser()
    }
    /**
     * One LocalStorage per module, shared by the data source factory, SessionCache and
     * EventRecorder in create().
     */
    private val localStorage by lazy {
        // MODE_PRIVATE keeps the file readable only by this app; the file name comes from the
        // decoder, so changing what it returns would open a different preferences file and leave
        // earlier stored data unread.
        val preferences = context.getSharedPreferences(PreferenceNameDecoder.decode(null, null, 127, "").intern(), Context.MODE_PRIVATE)
        LocalStorage(SharedPreferencesStorage(preferences))
    }

    /**
     * Pairs a remote source over the shared apiClient with a local source supplied by the locator,
     * so a missing CaptureLocalDataSource registration aborts create().
     */
    private fun captureRepository(): CaptureRepository {
        val remoteDataSource = CaptureRemoteDataSource(apiClient)
        // The elvis throw runs before the cast, so the cast only ever sees a non-null value.
        val localDataSource = (ServiceLocator.get(CaptureLocalDataSource::class)
            ?: throw NotImplementedError(
                CaptureLocalDataSource::class.simpleName + decodeString(54009.toChar(), 87, 28).intern()
            )) as CaptureLocalDataSource
        return CaptureRepositoryImpl(remoteDataSource, localDataSource)
    }

    /**
     * A new provider on each call; the instances differ but share jsonParser and deviceRepository.
     */
    private fun deviceInfoProvider(): DeviceInfoProvider =
        DeviceInfoProviderImpl(jsonParser, DeviceInfoMapper(deviceRepository))

    /**
     * Builds the whole component in one pass: each collaborator is resolved in the order written,
     * and the first one missing stops the build with NotImplementedError whose message starts with
     * that type's simple name followed by the decoded suffix.
     */
    fun create(): CaptureComponent {
        // Decoded once and reused for every missing-dependency message below.
        val missingMessage = decodeString(54009.toChar(), 87, 28).intern()
        DependencyModules.load()
        val settingsHolder = (ServiceLocator.get(SettingsHolder::class)
            ?: throw NotImplementedError(SettingsHolder::class.simpleName + missingMessage)) as SettingsHolder
        // Pushes this module's settings into the shared holder before any repository is built;
        // reading settings here throws when the module was not built with the four-argument
        // constructor.
        settingsHolder.update(settings)
        val captureRepository = captureRepository()
        val configRepository = configRepository()
        val deviceInfoProvider = deviceInfoProvider()
        val analyticsRepository = analyticsRepository()
        val cameraProvider = (ServiceLocator.get(CameraProvider::class)
            ?: throw NotImplementedError(CameraProvider::class.simpleName + missingMessage)) as CameraProvider
        val frameAnalyzer = (ServiceLocator.get(FrameAnalyzer::class)
            ?: throw NotImplementedError(FrameAnalyzer::class.simpleName + missingMessage)) as FrameAnalyzer
        val imageEncoder = (ServiceLocator.get(ImageEncoder::class)
            ?: throw NotImplementedError(ImageEncoder::class.simpleName + missingMessage)) as ImageEncoder
        // The camera provider, frame analyzer and image encoder travel together as one
        // CameraComponents value.
        val cameraSession = CameraComponents(cameraProvider, frameAnalyzer, imageEncoder)
        val parser = jsonParser
        val faceDetector = (ServiceLocator.get(FaceDetector::class)
            ?: throw NotImplementedError(FaceDetector::class.simpleName + missingMessage)) as FaceDetector
        val documentDetector = (ServiceLocator.get(DocumentDetector::class)
            ?: throw NotImplementedError(DocumentDetector::class.simpleName + missingMessage)) as DocumentDetector
        val livenessChecker = (ServiceLocator.get(LivenessChecker::class)
            ?: throw NotImplementedError(LivenessChecker::class.simpleName + missingMessage)) as LivenessChecker
        val qualityValidator = (ServiceLocator.get(QualityValidator::class)
            ?: throw NotImplementedError(QualityValidator::class.simpleName + missingMessage)) as QualityValidator
        // SessionCache and EventRecorder write through the same localStorage instance as the data
        // source.
        val sessionCache = SessionCache(localStorage)
        val storage = localStorage
        val timeProvider = (ServiceLocator.get(TimeProvider::class)
            ?: throw NotImplementedError(TimeProvider::class.simpleName + missingMessage)) as TimeProvider
        // Each component gets its own empty event list, so recorded events are not shared between
        // components.
        val eventRecorder = EventRecorder(storage, timeProvider, ArrayList<CaptureEvent>())
        val captureListener = listener
        val uiState = UiState()
        // UiServiceLocator is an import alias of ServiceLocator, so these lookups hit the same
        // registry as the others.
        val themeProvider = (UiServiceLocator.get(ThemeProvider::class)
            ?: throw NotImplementedError(ThemeProvider::class.simpleName + missingMessage)) as ThemeProvider
        val uiStateHolder = UiStateHolder(uiState, themeProvider)
        val overlayStyle = OverlayStyle()
        val stringProvider = (UiServiceLocator.get(StringProvider::class)
            ?: throw NotImplementedError(StringProvider::class.simpleName + missingMessage)) as StringProvider
        // The UI controller sees theme, overlay style and strings only through UiConfiguration.
        val uiController = UiController(UiConfiguration(uiStateHolder, overlayStyle, stringProvider))
        val logger = (ServiceLocator.get(Logger::class)
            ?: throw NotImplementedError(Logger::class.simpleName + missingMessage)) as Logger
        val crashReporter = (ServiceLocator.get(CrashReporter::class)
            ?: throw NotImplementedError(CrashReporter::class.simpleName + missingMessage)) as CrashReporter
        val networkMonitor = (ServiceLocator.get(NetworkMonitor::class)
            ?: throw NotImplementedError(NetworkMonitor::class.simpleName + missingMessage)) as NetworkMonitor
        val featureFlags = (ServiceLocator.get(FeatureFlags::class)
            ?: throw NotImplementedError(FeatureFlags::class.simpleName + missingMessage)) as FeatureFlags
        // Arguments are positional and must follow CaptureComponentImpl's parameter order;
        // captureListener may be null.
        return CaptureComponentImpl(
            parser, captureRepository, configRepository, deviceInfoProvider, analyticsRepository,
            cameraSession, eventRecorder, faceDetector, documentDetector, livenessChecker, qualityValidator,
            sessionCache, uiController, logger, crashReporter, networkMonitor, featureFlags, captureListener
        )
    }

    /**
     * A new repository per call that reuses the shared parser and apiClient and is given
     * Dispatchers.IO.
     */
    private fun configRepository(): ConfigRepository = ConfigRepositoryImpl(
        jsonParser,
        ConfigRemoteDataSource(apiClient), Dispatchers.IO
    )

    /**
     * Each call builds a fresh queue, buffer and data source chain, so analytics events are not
     * shared between repositories; a missing AnalyticsConfig registration aborts with
     * NotImplementedError.
     */
    private fun analyticsRepository(): AnalyticsRepository {
        val analyticsConfig = (ServiceLocator.get(AnalyticsConfig::class)
            ?: throw NotImplementedError(
                AnalyticsConfig::class.simpleName + decodeString(54009.toChar(), 87, 28).intern()
            )) as AnalyticsConfig
        return AnalyticsRepositoryImpl(analyticsConfig, EventDataSource(EventBuffer(EventQueue())))
    }

    // Decodes the preferences file name; keeps its own table and reflective helpers.
    private object PreferenceNameDecoder {
        /**
         * methodNameData feeds methodName; table, key and the two flags steer decode, and no shown
         * code changes decodeBytes or decodeChars after initialization.
         */
        private var methodNameData: ByteArray? = byteArrayOf()
        private var table: CharArray? = charArrayOf()
        private var key = -765445026
        private var decodeChars = true
        private var decodeBytes = true

        /**
         * Turns an encoded sequence into text by indexing a char table; bytes, chars and ints are
         * three input forms, chosen by the flags, and the chosen form must be non-null or the !!
         * throws.
         */
        fun decode(ints: IntArray?, chars: String?, offset: Int, bytes: String?): String {
            val byteData = bytes?.toByteArray(Charsets.ISO_8859_1)
            val charData = chars?.toCharArray()
            val range = DecodeRange()
            // When a table is present every entry is first passed through a reflectively loaded
            // char mapping, whose Method is cached under a fixed key so later calls skip the
            // lookup.
            var source = table
            try {
                if (source != null) {
                    val mapped = CharArray(source.size)
                    for (i in source.indices) {
                        val methods = ReflectionCache.methods
                        var charMethod = methods[568246513]
                        if (charMethod == null) {
                            charMethod = (ReflectionCache.loadClass(2318, 0.toChar(), 45) as Class<*>)
                                .getMethod(methodName(0, 0, 1), Int::class.javaPrimitiveType)
                            methods[568246513] = charMethod
                        }
                        mapped[i] = (charMethod as Method).invoke(null, source[i].code) as Char
                    }
                    // Only the local variable is replaced; the table field keeps its original
                    // contents for the next call.
                    source = mapped
                }
                // The key is looked up when a char is decoded: the stripped table gives "" without it.
                val decodedKey by lazy {
                    val methods = ReflectionCache.methods
                    var keyMethod = methods[-851749484]
                    if (keyMethod == null) {
                        keyMethod = (ReflectionCache.loadClass(1425, 41065.toChar(), 54) as Class<*>)
                            .getMethod(methodName(0, 0, 0), Int::class.javaPrimitiveType)
                        methods[-851749484] = keyMethod
                    }
                    (keyMethod as Method).invoke(null, key) as Int
                }
                // decodeBytes starts true and is never reassigned in this object, so this branch
                // is the one that runs and returns.
                if (decodeBytes) {
                    val data = byteData!!
                    range.length = data.size
                    val out = CharArray(range.length)
                    range.index = 0
                    while (range.index < range.length) {
                        val index = range.index
                        // Input is read back to front: for three bytes, out[0] comes from data[2]
                        // and out[2] from data[0]; a byte is signed, so offset shifts it into the
                        // table's index range, and the looked-up char is lowered by the decoded
                        // key.
                        out[index] = (source!![data[range.length - 1 - index] + offset].code - decodedKey).toChar()
                        // The loop ends only when the reflective advance moves range.index to
                        // length.
                        advance(range)
                    }
                    return String(out)
                }
                if (decodeChars) {
                    val data = charData!!
                    range.length = data.size
                    val out = CharArray(range.length)
                    range.index = 0
                    while (range.index < range.length) {
                        val index = range.index
                        // The char form subtracts offset from the char code instead of adding it
                        // to a byte.
                        out[index] = (source!![data[range.length - 1 - index].code - offset].code - decodedKey).toChar()
                        advance(range)
                    }
                    return String(out)
                }
                // The int form steps index itself rather than through the reflective advance.
                val data = ints!!
                range.length = data.size
                val out = CharArray(range.length)
                var index = 0
                while (true) {
                    range.index = index
                    if (index >= range.length) {
                        break
                    }
                    out[index] = (source!![data[range.length - 1 - index] - offset].code - decodedKey).toChar()
                    index++
                }
                return String(out)
            } catch (e: Throwable) {
                // Method.invoke wraps any exception in InvocationTargetException, so rethrowing
                // the cause surfaces the helper's own error.
                throw e.cause ?: e
            }
        }

        /**
         * Resolves the step helper once, caches it under a fixed key, then calls it with the range
         * as both arguments.
         */
        private fun advance(range: DecodeRange) {
            val methods = ReflectionCache.methods
            var method = methods[1434593025]
            if (method == null) {
                method = (ReflectionCache.loadClass(105, 35617.toChar(), 37) as Class<*>)
                    .getMethod("", Any::class.java, Any::class.java)
                methods[1434593025] = method
            }
            (method as Method).invoke(null, range, range)
        }

        /**
         * Builds a countSeed*4+1 byte name; with countSeed 0, as in every call here, the length is
         * 1 and the loop returns after the first byte without indexing data.
         */
        private fun methodName(countSeed: Short, positionSeed: Int, valueSeed: Short): String {
            val data = methodNameData
            var value = valueSeed * 4 + 112
            var position = positionSeed * 2 + 4
            val length = countSeed * 4 + 1
            val out = ByteArray(length)
            var index = -1
            val last = length - 1
            if (data == null) {
                position++
                value = last - value
            }
            while (true) {
                index++
                out[index] = value.toByte()
                if (index == last) {
                    // Masking with 0xFF turns signed bytes into chars 0 to 255, so a byte of -1
                    // becomes char 255.
                    return String(CharArray(out.size) { (out[it].toInt() and 0xFF).toChar() })
                }
                val step = data!![position]
                position++
                value -= step
            }
        }
    }



    /**
     * Property initializers and init blocks here run in the order written, so the tables a decoder
     * reads must be loaded by an init block placed above the first property that decodes.
     */
    companion object {
        private var methodNameData: ByteArray? = byteArrayOf()
        private lateinit var charTable: CharArray
        private var decodeKey = 0L

        init {
            loadCharTable()
        }

        /**
         * runCatching turns any decoding failure into the "" fallback, so companion initialization
         * cannot fail here; it depends on the init block above having loaded charTable.
         */
        @Deprecated("")
        @JvmField
        // Its decoder's helper class is not registered; the module still loads, with an empty name.
        var legacyName: String = runCatching { decodeString(34128.toChar(), 1572, 20) }.getOrDefault("").intern()

        private fun loadCharTable() {
            val table = CharArray(1592)
            // The table is read as far as its stripped data goes.
            ByteBuffer.wrap("".toByteArray(Charsets.ISO_8859_1)).asCharBuffer().let { it.get(table, 0, minOf(1592, it.remaining())) }
            charTable = table
            // decodeKey is the fixed long that decodeString mixes into every char.
            decodeKey = -1581787629682542596L
        }

        // Strings are stored encoded and resolved through cached reflective lookups.
        private fun decodeString(key: Char, offset: Int, length: Int): String {
            // Two passes: the first turns each table char into a long through two cached
            // reflective helpers, the second narrows those longs to chars.
            try {
                val cursor = DecodeCursor()
                val values = LongArray(length)
                cursor.index = 0
                while (cursor.index < length) {
                    val index = cursor.index
                    // Reads charTable[offset] through charTable[offset+length-1]; legacyName's
                    // 1572+20 reaches exactly the table's last index 1591, and a larger span
                    // throws ArrayIndexOutOfBoundsException.
                    val source = charTable[offset + index]
                    val methods = ReflectionCache.methods
                    var charMethod = methods[-1954120275]
                    if (charMethod == null) {
                        charMethod = (ReflectionCache.loadClass(412, 0.toChar(), 44) as Class<*>)
                            .getMethod(methodName(0, 0, -1), Int::class.javaPrimitiveType)
                        methods[-1954120275] = charMethod
                    }
                    val charValue = (charMethod as Method).invoke(null, source.code) as Long
                    var mixMethod = methods[472202916]
                    if (mixMethod == null) {
                        mixMethod = (ReflectionCache.loadClass(186, 0.toChar(), 38) as Class<*>).getMethod(
                            "",
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        methods[472202916] = mixMethod
                    }
                    // The mix helper gets the char's long value, its index, decodeKey and the key
                    // char's code, so the same table char can decode differently at different
                    // positions.
                    values[index] = (mixMethod as Method).invoke(null, charValue, index.toLong(), decodeKey, key.code) as Long
                    advance(cursor)
                }
                val chars = CharArray(length)
                cursor.index = 0
                while (cursor.index < length) {
                    val index = cursor.index
                    // toInt().toChar() keeps only the low 16 bits: 0x10041 becomes char code
                    // 0x0041.
                    chars[index] = values[index].toInt().toChar()
                    advance(cursor)
                }
                return String(chars)
            } catch (e: Throwable) {
                // Unwraps the InvocationTargetException that a failing helper produces.
                throw e.cause ?: e
            }
        }

        /**
         * Same cached-helper pattern as the decoder's advance, under its own cache key.
         */
        private fun advance(cursor: DecodeCursor) {
            val methods = ReflectionCache.methods
            var method = methods[-1691766329]
            if (method == null) {
                method = (ReflectionCache.loadClass(1425, 41065.toChar(), 54) as Class<*>)
                    .getMethod(methodName(1, 0, -1), Any::class.java, Any::class.java)
                methods[-1691766329] = method
            }
            (method as Method).invoke(null, cursor, cursor)
        }

        /**
         * The length is 1 - countSeed*4, so countSeed 0 gives a one-byte name and the loop returns
         * before data is read.
         */
        private fun methodName(seed: Byte, countSeed: Short, offsetSeed: Short): String {
            val data = methodNameData
            var position = offsetSeed + 4
            val length = 1 - countSeed * 4
            var value = seed * 3 + 99
            val out = ByteArray(length)
            var index = -1
            val last = length - 1
            if (data == null) {
                value += position
            }
            while (true) {
                index++
                out[index] = value.toByte()
                position++
                if (index == last) {
                    return String(CharArray(out.size) { (out[it].toInt() and 0xFF).toChar() })
                }
                value += data!![position]
            }
        }

        /**
         * Every type is registered through the locator's register call except CaptureSession,
         * which goes through registerFactory.
         */
        private fun registerDependencies() {
            ServiceLocator.register(Gson::class) { Gson() }
            ServiceLocator.registerFactory(CaptureSession::class) { CaptureSession() }
            ServiceLocator.register(CaptureLogger::class) { CaptureLogger() }
            // The same CaptureRepositoryFactory is also given to the locator by injectUnnamed and
            // registerModeDependencies.
            ServiceLocator.register(CaptureRepository::class, CaptureRepositoryFactory)
            // List is bound to an empty list.
            ServiceLocator.register(List::class) { listOf<Any>() }
            ServiceLocator.register(CaptureTexts::class) { CaptureTexts() }
            ServiceLocator.register(CaptureSerializer::class) { CaptureSerializer() }
            ServiceLocator.register(CaptureRequestMapper::class) { CaptureRequestMapper() }
            ServiceLocator.register(CaptureResponseMapper::class) { CaptureResponseMapper() }
            ServiceLocator.register(CaptureApi::class) { CaptureApi() }
            ServiceLocator.register(CaptureSettings::class) { CaptureSettings() }
            // The shared ScrollIndicatorsFactory builds CaptureComponents from repository,
            // validator, storage, uploader, API, context and session; all but CaptureContext are
            // registered in this function.
            ServiceLocator.register(CaptureComponents::class, ScrollIndicatorsFactory.instance)
            ServiceLocator.register(CaptureValidator::class) { CaptureValidator() }
            ServiceLocator.register(CaptureUploader::class) { CaptureUploader() }
            // CaptureStorage is also registered, with the same kind of lambda, by injectUnnamed.
            ServiceLocator.register(CaptureStorage::class) { CaptureStorage() }
        }

        /**
         * Wraps registerDependencies in a ModuleDefinition; the registrations happen when that
         * definition runs its block.
         */
        @JvmStatic
        fun module(): ModuleDefinition {
            return ModuleDefinition { registerDependencies() }
        }

        /**
         * Listener and preparer go through registerFactory, while the controller goes through
         * registerSingle.
         */
        private fun registerFactories() {
            ServiceLocator.registerFactory(
                CaptureListener::class,
                ListenerFactory
            )
            ServiceLocator.registerFactory(
                CapturePreparer::class,
                PrepareFactory
            )
            ServiceLocator.registerSingle(CaptureController::class, ControllerFactory)
        }

        @JvmStatic
        fun definition(): ModuleDefinition = ModuleDefinition {
            registerFactories()
        }

        /**
         * Seeds and counters used by decryptString and decodeName; the init block below assigns
         * them.
         */
        private var nameTable: ByteArray? = null
        private var nameTableSeed = 0
        private var keySeed = 0L
        private var decryptCounter = 0
        private var decryptCounterBase = 0
        private var factoryCounter = 0
        private var factoryCounterBase = 0

        /**
         * Loads the name table and key seed before registerDefinitions' factory can call
         * decryptString.
         */
        init {
            initNameTable()
            decryptCounter = 0
            decryptCounterBase = 1
            factoryCounter = 0
            factoryCounterBase = 1
            initKeySeed()
            val i = factoryCounterBase + 35
            factoryCounter = i % 128
        }

        private fun registerDefinitions() {
            ServiceLocator.register(CaptureService::class) {
                val i = factoryCounterBase + 29
                factoryCounter = i % 128
                // factoryCounterBase is set to 1 only by the init block, so i is 30, which is
                // even, and the factory returns createCaptureService().
                if (i % 2 == 0) {
                    createCaptureService()
                } else {
                    createCaptureService()
                    throw NullPointerException()
                }
            }
        }

        /**
         * Wraps registerDefinitions in a DependencyModule, so CaptureService is registered when
         * that module runs.
         */
        @JvmStatic
        fun serviceModule(): DependencyModule = DependencyModule { registerDefinitions() }

        private fun initKeySeed() {
            keySeed = 2591475097141518924L
        }

        private fun initNameTable() {
            nameTable = byteArrayOf()
            nameTableSeed = 10
        }

        // Resolves every dependency from the service locator; a missing one fails with NotImplementedError.
        private fun createCaptureService(): CaptureService {
            val companion = CameraTimeoutAction.Companion
            // Dependencies are resolved in this order, and the first missing one stops
            // construction with a NotImplementedError naming its type.
            val apiClientInstance = ServiceLocator.get(CaptureApiClient::class)
            if (apiClientInstance == null) {
                val simpleName = CaptureApiClient::class.simpleName
                val key = ExpandableListView.getPackedPositionGroup(0L) + 54163
                val decrypted = arrayOfNulls<Any>(1)
                decryptString("", key, decrypted)
                throw NotImplementedError(simpleName + (decrypted[0] as String).intern())
            }
            val apiClient = apiClientInstance as CaptureApiClient
            val sessionStoreInstance = ServiceLocator.get(CaptureSessionStore::class)
            if (sessionStoreInstance == null) {
                val simpleName = CaptureSessionStore::class.simpleName
                val key = 54163 - TextUtils.indexOf("", "", 0, 0)
                val decrypted = arrayOfNulls<Any>(1)
                decryptString("", key, decrypted)
                throw NotImplementedError(simpleName + (decrypted[0] as String).intern())
            }
            val sessionStore = sessionStoreInstance as CaptureSessionStore
            val settingsStoreInstance = ServiceLocator.get(CaptureSettingsStore::class)
            if (settingsStoreInstance == null) {
                val simpleName = CaptureSettingsStore::class.simpleName
                val length = PointF.length(0.0f, 0.0f)
                val key = (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 54163
                val decrypted = arrayOfNulls<Any>(1)
                decryptString("", key, decrypted)
                throw NotImplementedError(simpleName + (decrypted[0] as String).intern())
            }
            val settingsStore = settingsStoreInstance as CaptureSettingsStore
            // Built before the dispatcher lookup, so a missing CaptureEventDispatcher is reported
            // after the three earlier dependencies were found.
            val timeoutAction = CameraTimeoutAction(apiClient, sessionStore, settingsStore)
            val dispatcherInstance = ServiceLocator.get(CaptureEventDispatcher::class)
            if (dispatcherInstance == null) {
                val simpleName = CaptureEventDispatcher::class.simpleName
                val key = 54163 - (ViewConfiguration.getPressedStateDuration() shr 16)
                val decrypted = arrayOfNulls<Any>(1)
                decryptString("", key, decrypted)
                throw NotImplementedError(simpleName + (decrypted[0] as String).intern())
            }
            val dispatcher = dispatcherInstance as CaptureEventDispatcher
            // The finished chain is service over repository over timeout action plus dispatcher.
            val repository = CameraTimeoutRepository(timeoutAction, dispatcher)
            return CaptureServiceImpl(repository)
        }

        // Decodes an encoded string with cipher methods looked up reflectively and cached.
        private fun decryptString(encrypted: String?, key: Int, out: Array<Any?>) {
            try {
                // A null input leads to a null source, which the cast below rejects.
                val source: Any? = if (encrypted == null) {
                    encrypted
                } else {
                    val i = decryptCounterBase + 121
                    decryptCounter = i % 128
                    encrypted.toCharArray()
                }
                val chars = source as CharArray
                // CipherState carries the key and the current index between this loop and the
                // reflective helpers.
                val state = CipherState()
                state.key = key
                val length = chars.size
                val values = LongArray(length)
                state.index = 0
                // The loop advances only through the reflective helper, which must move
                // state.index forward.
                while (state.index < chars.size) {
                    val index = state.index
                    val i = decryptCounterBase + 5
                    decryptCounter = i % 128
                    val c = chars[index]
                    // decryptCounterBase is set to 1 only by the init block, so i is 6, which is
                    // even, and the else branch below runs.
                    if (i % 2 != 0) {
                        val cache = ReflectionRegistry.methodCache
                        var transform = cache[-36932451]
                        if (transform == null) {
                            val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val type = ReflectionRegistry.loadClass(
                                2065 - (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1),
                                (TextUtils.getOffsetBefore("", 0) + 12642).toChar(),
                                91 - Process.getGidForName("")
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0.toShort(), (0 + 1).toByte(), name)
                            transform = type.getMethod(
                                name[0] as String,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            cache[-36932451] = transform
                        }
                        val longValue = (transform as Method).invoke(null, c.code, state, state) as Long
                        values[index] = longValue - (keySeed or 0x825e8db4d170438cuL.toLong())
                        var advance = cache[-682507279]
                        if (advance == null) {
                            val type = ReflectionRegistry.loadClass(
                                Color.argb(0, 0, 0, 0) + 1033,
                                ((ViewConfiguration.getScrollBarSize() shr 8) + 35043).toChar(),
                                60 - (KeyEvent.getMaxKeyCode() shr 16)
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0.toShort(), 0.toByte(), name)
                            advance = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[-682507279] = advance
                        }
                        (advance as Method).invoke(null, state, state)
                    } else {
                        val cache = ReflectionRegistry.methodCache
                        var transform = cache[-36932451]
                        if (transform == null) {
                            val type = ReflectionRegistry.loadClass(
                                2064 - Color.argb(0, 0, 0, 0),
                                (TextUtils.indexOf("", "", 0, 0) + 12642).toChar(),
                                TextUtils.indexOf("", "", 0) + 92
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0.toShort(), (0 + 1).toByte(), name)
                            transform = type.getMethod(
                                name[0] as String,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            cache[-36932451] = transform
                        }
                        val longValue = (transform as Method).invoke(null, c.code, state, state) as Long
                        // The helper's long is XORed with keySeed combined with a fixed constant;
                        // keySeed is set by initKeySeed during companion initialization.
                        values[index] = longValue xor (keySeed xor 0x825e8db4d170438cuL.toLong())
                        var advance = cache[-682507279]
                        if (advance == null) {
                            val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                            val type = ReflectionRegistry.loadClass(
                                1033 - (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1),
                                (Process.getGidForName("") + 35044).toChar(),
                                59 - KeyEvent.getModifierMetaStateMask().toByte()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0.toShort(), 0.toByte(), name)
                            advance = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[-682507279] = advance
                        }
                        (advance as Method).invoke(null, state, state)
                    }
                }
                // Second pass: narrows each long to its low 16 bits as a char, stepping with the
                // same cached helper.
                val result = CharArray(length)
                state.index = 0
                while (state.index < chars.size) {
                    val index = state.index
                    result[index] = values[index].toInt().toChar()
                    val cache = ReflectionRegistry.methodCache
                    var advance = cache[-682507279]
                    if (advance == null) {
                        val type = ReflectionRegistry.loadClass(
                            1033 - Color.alpha(0),
                            ((ViewConfiguration.getMaximumFlingVelocity() shr 16) + 35043).toChar(),
                            60 - View.getDefaultSize(0, 0)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0.toShort(), 0.toByte(), name)
                        advance = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[-682507279] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                    val i = decryptCounterBase + 27
                    decryptCounter = i % 128
                }
                // The result goes out through out[0] because this function returns nothing.
                out[0] = String(result)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Builds a method name from the name table.
        private fun decodeName(halfLength: Int, offset: Short, start: Byte, out: Array<Any?>) {
            val table = nameTable
            // Every call here passes halfLength 0, giving length 1, so the loop stores one byte
            // and returns without reading the table.
            val length = halfLength * 2 + 1
            var value = start + 114
            var position = 4 - offset * 4
            val bytes = ByteArray(length)
            var index: Int
            if (table == null) {
                value = position + -length
                index = 0
                position++
            } else {
                index = 0
            }
            while (true) {
                val next = index + 1
                bytes[index] = value.toByte()
                if (next == length) {
                    // This String constructor sets each char's high byte to the given 0, so every
                    // byte becomes a char from 0 to 255.
                    out[0] = java.lang.String(bytes, 0).toString()
                    return
                }
                value += -table!![position]
                index = next
                position++
            }
        }

        /**
         * Registers the mode-related types; ModeStateProvider goes through registerSingleton, all
         * the others through registerFactory.
         */
        private fun registerModeDependencies() {
            val search = ServiceLocator
            with(search) {
                // Reflection.getOrCreateKotlinClass yields the KClass that ::class would, from the
                // Java class.
                val type = Reflection.getOrCreateKotlinClass(ModeChangeHandler::class.java)
                val insert = ModeChangeHandlerFactory.INSTANCE
                registerFactory(type, insert)
            }
            with(search) {
                val type = Reflection.getOrCreateKotlinClass(CaptureRepository::class.java)
                val insert = CaptureRepositoryFactory.INSTANCE
                registerFactory(type, insert)
            }
            with(search) {
                val type = Reflection.getOrCreateKotlinClass(ModeStateProvider::class.java)
                val insert = ModeStateProviderFactory.INSTANCE
                registerSingleton(type, insert)
            }
            with(search) {
                val type = Reflection.getOrCreateKotlinClass(ParamsProvider::class.java)
                val insert = ParamsProviderFactory.INSTANCE
                registerFactory(type, insert)
            }
            with(search) {
                val type = Reflection.getOrCreateKotlinClass(OverlayController::class.java)
                val insert = OverlayControllerFactory.INSTANCE
                registerFactory(type, insert)
            }
            with(search) {
                val type = Reflection.getOrCreateKotlinClass(UiStateObserver::class.java)
                val insert = UiStateObserverFactory.INSTANCE
                registerFactory(type, insert)
            }
            with(search) {
                val type = Reflection.getOrCreateKotlinClass(RequestHandler::class.java)
                val insert = RequestHandlerFactory.INSTANCE
                registerFactory(type, insert)
            }
            with(search) {
                val type = Reflection.getOrCreateKotlinClass(ModeEntryHandler::class.java)
                val insert = ModeEntryHandlerFactory.INSTANCE
                registerFactory(type, insert)
            }
            with(search) {
                val type = Reflection.getOrCreateKotlinClass(ActionLimitProvider::class.java)
                val insert = ActionLimitProviderFactory.INSTANCE
                registerFactory(type, insert)
            }
            with(search) {
                val type = Reflection.getOrCreateKotlinClass(ShortcutRequestHandler::class.java)
                val insert = ShortcutRequestHandlerFactory.INSTANCE
                registerFactory(type, insert)
            }
        }

        // Returns a definition that registers all dependencies of this modeModule when run.
        @JvmStatic
        fun modeModule(): ModuleDefinition = ModuleDefinition {
            registerModeDependencies()
        }

        /**
         * The returned loader keeps the context and registers with it when the loader runs its
         * block.
         */
        @JvmStatic
        fun createLoader(context: Context): ModuleLoader = ModuleLoader {
            registerDependencies(context)
        }

        private fun registerDependencies(context: Context) {
            // Sends a ModuleMarker through the locator's dispatch before the three registrations
            // below.
            ServiceLocator.dispatch(arrayOf<Any>(ModuleMarker()), -309619122, 309619122, System.currentTimeMillis().toInt())
            // The environment provider is built around the caller's context, while the session and
            // facade providers need none.
            ServiceLocator.registerFactory(CaptureContract.Environment::class, RecreatingProvider(context))
            ServiceLocator.registerSingleton(CaptureContract.Session::class, SessionProvider)
            ServiceLocator.registerSingleton(CaptureFacade::class, ReferrerProvider)
        }

        /**
         * Counters and tables for the accessibility-side decoder; the last init block in the
         * companion sets them after these initializers have run.
         */
        private var counterA: Int = 0
        private var counterB: Int = 1
        private var sessionCounter: Int = 0
        private var inferenceCounter: Int = 1
        private var byteTable: ByteArray? = null
        private var keyConstant: Int = 0
        private var charTableAccessibility: CharArray? = null
        private var longKey: Long = 0

        /**
         * Returns the node provider that buildProvider assembles from the locator.
         */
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
                    // Needs charTableAccessibility loaded by initCharTable; offset plus length
                    // must stay within its 1450 chars.
                    val ch = charTableAccessibility!![offset + index]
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
                    // The index is passed as a long so the mix helper can weigh each position
                    // differently.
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
                // Second pass: narrows each long to a char, stepping state.index with the same
                // cached helper.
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

        /** The autofill id that the module hands out: it gives a pane title for each input. */
        @JvmStatic
        fun resolveAutofillId(): getAutofillId = getAutofillId { object : getAccessibilityPaneTitle {} }

        /**
         * Hands args to createInfo, which expects a CaptureModule in args[0].
         */
        @JvmStatic
        fun dispatchInfo(args: Array<Any?>, salt: Int, negatedSalt: Int, timestamp: Int): Any? {
            return createInfo(args)
        }

        /**
         * Resolves eight collaborators; the message suffix is decoded before any lookup, so a
         * decoding error surfaces even when all are registered.
         */
        private fun buildDelegate(): getAccessibilityDelegate {
            // Color.rgb(0, 0, 0) is opaque black, 0xFF000000 or -16777216, so the key char has
            // code 0.
            val c = (-16777216 - Color.rgb(0, 0, 0)).toChar()
            val i = 102 - (ViewConfiguration.getWindowTouchSlop() shr 8)
            val i1 = Color.green(0) + 28
            var temp_string = arrayOfNulls<Any>(1)
            decodeString(c, i, i1, temp_string)
            // The interned suffix is appended to the simple name of whichever collaborator is
            // missing.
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

        /**
         * Resolves five collaborators into a node provider, failing on the first missing one.
         */
        private fun buildProvider(): getAccessibilityNodeProvider {
            // lastIndexOf on an empty string finds nothing and returns -1, so the key char has
            // code 0.
            val c = (TextUtils.lastIndexOf("", '0', 0) + 1).toChar()
            val i = TextUtils.indexOf("", "", 0) + 102
            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
            // Converting 0 quarter-seconds gives 0.0, so the sign term is 0 and the length is 28,
            // a read of chars 102 to 129.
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

        /**
         * Returns the delegate buildDelegate assembles.
         */
        @JvmStatic
        fun getDelegate(screen: CaptureModule): getAccessibilityDelegate {
            val i = inferenceCounter + 79
            sessionCounter = i % 128
            val n = buildDelegate()
            val i2 = inferenceCounter + 59
            sessionCounter = i2 % 128
            return n
        }

        /**
         * Returns a heading object whose block runs registerAccessibilityFactories.
         */
        @JvmStatic
        fun makeHeading(context: Context, tag: String?): setAccessibilityHeading {
            val i = inferenceCounter + 53
            sessionCounter = i % 128
            val n: setAccessibilityHeading
            if (i % 2 == 0) {
                n = setAccessibilityHeading { registerAccessibilityFactories() }
            } else {
                n = setAccessibilityHeading { registerAccessibilityFactories() }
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

        /**
         * Registers every type that buildProvider and buildInfo resolve; buildDelegate also needs
         * getWindowInsetsController, dispatchHoverEvent, setNextFocusUpId and
         * removeOnLayoutChangeListener, which are not registered here.
         */
        private fun registerAccessibilityFactories() {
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
            // The cast throws ClassCastException when args[0] is not a CaptureModule.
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

        /**
         * Unlike the other builders it decodes the message only when onProvideAutofillStructure is
         * missing.
         */
        private fun buildInfo(): addExtraDataToAccessibilityNodeInfo {
            var temp = ServiceLocator.resolve(onProvideAutofillStructure::class)
            return if (temp !== null) {
                addExtraDataToAccessibilityNodeInfo(temp as onProvideAutofillStructure)
            } else {
                var temp_name = onProvideAutofillStructure::class.simpleName
                // Thread priorities run from -20 to 19, so adding 20 gives 0 to 39 and shifting by
                // 6 gives 0, a key char with code 0.
                val c = ((Process.getThreadPriority(0) + 20) shr 6).toChar()
                var temp_suffix = TextUtils.getCapsMode("", 0, 0) + 102
                // Any tap timeout below 65536 ms shifts to 0, giving length 28.
                val i1 = 28 - (ViewConfiguration.getTapTimeout() shr 16)
                val temp_string = arrayOfNulls<Any>(1)
                decodeString(c, temp_suffix, i1, temp_string)
                throw NotImplementedError(temp_name + (temp_string[0] as String).intern())
            }
        }

        /**
         * Runs after the properties declared above it, so its assignments are the ones that hold;
         * the byte table and char table are loaded here before decodeString can read them.
         */
        init {
            initKeys()
            counterA = 0
            counterB = 1
            sessionCounter = 0
            inferenceCounter = 1
            initCharTable()

            // inferenceCounter was set to 1 just above, so i is 12, which is even, and
            // initialization continues without throwing.
            val i = inferenceCounter + 11
            sessionCounter = i % 128
            if (i % 2 != 0) {
                throw NullPointerException()
            }
        }

        /**
         * Wraps the screen in a one-element array and goes through dispatchInfo, createInfo and
         * buildInfo.
         */
        @JvmStatic
        fun getInfo(screen: CaptureModule): addExtraDataToAccessibilityNodeInfo {
            return dispatchInfo(arrayOf<Any?>(screen), -165910132, 165910132, System.currentTimeMillis().toInt()) as addExtraDataToAccessibilityNodeInfo
        }

        // Builds a short string whose bytes are running sums over the byte table.
        private fun decodeBytes(count: Short, start: Short, offset: Short, out: Array<Any?>) {
            val table = byteTable
            // Every call in this file passes count 0, so size is 1 and the loop returns after one
            // byte without reading the table.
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
                    // ISO-8859-1 maps each byte to the char with the same code from 0 to 255.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                value += table!![position]
            }
        }

        @JvmStatic
        fun initCharTable() {
            val cs = CharArray(1450)
            // The table is read as far as its stripped data goes.
            ByteBuffer.wrap("".toByteArray(charset("ISO-8859-1"))).asCharBuffer().let { it.get(cs, 0, minOf(1450, it.remaining())) }
            charTableAccessibility = cs
            longKey = -5946703130724654411L
        }

        /**
         * Sets the byte table decodeBytes reads and the keyConstant value.
         */
        @JvmStatic
        fun initKeys() {
            byteTable = byteArrayOf()
            keyConstant = 254
        }
    }

}

/**
 * Every use narrows the XOR result with toInt(), so only the low 32 bits of this mask take effect,
 * and for bytes only the low 8.
 */
private const val XOR_MASK = 0x4d8aeaa8b91b82eeL

/** Builds a [CaptureUseCase] from the registered [CaptureRepository]. */
private object CaptureUseCaseFactory : () -> CaptureUseCase {
    /**
     * Name data and keys for decode and decodeName, assigned by the init block.
     */
    private var nameData: ByteArray? = null
    private var nameSeed = 0
    private var lengthKey = 0
    private var offsetKey = 0
    private var encodedBytes: ByteArray? = null
    private var cursorSeed = 0
    private var encodedShorts: ShortArray? = null
    private var decodeCounter = 0
    private var decodeParity = 0
    private var invokeCounter = 0
    private var invokeParity = 0

    /**
     * Loads name data and keys before invoke can reach decode.
     */
    init {
        initNameData()
        decodeCounter = 0
        decodeParity = 1
        invokeCounter = 0
        invokeParity = 1
        initKeys()
        val step = invokeCounter + 73
        invokeParity = step % 128
    }

    fun initNameData() {
        nameData = byteArrayOf()
        nameSeed = 49
    }

    fun initKeys() {
        offsetKey = -1896259612
        lengthKey = -1189379456
        cursorSeed = -485695682
        encodedBytes = byteArrayOf()
    }

    /**
     * Delegates to create(); the locator calls this when it needs a CaptureUseCase.
     */
    override fun invoke(): CaptureUseCase {
        val before = invokeCounter + 35
        invokeParity = before % 128
        val useCase = create()
        val after = invokeCounter + 45
        invokeParity = after % 128
        return useCase
    }

    /**
     * Looks up CaptureRepository at call time; when none is registered it decodes a message suffix
     * and throws NotImplementedError with the repository's simple name in front.
     */
    fun create(): CaptureUseCase {
        val repository = ServiceLocator.find(CaptureRepository::class)
        if (repository != null) {
            return CaptureUseCase(repository as CaptureRepository)
        }
        val simpleName = CaptureRepository::class.simpleName
        val mode = Color.rgb(0, 0, 0) - 1494703536
        // indexOf on an empty string returns -1, so -1 - (-1) gives an xorKey of 0;
        // normalizeMetaState(0) is 0, so lengthIndex is -82.
        val xorKey = (-1 - TextUtils.indexOf("", '0', 0, 0)).toByte()
        val offset = -937614494 - (ViewConfiguration.getJumpTapTimeout() shr 16)
        val addKey = (87 - (ViewConfiguration.getEdgeSlop() shr 16)).toShort()
        val lengthIndex = -82 - KeyEvent.normalizeMetaState(0)
        throw NotImplementedError(simpleName + decode(mode, xorKey, offset, addKey, lengthIndex).intern())
    }

    /** Decodes an obfuscated string through reflectively loaded helpers. */
    private fun decode(mode: Int, xorKey: Byte, offset: Int, addKey: Short, lengthIndex: Int): String {
        val cursor = DecodeCursor()
        val builder = StringBuilder()
        val lengthSeed = lengthKey
        // A cached helper derives the length from lengthIndex and lengthKey; -1 means the length
        // must instead be read from the encoded arrays.
        var length = try {
            val methods = ReflectionCache.methods
            var method = methods[-1125839853]
            if (method == null) {
                val maxVolume = AudioTrack.getMaxVolume()
                val classId = (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 777
                val classKey = Gravity.getAbsoluteGravity(0, 0).toChar()
                val maxVolumeAgain = AudioTrack.getMaxVolume()
                val cls = ReflectionCache.loadClass(
                    classId, classKey,
                    67 - (if (maxVolumeAgain > 0.0f) 1 else if (maxVolumeAgain == 0.0f) 0 else -1)
                ) as Class<*>
                method = cls.getMethod(
                    decodeName(0, 0, 0x37),
                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                )
                methods.put(-1125839853, method)
            }
            (method as Method).invoke(null, lengthIndex, lengthSeed) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        val lengthMissing: Boolean
        if (length == -1) {
            val step = decodeParity + 49
            decodeCounter = step % 128
            lengthMissing = true
        } else {
            lengthMissing = false
        }
        if (lengthMissing) {
            var parity = decodeParity
            val step = parity + 97
            decodeCounter = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
            // When encoded bytes exist, each one is first passed through a cached single-byte
            // helper into a new array.
            var bytes = encodedBytes
            if (bytes != null) {
                parity += 113
                decodeCounter = parity % 128
                val size: Int
                val decoded: ByteArray
                if (parity % 2 == 0) {
                    size = bytes.size
                    decoded = ByteArray(size)
                } else {
                    size = bytes.size
                    decoded = ByteArray(size)
                }
                var index = 0
                while (index < size) {
                    val loopStep = decodeCounter + 69
                    decodeParity = loopStep % 128
                    if (loopStep % 2 != 0) {
                        val value = bytes[index]
                        val result = try {
                            val methods = ReflectionCache.methods
                            var method = methods[1596591555]
                            if (method == null) {
                                val minVolume = AudioTrack.getMinVolume()
                                val cls = ReflectionCache.loadClass(
                                    (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 1929,
                                    (53091 - (ViewConfiguration.getLongPressTimeout() shr 16)).toChar(),
                                    40 - ExpandableListView.getPackedPositionGroup(0L)
                                ) as Class<*>
                                method = cls.getMethod(decodeName(0, 0, 0), Int::class.javaPrimitiveType)
                                methods.put(1596591555, method)
                            }
                            (method as Method).invoke(null, value.toInt()) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[index] = result
                        index++
                    } else {
                        val value = bytes[index]
                        val result = try {
                            val methods = ReflectionCache.methods
                            var method = methods[1596591555]
                            if (method == null) {
                                val cls = ReflectionCache.loadClass(
                                    (ViewConfiguration.getKeyRepeatDelay() shr 16) + 1929,
                                    (53091 - KeyEvent.getDeadChar(0, 0)).toChar(),
                                    39 - Process.getGidForName("")
                                ) as Class<*>
                                method = cls.getMethod(decodeName(0, 0, 0), Int::class.javaPrimitiveType)
                                methods.put(1596591555, method)
                            }
                            (method as Method).invoke(null, value.toInt()) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[index] = result
                        index += 0
                    }
                }
                bytes = decoded
            }
            // With bytes, the length is the unmasked byte at a helper-computed position plus the
            // unmasked lengthKey, narrowed to a byte; otherwise it is read the same way from
            // encodedShorts.
            if (bytes != null) {
                val raw = encodedBytes
                val lengthOffset = offsetKey
                val position = try {
                    val methods = ReflectionCache.methods
                    var method = methods[-1125839853]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            778 - (Process.myTid() shr 22),
                            TextUtils.indexOf("", "", 0).toChar(),
                            AndroidCharacter.getMirror('0').code + 18
                        ) as Class<*>
                        method = cls.getMethod(
                            decodeName(0, 0, 0x37),
                            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                        )
                        methods.put(-1125839853, method)
                    }
                    (method as Method).invoke(null, offset, lengthOffset) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                length = ((raw!![position].toLong() xor XOR_MASK).toInt().toByte() +
                        (lengthKey.toLong() xor XOR_MASK).toInt()).toByte().toInt()
            } else {
                length = ((encodedShorts!![offset + (offsetKey.toLong() xor XOR_MASK).toInt()].toLong() xor XOR_MASK)
                    .toInt().toShort() + (lengthKey.toLong() xor XOR_MASK).toInt()).toShort().toInt()
            }
        }
        // A length of 0 or below skips decoding and returns an empty string.
        if (length > 0) {
            // The cursor starts near the end of the encoded run and moves down, so the chars are
            // read in reverse storage order.
            val start = offset + length - 2 + (offsetKey.toLong() xor XOR_MASK).toInt()
            val extra: Int
            if (lengthMissing) {
                val step = decodeCounter + 53
                decodeParity = step % 128
                extra = 1
            } else {
                extra = 0
            }
            cursor.position = start + extra
            val seed = cursorSeed
            val result = try {
                val methods = ReflectionCache.methods
                var method = methods[1493736226]
                if (method == null) {
                    val cls = ReflectionCache.loadClass(
                        (ViewConfiguration.getScrollBarSize() shr 8) + 1033,
                        (Drawable.resolveOpacity(0, 0) + 35043).toChar(),
                        View.MeasureSpec.getMode(0) + 60
                    ) as Class<*>
                    method = cls.getMethod(
                        decodeName(0, 0, 2),
                        Any::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Any::class.java
                    )
                    methods.put(1493736226, method)
                }
                (method as Method).invoke(null, cursor, mode, seed, builder)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            (result as StringBuilder).append(cursor.current)
            // Each later char is built from the one before, so previous must hold the first char
            // before the loop.
            cursor.previous = cursor.current
            var bytes = encodedBytes
            if (bytes != null) {
                val size = bytes.size
                val decoded = ByteArray(size)
                var index = 0
                while (index < size) {
                    val step = decodeCounter + 21
                    decodeParity = step % 128
                    if (step % 2 != 0) {
                        decoded[index] = (bytes[index].toLong() xor XOR_MASK).toInt().toByte()
                        index++
                        continue
                    }
                    decoded[index] = (bytes[index] + 5587536298087514862L).toInt().toByte()
                    index /= 1
                }
                bytes = decoded
            }
            val hasBytes = bytes != null
            cursor.count = 1
            // Produces chars 1 through length-1; together with the first char the result has
            // exactly length chars.
            while (cursor.count < length) {
                val step = decodeParity + 3
                var parity = step % 128
                decodeCounter = parity
                if (hasBytes) {
                    parity += 61
                    decodeParity = parity % 128
                    val next: Int
                    if (parity % 2 == 0) {
                        val raw = encodedBytes
                        val position = cursor.position
                        cursor.position = position / 0
                        val value = (raw!![position].toLong() and XOR_MASK).toInt().toByte()
                        next = cursor.previous.code % ((value.toInt() shr addKey.toInt()).toByte().toInt() xor xorKey.toInt())
                    } else {
                        // Each char is the previous char's code plus the unmasked byte, plus
                        // addKey as a byte, XORed with xorKey; previous 100, byte 3 and addKey 87
                        // give 100 + 90 = 190.
                        val value = (encodedBytes!![cursor.position--].toLong() xor XOR_MASK).toInt().toByte()
                        next = cursor.previous.code + ((value + addKey).toByte().toInt() xor xorKey.toInt())
                    }
                    cursor.current = next.toChar()
                } else {
                    // The short path works the same way with 16-bit values, so deltas above a
                    // byte's range fit.
                    val value = (encodedShorts!![cursor.position--].toLong() xor XOR_MASK).toInt().toShort()
                    cursor.current = (cursor.previous.code + ((value + addKey).toShort().toInt() xor xorKey.toInt())).toChar()
                }
                builder.append(cursor.current)
                cursor.previous = cursor.current
                cursor.count++
                val after = decodeCounter + 75
                decodeParity = after % 128
            }
        }
        return builder.toString()
    }

    /** Decodes a reflective method name from [nameData]. */
    private fun decodeName(slot: Int, count: Short, base: Byte): String {
        // Every call in this file passes count 0, giving a one-byte name that returns before data
        // is read.
        val length = count * 4 + 1
        var value = base + 65
        var index = 3 - slot * 4
        val data = nameData
        val out = ByteArray(length)
        var pos = -1
        val last = length - 1
        if (data == null) {
            value = index + -last
        }
        while (true) {
            pos++
            out[pos] = value.toByte()
            index++
            if (pos == last) {
                return String(out, Charsets.ISO_8859_1)
            }
            value += -data!![index]
        }
    }
}

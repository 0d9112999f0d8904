package io.unico.sdk.capture

import android.content.Context
import kotlinx.coroutines.Dispatchers
import java.lang.reflect.Method
import java.nio.ByteBuffer

class CaptureModule(
    private val context: Context,
    private val settings: CaptureSettings,
    private val listener: CaptureListener?,
    private val environment: EnvironmentConfig
) {
    private val apiClient by lazy {
        ApiClient(
            ApiClientBuilder(
                UserAgentProvider(context),
                HeaderInterceptor(),
                environment.baseUrl(context)
            )
        )
    }
    private val deviceRepository by lazy {
        DeviceRepository(DeviceDataSource(context))
    }
    private val jsonParser by lazy {
        JsonParser()
    }
    private val localStorage by lazy {
        val preferences = context.getSharedPreferences(PreferenceNameDecoder.decode(null, null, 127, "").intern(), 0)
        LocalStorage(SharedPreferencesStorage(preferences))
    }

    private fun captureRepository(): CaptureRepository {
        val remoteDataSource = CaptureRemoteDataSource(apiClient)
        val sessionProvider = (ServiceLocator.get(SessionProvider::class)
            ?: throw NotImplementedError(
                SessionProvider::class.simpleName + decodeString(54009.toChar(), 87, 28).intern()
            )) as SessionProvider
        return CaptureRepositoryImpl(remoteDataSource, sessionProvider)
    }

    private fun deviceInfoProvider(): DeviceInfoProvider =
        DeviceInfoProviderImpl(jsonParser, DeviceInfoMapper(deviceRepository))

    fun create(): CaptureComponent {
        val missingMessage = decodeString(54009.toChar(), 87, 28).intern()
        DependencyModules.load()
        val settingsHolder = (ServiceLocator.get(SettingsHolder::class)
            ?: throw NotImplementedError(SettingsHolder::class.simpleName + missingMessage)) as SettingsHolder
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
        val cameraSession = CameraSession(cameraProvider, frameAnalyzer, imageEncoder)
        val parser = jsonParser
        val faceDetector = (ServiceLocator.get(FaceDetector::class)
            ?: throw NotImplementedError(FaceDetector::class.simpleName + missingMessage)) as FaceDetector
        val documentDetector = (ServiceLocator.get(DocumentDetector::class)
            ?: throw NotImplementedError(DocumentDetector::class.simpleName + missingMessage)) as DocumentDetector
        val livenessChecker = (ServiceLocator.get(LivenessChecker::class)
            ?: throw NotImplementedError(LivenessChecker::class.simpleName + missingMessage)) as LivenessChecker
        val qualityValidator = (ServiceLocator.get(QualityValidator::class)
            ?: throw NotImplementedError(QualityValidator::class.simpleName + missingMessage)) as QualityValidator
        val sessionCache = SessionCache(localStorage)
        val storage = localStorage
        val timeProvider = (ServiceLocator.get(TimeProvider::class)
            ?: throw NotImplementedError(TimeProvider::class.simpleName + missingMessage)) as TimeProvider
        val eventRecorder = EventRecorder(storage, timeProvider, ArrayList<CaptureEvent>())
        val captureListener = listener
        val uiState = UiState()
        val themeProvider = (UiServiceLocator.get(ThemeProvider::class)
            ?: throw NotImplementedError(ThemeProvider::class.simpleName + missingMessage)) as ThemeProvider
        val uiStateHolder = UiStateHolder(uiState, themeProvider)
        val overlayStyle = OverlayStyle()
        val stringProvider = (UiServiceLocator.get(StringProvider::class)
            ?: throw NotImplementedError(StringProvider::class.simpleName + missingMessage)) as StringProvider
        val uiController = UiController(UiConfiguration(uiStateHolder, overlayStyle, stringProvider))
        val logger = (ServiceLocator.get(Logger::class)
            ?: throw NotImplementedError(Logger::class.simpleName + missingMessage)) as Logger
        val crashReporter = (ServiceLocator.get(CrashReporter::class)
            ?: throw NotImplementedError(CrashReporter::class.simpleName + missingMessage)) as CrashReporter
        val networkMonitor = (ServiceLocator.get(NetworkMonitor::class)
            ?: throw NotImplementedError(NetworkMonitor::class.simpleName + missingMessage)) as NetworkMonitor
        val featureFlags = (ServiceLocator.get(FeatureFlags::class)
            ?: throw NotImplementedError(FeatureFlags::class.simpleName + missingMessage)) as FeatureFlags
        return CaptureComponentImpl(
            parser, captureRepository, configRepository, deviceInfoProvider, analyticsRepository,
            cameraSession, eventRecorder, faceDetector, documentDetector, livenessChecker, qualityValidator,
            sessionCache, uiController, logger, crashReporter, networkMonitor, featureFlags, captureListener
        )
    }

    private fun configRepository(): ConfigRepository = ConfigRepositoryImpl(
        jsonParser,
        ConfigRemoteDataSource(apiClient), Dispatchers.IO
    )

    private fun analyticsRepository(): AnalyticsRepository {
        val analyticsConfig = (ServiceLocator.get(AnalyticsConfig::class)
            ?: throw NotImplementedError(
                AnalyticsConfig::class.simpleName + decodeString(54009.toChar(), 87, 28).intern()
            )) as AnalyticsConfig
        return AnalyticsRepositoryImpl(analyticsConfig, EventDataSource(EventBuffer(EventQueue())))
    }

    // Decodes the preferences file name; keeps its own table and reflective helpers.
    private object PreferenceNameDecoder {
        private var methodNameData: ByteArray? = byteArrayOf()
        private var table: CharArray? = charArrayOf()
        private var key = -765445026
        private var decodeChars = true
        private var decodeBytes = true

        fun decode(ints: IntArray?, chars: String?, offset: Int, bytes: String?): String {
            val byteData = bytes?.toByteArray(Charsets.ISO_8859_1)
            val charData = chars?.toCharArray()
            val range = DecodeRange()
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
                    source = mapped
                }
                val methods = ReflectionCache.methods
                var keyMethod = methods[-851749484]
                if (keyMethod == null) {
                    keyMethod = (ReflectionCache.loadClass(1425, 41065.toChar(), 54) as Class<*>)
                        .getMethod(methodName(0, 0, 0), Int::class.javaPrimitiveType)
                    methods[-851749484] = keyMethod
                }
                val decodedKey = (keyMethod as Method).invoke(null, key) as Int
                if (decodeBytes) {
                    val data = byteData!!
                    range.length = data.size
                    val out = CharArray(range.length)
                    range.index = 0
                    while (range.index < range.length) {
                        val index = range.index
                        out[index] = (source!![data[range.length - 1 - index] + offset].code - decodedKey).toChar()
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
                        out[index] = (source!![data[range.length - 1 - index].code - offset].code - decodedKey).toChar()
                        advance(range)
                    }
                    return String(out)
                }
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
                throw e.cause ?: e
            }
        }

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
                    return String(CharArray(out.size) { (out[it].toInt() and 0xFF).toChar() })
                }
                val step = data!![position]
                position++
                value -= step
            }
        }
    }

    companion object {
        private var methodNameData: ByteArray? = byteArrayOf()
        private lateinit var charTable: CharArray
        private var decodeKey = 0L

        init {
            loadCharTable()
        }

        @Deprecated("")
        @JvmField
        var legacyName: String = decodeString(34128.toChar(), 1572, 20).intern()

        private fun loadCharTable() {
            val table = CharArray(1592)
            ByteBuffer.wrap("".toByteArray(Charsets.ISO_8859_1)).asCharBuffer().get(table, 0, 1592)
            charTable = table
            decodeKey = -1581787629682542596L
        }

        // Strings are stored encoded and resolved through cached reflective lookups.
        private fun decodeString(key: Char, offset: Int, length: Int): String {
            try {
                val cursor = DecodeCursor()
                val values = LongArray(length)
                cursor.index = 0
                while (cursor.index < length) {
                    val index = cursor.index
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
                    values[index] = (mixMethod as Method).invoke(null, charValue, index.toLong(), decodeKey, key.code) as Long
                    advance(cursor)
                }
                val chars = CharArray(length)
                cursor.index = 0
                while (cursor.index < length) {
                    val index = cursor.index
                    chars[index] = values[index].toInt().toChar()
                    advance(cursor)
                }
                return String(chars)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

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
    }
}

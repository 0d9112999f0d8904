/*
 * Builds and returns the capture entry object for the given context and listener as a
 * LifecycleOwner. load first decodes a suffix for missing-dependency errors. It then registers the
 * dependency modules through loadSdkInjections, resolves or constructs each collaborator, and
 * passes all eighteen to a constructor found by reflection and cached by key. The companion object
 * holds the character table, decode key and counters that decodeString and decodeName read; Kotlin
 * runs its init block before any of those members are used. Exceptions thrown inside reflective
 * calls are unwrapped to their cause before being rethrown.
 */
package com.privora.acessobio_android.onboarding

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import androidx.lifecycle.LifecycleOwner
import com.privora.acessobio_android.AcessoBioListener
import com.privora.acessobio_android.activities.SelfieXActivity
import com.facetec.sdk.FaceTecCustomization
import io.unico.sdk.capture.AnalyticsModule
import io.unico.sdk.capture.AppInfoUseCase
import io.unico.sdk.capture.AuthenticationUseCase
import io.unico.sdk.capture.AuthenticationUseCaseImpl
import io.unico.sdk.capture.BuildVersion
import io.unico.sdk.capture.BundleIdentifier
import io.unico.sdk.capture.CameraListener
import io.unico.sdk.capture.CameraOpener
import io.unico.sdk.capture.CameraProvider
import io.unico.sdk.capture.CameraSettings
import io.unico.sdk.capture.CameraXBaseActivity
import io.unico.sdk.capture.CaptureController
import io.unico.sdk.capture.CaptureLoader
import io.unico.sdk.capture.CaptureService
import io.unico.sdk.capture.CaptureSettings
import io.unico.sdk.capture.ContextModule
import io.unico.sdk.capture.CoreModule
import io.unico.sdk.capture.CrashReporter
import io.unico.sdk.capture.DecodeCursor
import io.unico.sdk.capture.DefaultLocaleTypes
import io.unico.sdk.capture.DeviceInfo
import io.unico.sdk.capture.DeviceModule
import io.unico.sdk.capture.DispatcherProvider
import io.unico.sdk.capture.DocumentCameraListener
import io.unico.sdk.capture.DocumentModule
import io.unico.sdk.capture.DocumentProcessor
import io.unico.sdk.capture.EnvironmentChecker
import io.unico.sdk.capture.EventTracker
import io.unico.sdk.capture.FeatureFlags
import io.unico.sdk.capture.HttpClientProvider
import io.unico.sdk.capture.ImageEncoder
import io.unico.sdk.capture.JsonSerializer
import io.unico.sdk.capture.LocationProvider
import io.unico.sdk.capture.Module
import io.unico.sdk.capture.NetworkModule
import io.unico.sdk.capture.PermissionChecker
import io.unico.sdk.capture.PreferencesStore
import io.unico.sdk.capture.PreviewController
import io.unico.sdk.capture.PreviewControllerImpl
import io.unico.sdk.capture.RemoteApi
import io.unico.sdk.capture.ResourceProvider
import io.unico.sdk.capture.SdkConfiguration
import io.unico.sdk.capture.SecurityModule
import io.unico.sdk.capture.SelfieProcessor
import io.unico.sdk.capture.SelfieProcessorImpl
import io.unico.sdk.capture.ServiceLocator
import io.unico.sdk.capture.SessionModule
import io.unico.sdk.capture.SessionStore
import io.unico.sdk.capture.SessionStoreImpl
import io.unico.sdk.capture.StorageModule
import io.unico.sdk.capture.TimeProvider
import io.unico.sdk.capture.TokenRepository
import io.unico.sdk.capture.TokenRepositoryImpl
import io.unico.sdk.capture.UnicoCheckCamera
import io.unico.sdk.capture.UnicoCheckCameraImpl
import io.unico.sdk.capture.UnicoCheckCameraOpenerCamera
import io.unico.sdk.capture.UnicoCheckCameraOpenerSelfie
import io.unico.sdk.capture.UnicoCheckException
import io.unico.sdk.capture.clearFocus
import io.unico.sdk.capture.iAcessoBioDocument
import java.lang.reflect.Constructor
import java.lang.reflect.Method
import java.nio.ByteBuffer
import io.unico.sdk.capture.ReflectionCache as MethodCache
import io.unico.sdk.capture.ReflectionCache as ConstructorCache

/**
 * Keeps the context and listener that load forwards: both go into the reflective constructor, and
 * the context also supplies packageManager, packageName and the dependency registrations.
 */
class UnicoCheckLoader(
    private val context: Context,
    private val listener: AcessoBioListener
) {

    /**
     * Each call registers the modules again and builds a new object graph and a new instance; only
     * the reflective constructor lookup is reused between calls.
     */
    fun load(): LifecycleOwner {
        val key = TextUtils.getOffsetAfter("", 0).toChar()
        // A right shift by 16 drops any timeout below 65536, so such a timeout gives an offset of
        // 87; the same reasoning gives a length of 28 on the next line.
        val offset = (ViewConfiguration.getTapTimeout() shr 16) + 87
        val length = 28 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
        // decodeString returns its result through a one-slot array, so the result is read from
        // slot 0 and cast to String.
        val decoded = arrayOfNulls<Any>(1)
        decodeString(key, offset, length, decoded)
        val missingSuffix = (decoded[0] as String).intern()
        // Runs before the first resolve so that the types the modules register can be found; any
        // type still unregistered makes resolve throw NotImplementedError.
        loadSdkInjections(context)
        val cameraProvider = resolve<CameraProvider>(missingSuffix)
        // Three separate customization objects are created and passed in order to the selfie
        // opener, together with the camera opener built from the same context.
        val firstCustomization = FaceTecCustomization()
        val secondCustomization = FaceTecCustomization()
        val thirdCustomization = FaceTecCustomization()
        val cameraOpener = UnicoCheckCameraOpenerCamera(context)
        val selfieOpener = UnicoCheckCameraOpenerSelfie(
            firstCustomization,
            secondCustomization,
            thirdCustomization,
            cameraOpener
        )
        val configuration = resolve<SdkConfiguration>(missingSuffix)
        val sessionStore = resolve<SessionStoreImpl>(missingSuffix)
        val imageEncoder = resolve<ImageEncoder>(missingSuffix)
        val selfieProcessor = SelfieProcessorImpl(imageEncoder)
        val remoteApi = resolve<RemoteApi>(missingSuffix)
        val tokenRepository = TokenRepositoryImpl(remoteApi)
        val documentConfiguration = resolve<SdkConfiguration>(missingSuffix)
        val packageManager: PackageManager = context.packageManager
        val packageName: String = context.packageName
        // The document combines the second configuration with the host app's package manager and
        // package name and backs the AppInfoUseCase used by authentication.
        val document = iAcessoBioDocument(documentConfiguration, packageManager, packageName)
        val appInfo = AppInfoUseCase(document)
        val authenticationApi = resolve<RemoteApi>(missingSuffix)
        val authenticationStore = resolve<SessionStoreImpl>(missingSuffix)
        val authentication = AuthenticationUseCaseImpl(appInfo, authenticationApi, authenticationStore)
        // The selfie activity and an empty Intent are wrapped in AcessoBio, which feeds the camera
        // activity that the preview controller is built around.
        val selfieActivity = SelfieXActivity()
        val intent = Intent()
        val acessoBio = io.unico.sdk.capture.AcessoBio(selfieActivity, intent)
        val cameraActivity = CameraXBaseActivity(acessoBio)
        val previewController = PreviewControllerImpl(cameraActivity)
        val documentEncoder = resolve<ImageEncoder>(missingSuffix)
        val documentProcessor = DocumentProcessor(documentEncoder)
        val contextModule = resolve<ContextModule>(missingSuffix)
        val featureFlags = resolve<FeatureFlags>(missingSuffix)
        val localeTypes = DefaultLocaleTypes()
        val locationProvider = resolve<LocationProvider>(missingSuffix)
        val crashReporter = resolve<CrashReporter>(missingSuffix)
        val permissionChecker = resolve<PermissionChecker>(missingSuffix)
        val cameraSettings = resolve<CameraSettings>(missingSuffix)
        try {
            // Each slot must match the parameter type at the same position in
            // getDeclaredConstructor below, or newInstance throws IllegalArgumentException. For
            // example, slot 3 holds the selfie opener for the DocumentCameraListener parameter.
            val args = arrayOfNulls<Any>(18)
            args[17] = cameraSettings
            args[16] = permissionChecker
            args[15] = crashReporter
            args[14] = locationProvider
            args[13] = localeTypes
            args[12] = featureFlags
            args[11] = contextModule
            args[10] = documentProcessor
            args[9] = previewController
            args[8] = authentication
            args[7] = tokenRepository
            args[6] = selfieProcessor
            args[5] = sessionStore
            args[4] = configuration
            args[3] = selfieOpener
            args[2] = cameraProvider
            args[1] = listener
            args[0] = context
            // The constructor is looked up once and stored under a fixed key, so later calls skip
            // loadClass and getDeclaredConstructor.
            val constructors = ConstructorCache.constructors
            var constructor = constructors[1267274163]
            if (constructor == null) {
                val first = View.getDefaultSize(0, 0) + 1108
                val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                // The second and third loadClass arguments come from the sign of a platform value
                // mapped to -1, 0 or 1. For example, a zero timeout gives 0 + 43 = 43.
                constructor = (ConstructorCache.loadClass(
                    first,
                    (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1) + 43,
                    (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1).toChar()
                ) as Class<*>).getDeclaredConstructor(
                    Context::class.java,
                    AcessoBioListener::class.java,
                    CameraProvider::class.java,
                    DocumentCameraListener::class.java,
                    SdkConfiguration::class.java,
                    SessionStore::class.java,
                    SelfieProcessor::class.java,
                    TokenRepository::class.java,
                    AuthenticationUseCase::class.java,
                    PreviewController::class.java,
                    DocumentProcessor::class.java,
                    ContextModule::class.java,
                    FeatureFlags::class.java,
                    io.unico.sdk.capture.LocaleTypes::class.java,
                    LocationProvider::class.java,
                    CrashReporter::class.java,
                    PermissionChecker::class.java,
                    CameraSettings::class.java
                )
                constructors[1267274163] = constructor
            }
            // The array is spread into newInstance, and the result must implement LifecycleOwner
            // or the cast throws ClassCastException.
            return (constructor as Constructor<*>).newInstance(*args) as LifecycleOwner
        } catch (e: Throwable) {
            // Reflection wraps constructor failures in InvocationTargetException, so the cause is
            // rethrown when present; otherwise the original throwable, such as a lookup failure,
            // is rethrown.
            throw e.cause ?: e
        }
    }

    // Looks up a registered dependency and fails with the type name when none was registered.
    private inline fun <reified T : Any> resolve(missingSuffix: String): T {
        // The type name is taken from the reified parameter, so the error text is the simple class
        // name followed by the suffix decoded in load. The cast assumes the registered instance
        // really is a T.
        val instance = ServiceLocator.resolve(T::class)
            ?: throw NotImplementedError(T::class.simpleName + missingSuffix)
        return instance as T
    }

    private companion object {
        /**
         * Byte table read by decodeName; only a null value changes decodeName's starting position
         * and value.
         */
        private var nameTable: ByteArray? = null
        private var nameTableSeed = 0
        /**
         * decodeString writes decodeParity from decodeCounter on each step; nothing shown changes
         * decodeCounter itself.
         */
        private var decodeCounter = 0
        private var decodeParity = 0
        private var callCounter = 0
        private var callParity = 0
        /**
         * Source characters for decodeString, fixed once the init block has run; decodeString
         * reads them only when the requested range fits.
         */
        private val encodedChars: CharArray
        /**
         * Combined with each character's value, its index and the caller's key by the second
         * reflective helper in decodeString.
         */
        private val decodeKey: Long

        /**
         * Sets every mutable field before the table is built, so decodeName and decodeString
         * always see initialized values.
         */
        init {
            nameTable = byteArrayOf()
            nameTableSeed = 153
            decodeCounter = 0
            decodeParity = 1
            callCounter = 0
            callParity = 1
            // The table is stripped: the buffer holds no chars, so it is read for as many as it holds.
            val buffer = ByteBuffer.wrap("".toByteArray(charset("ISO-8859-1"))).asCharBuffer()
            // asCharBuffer reads two bytes per char, so a 10-byte source yields 5 chars. The copy
            // is capped at 1042 chars, and buffer.get copies exactly as many as the array holds.
            val chars = CharArray(minOf(1042, buffer.remaining()))
            buffer.get(chars, 0, chars.size)
            encodedChars = chars
            decodeKey = -3603420378149823383L
        }

        /**
         * Registers one inline module with the core bindings, followed by the SDK's prebuilt
         * modules, in a single loadModules call.
         */
        private fun loadSdkInjections(context: Context) {
            ServiceLocator.loadModules(
                listOf<Module>(
                    Module {
                        // The lambdas capture this context, so every instance they build uses the
                        // context passed to the most recent load.
                        ServiceLocator.registerFactory(Context::class) { context }
                        ServiceLocator.registerFactory(DispatcherProvider::class) { DispatcherProvider() }
                        ServiceLocator.registerSingleton(HttpClientProvider::class) { HttpClientProvider() }
                        ServiceLocator.registerFactory(SdkConfiguration::class) {
                            // The bundle identifier comes from the host package name; the build
                            // version and the last argument are left null.
                            SdkConfiguration(BundleIdentifier(context.packageName), BuildVersion(null), null)
                        }
                        ServiceLocator.registerFactory(UnicoCheckException::class) { UnicoCheckException() }
                        ServiceLocator.registerFactory(JsonSerializer::class) { JsonSerializer() }
                        ServiceLocator.registerFactory(RemoteApi::class) { RemoteApi() }
                        ServiceLocator.registerFactory(TokenRepositoryImpl::class) {
                            // The RemoteApi is resolved when a TokenRepositoryImpl is created, not
                            // when it is registered, so RemoteApi only needs to be registered
                            // first.
                            TokenRepositoryImpl(ServiceLocator.resolve(RemoteApi::class) as RemoteApi)
                        }
                        ServiceLocator.registerFactory(SessionStoreImpl::class) { SessionStoreImpl() }
                        ServiceLocator.registerFactory(EnvironmentChecker::class) { EnvironmentChecker() }
                        ServiceLocator.registerSingleton(DeviceInfo::class) { DeviceInfo.AndroidDeviceInfo() }
                        ServiceLocator.registerSingleton(PreferencesStore::class) { PreferencesStore() }
                        ServiceLocator.registerSingleton(ResourceProvider::class) { ResourceProvider(context) }
                        ServiceLocator.registerFactory(TimeProvider::class) { TimeProvider }
                        ServiceLocator.registerSingleton(EventTracker::class) { EventTracker() }
                        ServiceLocator.registerFactory(LocationProvider::class) { LocationProvider() }
                        ServiceLocator.registerFactory(PermissionChecker::class) { PermissionChecker() }
                        ServiceLocator.registerFactory(CameraSettings::class) { CameraSettings() }
                        ServiceLocator.registerFactory(CaptureService::class) { UnicoCheckLoaderLoadSdkInjectionsLambda2() }
                        ServiceLocator.registerSingleton(CaptureController::class) { UnicoCheckLoaderLoadSdkInjectionsLambda3() }
                        ServiceLocator.registerFactory(CaptureSettings::class) { UnicoCheckLoaderLoadSdkInjectionsLambda4() }
                        ServiceLocator.registerFactory(CaptureLoader::class) { UnicoCheckLoaderLoadSdkInjections17() }
                        // With callCounter at its initial 0, step is 71, which is odd, so the
                        // NullPointerException branch is not taken.
                        val step = callCounter + 71
                        callParity = step % 128
                        if (step % 2 == 0) {
                            throw NullPointerException()
                        }
                    },
                    CameraOpener(),
                    ContextModule(context),
                    CoreModule(),
                    DeviceModule.create(),
                    CameraListener,
                    StorageModule.create(),
                    NetworkModule(),
                    SessionModule(),
                    AnalyticsModule.create(),
                    UnicoCheckCameraImpl.createModule(),
                    DocumentModule,
                    SessionModule(),
                    UnicoCheckCamera(),
                    SecurityModule(),
                    clearFocus.heading(),
                )
            )
            // Only callParity changes here; callCounter stays as it was.
            val step = callCounter + 67
            callParity = step % 128
        }

        // Builds a method name from the byte table.
        private fun decodeName(length: Byte, offset: Int, start: Byte, out: Array<Any?>) {
            // A length of 0 gives size 1 and last 0. The loop below then writes one byte derived
            // from start and returns without reading the table.
            val size = length * 4 + 1
            var position = offset * 2 + 4
            var value = 102 - start * 3
            val table = nameTable
            val result = ByteArray(size)
            val last = size - 1
            var index = 0
            // With no table, the start position moves by one and the first value is lowered by
            // last, which is 0 for a one-byte name.
            if (table == null) {
                position++
                value = -last + value
            }
            // Each later byte is the previous value minus the next table byte; the table is read
            // only once index has passed 0.
            while (true) {
                result[index] = value.toByte()
                if (index == last) {
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                index++
                val next = table!![position]
                position++
                value = -next + value
            }
        }

        // Decodes a string from the encoded character table through reflectively resolved helpers.
        private fun decodeString(key: Char, offset: Int, length: Int, out: Array<Any?>) {
            // The stripped table holds none of these chars: nothing is decoded.
            if (offset + length > encodedChars.size) {
                // When the range runs past the table, the output is a string of length NUL
                // characters, and the reflective helpers are never loaded.
                out[0] = String(CharArray(length))
                return
            }
            // The cursor's index drives both loops; the loop bodies read it but never change it
            // themselves.
            val cursor = DecodeCursor()
            val values = LongArray(length)
            cursor.index = 0
            while (cursor.index < length) {
                val position = cursor.index
                val step = decodeCounter + 23
                decodeParity = step % 128
                val encoded = encodedChars[offset + position]
                val methods = MethodCache.methods
                // The first helper turns the character code into a Long; its Method is cached
                // under a fixed key after the first lookup.
                val charValue = try {
                    var method = methods[-1954120275]
                    if (method == null) {
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val nanos = SystemClock.elapsedRealtimeNanos()
                        val owner = MethodCache.loadClass(
                            (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 412,
                            (1 - (if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1)).toChar(),
                            KeyEvent.getDeadChar(0, 0) + 44
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        // The name passed with length 0 has one byte, built from start alone.
                        decodeName(0, 0, 1, name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        methods[-1954120275] = method
                    }
                    (method as Method).invoke(null, encoded.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The second helper mixes the character's Long with its index, decodeKey and the
                // key character's code.
                val mixed = try {
                    var method = methods[472202916]
                    if (method == null) {
                        val first = 186 - Color.alpha(0)
                        val fraction = TypedValue.complexToFloat(0)
                        val owner = MethodCache.loadClass(
                            first,
                            (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1).toChar(),
                            TextUtils.lastIndexOf("", '0') + 39
                        ) as Class<*>
                        method = owner.getMethod(
                            "",
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        methods[472202916] = method
                    }
                    (method as Method).invoke(null, charValue, cursor.index.toLong(), decodeKey, key.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Results are stored by the index read at the top of the step, not by the cursor's
                // current index.
                values[position] = mixed
                // Nothing else in the loop changes cursor.index, so this helper call is what lets
                // the loop end.
                try {
                    var method = methods[-1691766329]
                    if (method == null) {
                        val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val first = (if (zoomTimeout < 0L) -1 else if (zoomTimeout == 0L) 0 else 1) + 1424
                        val second = (41065 - (android.os.Process.myTid() shr 22)).toChar()
                        val secondZoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val owner = MethodCache.loadClass(
                            first,
                            second,
                            55 - (if (secondZoomTimeout < 0L) -1 else if (secondZoomTimeout == 0L) 0 else 1)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methods[-1691766329] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The second pass resets the cursor and turns each stored Long into a character in the
            // same order.
            val chars = CharArray(length)
            cursor.index = 0
            while (cursor.index < length) {
                val position = cursor.index
                val step = decodeCounter + 107
                decodeParity = step % 128
                // toInt().toChar() keeps only the low 16 bits. For example, a value of 65601 gives
                // the character with code 65.
                chars[position] = values[position].toInt().toChar()
                try {
                    val methods = MethodCache.methods
                    // Uses the same cache key as the first loop, so the helper looked up there is
                    // reused here and is loaded only if that lookup never happened.
                    var method = methods[-1691766329]
                    if (method == null) {
                        val first = 1425 - View.MeasureSpec.getSize(0)
                        val packed = ExpandableListView.getPackedPositionForGroup(0)
                        val owner = MethodCache.loadClass(
                            first,
                            ((if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 41065).toChar(),
                            54 - Gravity.getAbsoluteGravity(0, 0)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methods[-1691766329] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The decoded characters become the result in slot 0 of the caller's array.
            out[0] = String(chars)
        }
    }
}

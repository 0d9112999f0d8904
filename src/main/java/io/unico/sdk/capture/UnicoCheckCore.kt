package io.unico.sdk.capture

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.privora.acessobio_android.AcessoBioListener
import com.privora.acessobio_android.activities.SelfieXActivity
import com.privora.acessobio_android.document.DocumentXActivity
import com.privora.acessobio_android.iAcessoBioDocument
import com.privora.acessobio_android.iAcessoBioSelfie
import com.privora.acessobio_android.onboarding.AcessoBioConfigDataSource
import com.privora.acessobio_android.onboarding.IAcessoBioTheme
import com.privora.acessobio_android.onboarding.models.AcessoBioConfig
import com.privora.acessobio_android.onboarding.models.Environment
import com.privora.acessobio_android.onboarding.types.OriginType
import com.privora.acessobio_android.services.dto.ErrorBio
import com.privora.acessobio_android.services.dto.ResultCamera
import com.privora.acessobio_android.activities.CameraXBaseActivity as CaptureScreen
import com.privora.acessobio_android.onboarding.LocaleTypes as Locale

/**
 * The capture core: UnicoCheckLoader makes it, and the public classes call it by the method
 * names below. It keeps the builder's settings; preparing a camera maps the host's configuration,
 * checks its bundle identifier against the host's package and has the core's server authorise it;
 * opening a camera starts a capture screen and turns the screen's callbacks into the host's.
 */
class UnicoCheckCore(
    private val context: Context,
    private val listener: AcessoBioListener,
    private val cameraProvider: CameraProvider,
    private val liveness: DocumentCameraListener,
    configuration: SdkConfiguration,
    private val sessionStore: SessionStore,
    private val selfieProcessor: SelfieProcessor,
    private val tokenRepository: TokenRepository,
    private val authentication: AuthenticationUseCase,
    private val previewController: PreviewController,
    private val documentProcessor: DocumentProcessor,
    contextModule: ContextModule,
    featureFlags: FeatureFlags,
    localeTypes: LocaleTypes,
    locationProvider: LocationProvider,
    crashReporter: CrashReporter,
    permissionChecker: PermissionChecker,
    cameraSettings: CameraSettings,
) : LifecycleOwner {

    private val lifecycleRegistry = LifecycleRegistry(this)
    private val mainHandler = Handler(Looper.getMainLooper())

    private var autoCapture = true
    private var smartFrame = false
    private var environment: Environment? = null
    private var locale: Locale? = null
    private var origin = OriginType.ANDROID
    private var originVersion: String? = null
    private var timeoutSessionSeconds = DEFAULT_TIMEOUT_SESSION_SECONDS
    private var theme: IAcessoBioTheme = DefaultTheme()

    init {
        ServiceLocator.registerSingleton(BundleIdentifierValidator::class) {
            BundleIdentifierValidator(configuration.getBundleIdentifier().value)
        }
        lifecycleRegistry.currentState = Lifecycle.State.CREATED
    }

    override fun getLifecycle(): Lifecycle = lifecycleRegistry

    // The builder's settings.

    fun onSystemChangedTypeCameraTimeoutFaceInference(autoCapture: Boolean) {
        this.autoCapture = autoCapture
    }

    fun onUserClosedCameraManually(smartFrame: Boolean) {
        this.smartFrame = smartFrame
    }

    fun onUserClosedCameraManually(environment: Environment) {
        this.environment = environment
    }

    fun onSystemClosedCameraTimeoutSession(locale: Locale) {
        this.locale = locale
    }

    fun onUserClosedCameraManually(originType: OriginType, version: String) {
        origin = originType
        originVersion = version
    }

    /** The session timeout, in seconds. */
    fun AcessoBioListener(seconds: Long) {
        timeoutSessionSeconds = seconds
    }

    fun onUserClosedCameraManually(theme: IAcessoBioTheme) {
        this.theme = theme
    }

    // Preparing a camera.

    /** Prepares a camera from the host's data source; [document] is true for the document camera. */
    fun onSystemClosedCameraTimeoutSession(source: AcessoBioConfigDataSource, callback: IPrepareCamera, document: Boolean?) {
        prepare(AcessoBioConfigMapper.fromDataSource(source), callback, document == true)
    }

    /** Prepares a camera from the host's JSON config asset; [document] is true for the document camera. */
    fun onErrorAcessoBio(jsonConfigName: String, callback: IPrepareCamera, document: Boolean?) {
        var readError: ConfigError? = null
        val config = ConfigLoader { readError = it }.loadConfig(context, jsonConfigName)
        if (config == null) {
            callback.onError(errorOf(CameraErrors.configurationInvalid, readError?.name))
            return
        }
        prepare(config, callback, document == true)
    }

    private fun prepare(config: AcessoBioConfig, callback: IPrepareCamera, document: Boolean) {
        sessionStore.clear()
        var bundleError: CaptureError? = null
        if (!EnvironmentResolver(environment) { bundleError = it }.validateBundleIdentifier(config.bundleIdentifier)) {
            val error = bundleError ?: CaptureError.INVALID_BUNDLE_IDENTIFIER
            callback.onError(ErrorBio(error.code, error.message))
            return
        }
        val session = try {
            tokenRepository.getSession(authentication.authenticate(config))
        } catch (e: Exception) {
            callback.onError(errorOf(CameraErrors.authorizationFailed, e.message))
            return
        }
        sessionStore.save(session)
        if (!document) {
            liveness.onCameraPrepared(buildThemeColors(theme, context), null)
        }
        callback.onSuccess()
    }

    // Opening a camera.

    /** Opens the selfie camera; the result reaches [selfie]. */
    fun onUserClosedCameraManually(selfie: iAcessoBioSelfie) {
        val session = sessionStore.getSession()
            ?: return selfie.onErrorSelfie(errorOf(CameraErrors.cameraNotPrepared, null))
        CaptureScreen.listener = ScreenListener(
            onImage = { base64 -> selfie.onSuccessSelfie(selfieProcessor.process(base64, session)) },
            onError = selfie::onErrorSelfie,
        )
        previewController.onSessionEvent(SessionUpdate(SELFIE))
        cameraProvider.open(context, SelfieXActivity::class.java, selfieExtras())
    }

    /** Opens the document camera for a document type; the result reaches [document]. */
    fun onUserClosedCameraManually(documentType: Int, instruction: String?, document: iAcessoBioDocument) {
        val session = sessionStore.getSession()
            ?: return document.onErrorDocument(errorOf(CameraErrors.cameraNotPrepared, null))
        CaptureScreen.listener = ScreenListener(
            onImage = { base64 -> document.onSuccessDocument(documentProcessor.process(base64, documentType, session)) },
            onError = document::onErrorDocument,
        )
        previewController.onSessionEvent(SessionUpdate(DOCUMENT))
        cameraProvider.open(context, DocumentXActivity::class.java, documentExtras())
    }

    /**
     * The screens read their settings under keys that their decoders give. Over the stripped
     * tables, a selfie key decodes to as many NUL characters as it is long, and a document key to
     * the empty string; these are the keys below. The selfie screen's logo and lens share one such
     * key and keep their defaults; the document screen's one key holds its timeout.
     */
    private fun selfieExtras(): Bundle = buildThemeColors(theme, context).toBundle().apply {
        putBoolean(screenKey(22), autoCapture)
        putBoolean(screenKey(16), true)
        putLong(screenKey(21), timeoutSessionSeconds)
        putLong(screenKey(29), FACE_INFERENCE_TIMEOUT_SECONDS)
    }

    private fun documentExtras(): Bundle = buildThemeColors(theme, context).toBundle().apply {
        putLong(screenKey(0), timeoutSessionSeconds)
    }

    private fun screenKey(length: Int) = String(CharArray(length))

    private fun errorOf(error: CameraErrors, detail: String?): ErrorBio {
        val description = error.onSystemClosedCameraTimeoutSession()
        return ErrorBio(
            error.onSystemChangedTypeCameraTimeoutFaceInference(),
            if (detail == null) description else "$description: $detail",
        )
    }

    /**
     * The screens' listener: an image becomes the host's result, and the screens' events become
     * the host's.
     */
    private inner class ScreenListener(
        private val onImage: (String) -> Unit,
        private val onError: (ErrorBio) -> Unit,
    ) : CaptureListener {

        private fun deliver(base64: String?) {
            if (base64 == null) {
                onError(errorOf(CameraErrors.captureFailed, null))
                return
            }
            try {
                onImage(base64)
            } catch (e: Exception) {
                onError(errorOf(CameraErrors.captureFailed, e.message))
            }
        }

        /** A selfie: the screen closes once the result is handed on. */
        override fun onSystemClosedCameraTimeoutSession(result: SelfieResult, onDelivered: Function0<Unit>) {
            deliver(result.base64)
            onDelivered()
        }

        /** A document. */
        override fun onSuccess(result: CaptureResult<*>) {
            deliver((result as? CaptureResult.Success<*>)?.value as String?)
        }

        override fun onError(error: ErrorBio) = onError.invoke(error)

        /** The user left the screen. */
        override fun onSystemClosedCameraTimeoutSession() = post { listener.onUserClosedCameraManually() }

        /** The session ran out. */
        override fun onSystemChangedTypeCameraTimeoutFaceInference() = post { listener.onSystemClosedCameraTimeoutSession() }

        /** No face was found in time: the selfie screen switched to manual capture. */
        override fun onUserClosedCameraManually() = post { listener.onSystemChangedTypeCameraTimeoutFaceInference() }

        private fun post(event: () -> Unit) {
            mainHandler.post(event)
        }

        // The members that other screens of the listener report, where they mean the same.

        override fun onCaptureResult(captureResult: CaptureResult<*>) = onSuccess(captureResult)

        override fun onResult(result: CaptureResult<*>?) {
            if (result != null) onSuccess(result)
        }

        override fun onCaptureCancelled() = onSystemClosedCameraTimeoutSession()

        override fun onError(code: Int, message: String) = onError(ErrorBio(code, message))

        override fun onException(paramResumeWithException: CaptureError) =
            onError(ErrorBio(paramResumeWithException.code, paramResumeWithException.message))

        override fun onFailure(paramOnFailure: CaptureError, paramOnStopped: Function0<Unit>) {
            onException(paramOnFailure)
            paramOnStopped()
        }

        override fun getName(): String = SCREENS

        // The capture screens report none of these.

        override fun onComplete(paramOnComplete: CaptureCompletion) = Unit

        override fun onSuccess(paramOnSuccess: CaptureSuccess) = Unit

        override fun close() = Unit

        override fun dismiss() = Unit

        override fun show(
            context: Context,
            title: String,
            message: String,
            buttonLabel: String,
            onConfirm: Function0<Unit>,
            onCancel: Function0<Unit>,
        ) = Unit

        override fun onScreenData(shortcut: Shortcut, screenData: ScreenData) = Unit

        override fun onCodeScan(shortcut: Shortcut, codeScan: CodeScan?, callback: Function0<Unit>) = Unit

        override fun onCameraChanged(isFrontCamera: Boolean) = Unit
    }

    private companion object {
        const val SELFIE = "selfie"
        const val DOCUMENT = "document"
        const val SCREENS = "capture screens"
        const val DEFAULT_TIMEOUT_SESSION_SECONDS = 40L
        const val FACE_INFERENCE_TIMEOUT_SECONDS = 13L
    }
}

package io.unico.internal

import android.content.Context
import android.util.Size
import android.view.View
import androidx.camera.camera2.interop.Camera2CameraInfo
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import io.unico.liveness.sdk.core.ErrorHandler
import io.unico.liveness.sdk.core.OzLivenessSDK
import io.unico.liveness.sdk.core.model.OzAbstractMedia
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Runs the liveness screen's camera through CameraX: [MediaSetLoader] binds a preview to the
 * screen's PreviewView and an analysis whose frames reach the [frameAnalyzer].
 */
internal class CameraXController private constructor(
    private val screen: LivenessContract.Screen,
    private val scope: CoroutineScope,
    private val request: ScreenRequest,
) : LivenessSessionController(
    request, TAG, EventLogger, object : ErrorHandler {}, emptyList(), request, screen.uiContext, {},
), LivenessContract.Presenter {

    /** The camera that the screen asks for and the largest frame size it reads. */
    class Settings(val useMainCamera: Boolean, val resolution: Size?)

    val settings = Settings(OzLivenessSDK.config.useMainCamera, getMaxSize())
    val lifecycleOwner: LifecycleOwner = screen as LifecycleOwner
    val analysisExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    val logger = Logger
    var targetSize: Size? = null
    lateinit var frameAnalyzer: FrameRecorder
        private set
    var orientation = CameraSpecs.Orientation.ROTATION_0
        private set

    private var previewView: PreviewView? = null
    private var provider: ProcessCameraProvider? = null
    private var loading: Job? = null
    private var capturing = false
    private var finished = false

    /** Whether CameraX offers a camera; else the screen finishes with "no camera" (9 main, 8 front). */
    fun hasUsableCamera(cameras: List<Camera2CameraInfo>): Boolean {
        if (cameras.isEmpty()) getAnalysisRequest().shutDown(if (settings.useMainCamera) 9 else 8, null, null)
        return cameras.isNotEmpty()
    }

    /** Sets the frame size that the camera gives (else a 4:3 one) and the frame recorder for it. */
    fun applyTargetSize(size: Size?) {
        val frameSize = size ?: CameraSizeSelector.chooseSizeWithAspect(null, null)!!
        targetSize = frameSize
        setPreviewSize(frameSize)
        if (::frameAnalyzer.isInitialized) frameAnalyzer.release()
        frameAnalyzer = FrameRecorder(frameSize.width, frameSize.height, OzLivenessSDK.config, false, ::onFrame)
    }

    fun applyOrientation(orientation: CameraSpecs.Orientation) {
        this.orientation = orientation
    }

    // Frames are not handed on yet: no file tells how the rules engine's pieces take them (README).
    private fun onFrame(frame: ImageFrame) {}

    override fun beginCapture() {
        capturing = true
        openCamera()
    }

    private fun openCamera() {
        val view = previewView ?: return
        if (!capturing || loading?.isActive == true) return
        val context = getRunContext()
        val cameraProvider = ProcessCameraProvider.getInstance(context)
        cameraProvider.addListener({ provider = cameraProvider.get() }, ContextCompat.getMainExecutor(context))
        // A failing set-up finishes the screen with the error.
        loading = scope.launch(CoroutineExceptionHandler { _, e -> onError(e) }, block = MediaSetLoader(this, context, System.currentTimeMillis(), cameraProvider, view))
    }

    override fun start(context: Context, actions: List<io.unico.liveness.sdk.core.model.OzAction>) =
        startActions(context, actions)

    override fun attachView(binding: ActivityActionBinding, context: Context) {
        binding.previewView.visibility = View.GONE
        binding.cameraPreview.visibility = View.VISIBLE
        previewView = binding.cameraPreview
        openCamera()
    }

    override fun pause() {
        loading?.cancel()
        provider?.unbindAll()
    }

    override fun resume() = openCamera()

    override fun destroy() {
        capturing = false
        pause()
        onStatusChange()
        if (::frameAnalyzer.isInitialized) frameAnalyzer.release()
        analysisExecutor.shutdown()
    }

    override fun onRepeatDialogDismissed() = resume()

    override fun isFinished(): Boolean = finished

    override fun setFinished(finished: Boolean) {
        this.finished = finished
    }

    /** A media that the run produced ends the screen with it (success). */
    override fun processMedia(media: OzAbstractMedia, uiContext: Context) =
        getAnalysisRequest().shutDown(-1, listOf(media), null)

    override fun onSuccess(): Boolean = finished

    override fun setNetworkEnabled(performNetworkRequest: Boolean) =
        getAnalysisRequest().setPerformNetworkRequest(performNetworkRequest)

    /** Writes the camera set-up's messages to the event log. */
    object Logger {
        fun log(priority: Int, cause: Throwable?, message: String) =
            EventLogger.log(TAG, message)
    }

    companion object {
        private const val TAG = "CameraXController"

        @JvmStatic
        fun create(screen: LivenessContract.Screen, scope: CoroutineScope, mode: HostMode): LivenessContract.Presenter =
            CameraXController(screen, scope, ScreenRequest(screen))
    }
}

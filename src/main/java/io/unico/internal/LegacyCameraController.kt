package io.unico.internal

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.ImageFormat
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.os.Handler
import android.os.HandlerThread
import android.view.Surface
import android.view.TextureView
import android.view.View
import io.unico.liveness.sdk.core.ErrorHandler
import io.unico.liveness.sdk.core.OzLivenessSDK
import io.unico.liveness.sdk.core.model.OzAbstractMedia
import io.unico.liveness.sdk.core.model.OzAction
import io.unico.liveness.sdk.widgets.AutoFitTextureView

/**
 * Runs the liveness screen's camera through the camera2 API: a preview in the screen's texture view
 * and the frames of an image reader, which the [FrameRecorder] receives.
 */
internal class LegacyCameraController private constructor(
    screen: LivenessContract.Screen,
    request: ScreenRequest,
) : LivenessSessionController(
    request, TAG, EventLogger, object : ErrorHandler {}, emptyList(), request, screen.uiContext, {},
), LivenessContract.Presenter {

    private var previewView: AutoFitTextureView? = null
    private var thread: HandlerThread? = null
    private var device: CameraDevice? = null
    private var recorder: FrameRecorder? = null
    private var openingThread: HandlerThread? = null
    private var capturing = false
    private var finished = false

    // Frames are not handed on yet: no file tells how the rules engine's pieces take them (README).
    private fun onFrame(frame: ImageFrame) {}

    override fun beginCapture() {
        capturing = true
        openCamera()
    }

    private fun openCamera() {
        val view = previewView ?: return
        if (!capturing || device != null || thread != null) return
        if (!view.isAvailable) {
            view.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
                override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) = openCamera()
                override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}
                override fun onSurfaceTextureDestroyed(surface: SurfaceTexture) = true
                override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
            }
            return
        }
        try {
            open(view)
        } catch (e: Exception) {
            openingThread = null
            closeCamera()
            onError(e)
        }
    }

    @SuppressLint("MissingPermission")
    private fun open(view: AutoFitTextureView) {
        val context = getRunContext()
        val manager = context.getSystemService(CameraManager::class.java)!!
        val useMainCamera = OzLivenessSDK.config.useMainCamera
        val facing = if (useMainCamera) CameraCharacteristics.LENS_FACING_BACK else CameraCharacteristics.LENS_FACING_FRONT
        val cameraId = manager.cameraIdList.firstOrNull {
            manager.getCameraCharacteristics(it).get(CameraCharacteristics.LENS_FACING) == facing
        }
        if (cameraId == null) {
            getAnalysisRequest().shutDown(if (useMainCamera) 9 else 8, null, null)
            return
        }
        val characteristics = manager.getCameraCharacteristics(cameraId)
        val sizes = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)!!
            .getOutputSizes(ImageFormat.YUV_420_888)
        val size = CameraSizeSelector.chooseSizeWithAspect(sizes, getMaxSize())!!
        setPreviewSize(size)
        val sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION) ?: 0
        dispatch(
            arrayOf<Any?>(
                this, context, sensorOrientation,
                characteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE),
                characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS),
                size, sizes, false, cameraId,
                characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL),
                System.currentTimeMillis(),
            ),
            1782887536, -1782887529, sensorOrientation,
        )
        val frames = FrameRecorder(size.width, size.height, OzLivenessSDK.config, true, ::onFrame)
        recorder = frames
        view.setAspectRatio(size.height, size.width)
        val texture = view.surfaceTexture!!.apply { setDefaultBufferSize(size.width, size.height) }
        val handlerThread = HandlerThread(TAG).also { it.start() }
        thread = handlerThread
        val handler = Handler(handlerThread.looper)
        openingThread = handlerThread
        manager.openCamera(cameraId, object : CameraDevice.StateCallback() {
            override fun onOpened(camera: CameraDevice) {
                synchronized(this@LegacyCameraController) {
                    if (!keepOpen(camera, handlerThread)) return
                    device = camera
                }
                val targets = listOf(Surface(texture), frames.inputSurface())
                @Suppress("DEPRECATION")
                camera.createCaptureSession(targets, object : CameraCaptureSession.StateCallback() {
                    override fun onConfigured(session: CameraCaptureSession) {
                        val preview = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
                        targets.forEach(preview::addTarget)
                        runCatching { session.setRepeatingRequest(preview.build(), null, handler) }
                            .onFailure(::onError)
                    }

                    override fun onConfigureFailed(session: CameraCaptureSession) =
                        onError(IllegalStateException("Camera session configuration failed"))
                }, handler)
            }

            override fun onDisconnected(camera: CameraDevice) {
                if (keepOpen(camera, handlerThread)) closeCamera()
            }

            override fun onError(camera: CameraDevice, error: Int) {
                if (!keepOpen(camera, handlerThread)) return
                closeCamera()
                this@LegacyCameraController.onError(IllegalStateException("Camera error $error"))
            }
        }, handler)
    }

    @Synchronized
    private fun keepOpen(camera: CameraDevice, handlerThread: HandlerThread): Boolean {
        if (openingThread === handlerThread) openingThread = null
        if (thread === handlerThread) return true
        camera.close()
        handlerThread.quitSafely()
        return false
    }

    @Synchronized
    private fun closeCamera() {
        device?.close()
        device = null
        recorder?.release()
        recorder = null
        if (thread !== openingThread) thread?.quitSafely()
        thread = null
    }

    override fun start(context: Context, actions: List<OzAction>) = startActions(context, actions)

    override fun attachView(binding: ActivityActionBinding, context: Context) {
        binding.cameraPreview.visibility = View.GONE
        binding.previewView.visibility = View.VISIBLE
        previewView = binding.previewView
        openCamera()
    }

    override fun pause() = closeCamera()

    override fun resume() = openCamera()

    override fun destroy() {
        capturing = false
        closeCamera()
        onStatusChange()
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

    companion object {
        private const val TAG = "LegacyCameraController"

        @JvmStatic
        fun create(screen: LivenessContract.Screen, scope: kotlinx.coroutines.CoroutineScope, mode: HostMode): LivenessContract.Presenter =
            LegacyCameraController(screen, ScreenRequest(screen))
    }
}

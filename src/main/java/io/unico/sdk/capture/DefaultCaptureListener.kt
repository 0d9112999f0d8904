package io.unico.sdk.capture

import android.content.Context
import com.privora.acessobio_android.services.dto.ErrorBio

/** The [CaptureListener] that the service locator hands out by default: it does nothing on any event. */
open class DefaultCaptureListener() : CaptureListener {
    private var key: String? = null
    private var dispatcher: CaptureEventDispatcher? = null
    private var errorListener: ErrorListener? = null
    private var successListener: SuccessListener? = null
    private var exitListener: ExitListener? = null

    /** The listener of the capture [key], with the parts that the service locator hands out. */
    internal constructor(dispatcher: CaptureEventDispatcher, key: String, errorListener: ErrorListener, successListener: SuccessListener, exitListener: ExitListener) : this() {
        this.dispatcher = dispatcher
        this.key = key
        this.errorListener = errorListener
        this.successListener = successListener
        this.exitListener = exitListener
    }

    override fun onCaptureResult(captureResult: CaptureResult<*>) {}
    override fun onCaptureCancelled() {}
    override fun onError(code: Int, message: String) {}
    override fun onComplete(paramOnComplete: CaptureCompletion) {}
    override fun onSuccess(paramOnSuccess: CaptureSuccess) {}
    override fun onFailure(paramOnFailure: CaptureError, paramOnStopped: Function0<Unit>) {}
    override fun onException(paramResumeWithException: CaptureError) {}
    override fun close() {}
    override fun dismiss() {}
    override fun getName(): String = javaClass.simpleName
    override fun onResult(result: CaptureResult<*>?) {}
    override fun show(context: Context, title: String, message: String, buttonLabel: String, onConfirm: Function0<Unit>, onCancel: Function0<Unit>) {}
    override fun onScreenData(shortcut: Shortcut, screenData: ScreenData) {}
    override fun onCodeScan(shortcut: Shortcut, codeScan: CodeScan?, callback: Function0<Unit>) {}
    override fun onCameraChanged(isFrontCamera: Boolean) {}
    override fun onSuccess(result: CaptureResult<*>) {}
    override fun onError(error: ErrorBio) {}
    override fun onUserClosedCameraManually() {}
    override fun onSystemClosedCameraTimeoutSession() {}
    override fun onSystemClosedCameraTimeoutSession(result: SelfieResult, onDelivered: Function0<Unit>) {}
    override fun onSystemChangedTypeCameraTimeoutFaceInference() {}
}

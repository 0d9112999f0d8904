/*
 * Drives one capture by configuring and opening the camera screen through the navigator, then
 * reporting to a CaptureCallback. In startCapture, the capture action launches a coroutine on the
 * injected dispatcher (IO by default). That coroutine sends the app and user data plus the
 * captured result to the request service. startCaptureWithResult skips the request and passes the
 * given string to onSuccess once a capture completes. In both paths, closing the screen reports
 * CaptureError.Closed.
 */
package io.unico.sdk.capture

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import io.unico.sdk.capture.Outcome as SubmissionResult

class CaptureFlow(
    private val requested: CaptureRequestService,
    private val navigator: CameraScreenNavigator,
    private val options: CaptureOptions,
    private val environment: CaptureEnvironment,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : CoroutineScope {
    override val coroutineContext: CoroutineContext
        get() = dispatcher

    fun startCapture(
        params: CaptureParameters,
        appId: String,
        appKey: String,
        userData: String,
        callback: CaptureCallback
    ) = showCamera(params, callback, {
        // The launch runs only when a capture completes, so navigator.capturedResult() is read
        // then, on the dispatcher, not when startCapture is called.
        launch {
            // SubmissionData takes appKey, userData, appId in that order, unlike startCapture's
            // parameter order.
            submit(SubmissionData(
                appKey,
                userData,
                appId,
                navigator.capturedResult()
            ), callback)
        }
    })

    fun startCaptureWithResult(params: CaptureParameters, callback: CaptureCallback, result: String) =
        showCamera(params, callback, CloseWithMessage(callback, result))

    private suspend fun submit(
        data: SubmissionData,
        callback: CaptureCallback
    ) {
        // The Success value is cast to String; any other outcome becomes RequestFailed.
        when (val result = requested.send(data)) {
            is SubmissionResult.Success<*> -> callback.onSuccess(result.value as String)
            else -> callback.onError(CaptureError.RequestFailed)
        }
    }

    // Prepares the camera screen and opens it; onCaptured runs after a capture, closing reports an error.
    private fun showCamera(
        params: CaptureParameters,
        callback: CaptureCallback,
        onCaptured: () -> Unit
    ) {
        // Orientation and reset are applied before open; the feature is enabled only when
        // CaptureLauncher's shared settings allow it.
        navigator.applySettings(params.orientation())
        navigator.reset()
        if (CaptureLauncher.settings.isFeatureEnabled()) navigator.enableFeature()
        // The screen opens with the parameters in their declared order.
        navigator.open(
            params.context(),
            ScreenOptions(
                params.firstOptionalText(),
                params.secondOptionalText(),
                CaptureParameters.dispatch(
                    arrayOf<Any?>(params),
                    -192492318,
                    192492318,
                    System.identityHashCode(params)
                ) as String
            ),
            params.firstRequiredText(),
            params.secondRequiredText(),
            InvokeCallback(onCaptured),
            CloseMenuAction(callback)
        )
    }
}

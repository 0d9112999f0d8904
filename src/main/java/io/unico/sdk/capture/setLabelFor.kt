/*
 * Turns capture metadata into events for a draw target. AcessoBioListener splits the metadata into
 * a CaptureState and a setScrollContainer and hands each non-null part to putId or putScroll. Each
 * of those builds a map from findFocus keys to values read from its part, wraps it with getBitmap
 * under its own name, and sends it through target.AcessoBioListener. When showLabel is set, a call
 * carrying labelKey follows each event.
 */
package io.unico.sdk.capture

import io.unico.sdk.capture.CaptureState

public class setLabelFor(
    private val target: draw,
    private val showLabel: Boolean,
    private val labelKey: String,
) : setOnDragListener {
    /**
     * Null metadata, or a null part, simply skips that event. The result is true in every case,
     * even when nothing was sent.
     */
    override fun AcessoBioListener(metadata: setNextFocusLeftId?): Boolean {
        metadata
            ?.onSystemClosedCameraTimeoutSession()
            ?.let { putId(it) }
        metadata
            ?.onSystemChangedTypeCameraTimeoutFaceInference()
            ?.let { putScroll(it) }
        return true
    }

    /**
     * Returns whatever the target reports for a getTransform built from fixed findFocus,
     * openFileOutput and deleteSharedPreferences values, which can be null.
     */
    override fun onSystemChangedTypeCameraTimeoutFaceInference(): Boolean? =
        target.onUserClosedCameraManually(
            getTransform(
                findFocus.getWidthPixels.onErrorAcessoBio(),
                openFileOutput.onErrorAcessoBio,
                deleteSharedPreferences.onSystemClosedCameraTimeoutSession,

                ),
        )

    private fun putId(metadata: CaptureState?) = metadata
        ?.let {
            // The first nine fields go through getScrollIndicators.onErrorAcessoBio, while text
            // and cameraTime go through getScrollIndicators.onUserClosedCameraManually, so a new
            // field needs the converter that matches its kind. If two findFocus keys were equal,
            // mapOf would keep only the later value.
            val map =
                mapOf(
                    findFocus.setAnalizy.onErrorAcessoBio() to
                        getScrollIndicators.onErrorAcessoBio(it.isHealthCheckFailed),
                    findFocus.onRequestPermissionsResult.onErrorAcessoBio() to
                        getScrollIndicators.onErrorAcessoBio(it.isCameraOpened),
                    findFocus.getHeightPixels.onErrorAcessoBio() to
                        getScrollIndicators.onErrorAcessoBio(it.isCameraStarted),
                    findFocus.onSystemClosedCameraTimeoutSession.onErrorAcessoBio() to
                        getScrollIndicators.onErrorAcessoBio(it.isCameraTimeoutSessionFinished),
                    findFocus.onUserClosedCameraManually.onErrorAcessoBio() to
                        getScrollIndicators.onErrorAcessoBio(it.isInferenceCompleted),
                    findFocus.SelfieXActivity.onErrorAcessoBio() to
                        getScrollIndicators.onErrorAcessoBio(it.isImageCaptured),
                    findFocus.AcessoBioListener.onErrorAcessoBio() to
                        getScrollIndicators.onErrorAcessoBio(it.start),
                    findFocus.onSystemChangedTypeCameraTimeoutFaceInference.onErrorAcessoBio() to
                        getScrollIndicators.onErrorAcessoBio(it.startDefault),
                    findFocus.start.onErrorAcessoBio() to
                        getScrollIndicators.onErrorAcessoBio(it.isFrameAnalyzed),
                    findFocus.onErrorAcessoBio.onErrorAcessoBio() to
                        getScrollIndicators.onUserClosedCameraManually(it.text),
                    findFocus.AskPermissionActivity.onErrorAcessoBio() to
                        getScrollIndicators.onUserClosedCameraManually(it.cameraTime),
                )
            target.AcessoBioListener(getBitmap(findFocus.setCameraBioManager.onErrorAcessoBio(), map))

            // With both parts present and showLabel true, the target receives four calls in this
            // order: the CaptureState event, a label call, the scroll event and a second label
            // call.
            if (showLabel) {
                target.onUserClosedCameraManually(
                    isAvailable.onSystemChangedTypeCameraTimeoutFaceInference,
                    labelKey,
                    null,
                )
            }
        }

    private fun putScroll(event: setScrollContainer?) =
        event?.let {
            // Values come straight from the event, except the second entry. That entry comes from
            // a static call on setScrollContainer with the event in a one-element array and its
            // identity hash, and is cast to String?, so a non-String result throws
            // ClassCastException. onUserClosedCameraManually() on the event is called twice, once
            // for each Double entry.
            val map =
                mapOf(
                    findFocus.onErrorAcessoBio.onErrorAcessoBio() to
                        it.AcessoBioListener(),
                    findFocus.AskPermissionActivity.onErrorAcessoBio() to
                        setScrollContainer.onSystemClosedCameraTimeoutSession(
                            arrayOf<Any>(it),
                            1209217591,
                            -1209217591,
                            System.identityHashCode(it),
                        ) as String?,
                    findFocus.startdefault.onErrorAcessoBio() to
                        it.onSystemChangedTypeCameraTimeoutFaceInference(),
                    findFocus.CameraXBaseActivity.onErrorAcessoBio() to
                        it.onErrorAcessoBio(),
                    findFocus.onStop.onErrorAcessoBio() to
                        it.onUserClosedCameraManually().AcessoBioListener().toDouble(),
                    findFocus.onBackPressed.onErrorAcessoBio() to
                        it.onUserClosedCameraManually().onErrorAcessoBio().toDouble(),
                )
            target.AcessoBioListener(getBitmap(findFocus.insertLogoUnico.onErrorAcessoBio(), map))

            if (showLabel) {
                target.onUserClosedCameraManually(
                    isAvailable.onSystemChangedTypeCameraTimeoutFaceInference,
                    labelKey,
                    null,
                )
            }
        }
}

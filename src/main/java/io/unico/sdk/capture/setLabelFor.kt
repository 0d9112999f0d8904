package io.unico.sdk.capture

public class setLabelFor(
    private val target: draw,
    private val showLabel: Boolean,
    private val labelKey: String,
) : setOnDragListener {
    override fun AcessoBioListener(metadata: setNextFocusLeftId?): Boolean {
        metadata
            ?.onSystemClosedCameraTimeoutSession()
            ?.let { putId(it) }
        metadata
            ?.onSystemChangedTypeCameraTimeoutFaceInference()
            ?.let { putScroll(it) }
        return true
    }

    override fun onSystemChangedTypeCameraTimeoutFaceInference(): Boolean? =
        draw.onUserClosedCameraManually(
            getTransform(
                findFocus.getWidthPixels.onErrorAcessoBio(),
                openFileOutput.onErrorAcessoBio,
                deleteSharedPreferences.onSystemClosedCameraTimeoutSession,

                ),
        )

    private fun putId(metadata: getNextFocusLeftId?) = metadata
        ?.let {
            val map =
                mapOf(
                    findFocus.setAnalizy.onErrorAcessoBio() to
                        getScrollIndicators.onErrorAcessoBio(it.onSystemChangedTypeCameraTimeoutFaceInference()),
                    findFocus.onRequestPermissionsResult.onErrorAcessoBio() to
                        getScrollIndicators.onErrorAcessoBio(it.onSystemClosedCameraTimeoutSession()),
                    findFocus.getHeightPixels.onErrorAcessoBio() to
                        getScrollIndicators.onErrorAcessoBio(it.AcessoBioListener()),
                    findFocus.onSystemClosedCameraTimeoutSession.onErrorAcessoBio() to
                        getScrollIndicators.onErrorAcessoBio(it.onRequestPermissionsResult()),
                    findFocus.onUserClosedCameraManually.onErrorAcessoBio() to
                        getScrollIndicators.onErrorAcessoBio(it.CameraXBaseActivity()),
                    findFocus.SelfieXActivity.onErrorAcessoBio() to
                        getScrollIndicators.onErrorAcessoBio(
                            getNextFocusLeftId.onUserClosedCameraManually(
                                arrayOf<Any>(it),
                                -1378027725,
                                1378027725,
                                System.identityHashCode(it),
                            ) as Boolean?,
                        ),
                    findFocus.AcessoBioListener.onErrorAcessoBio() to
                        getScrollIndicators.onErrorAcessoBio(it.start()),
                    findFocus.onSystemChangedTypeCameraTimeoutFaceInference.onErrorAcessoBio() to
                        getScrollIndicators.onErrorAcessoBio(it.startdefault()),
                    findFocus.start.onErrorAcessoBio() to
                        getScrollIndicators.onErrorAcessoBio(
                            getNextFocusLeftId.onUserClosedCameraManually(
                                arrayOf<Any>(it),
                                1981510170,
                                -1981510169,
                                System.identityHashCode(it),
                            ) as Boolean?,
                        ),
                    findFocus.onErrorAcessoBio.onErrorAcessoBio() to
                        getScrollIndicators.onUserClosedCameraManually(it.onErrorAcessoBio()),
                    findFocus.AskPermissionActivity.onErrorAcessoBio() to
                        getScrollIndicators.onUserClosedCameraManually(it.onUserClosedCameraManually()),
                )
            draw.AcessoBioListener(getBitmap(findFocus.setCameraBioManager.onErrorAcessoBio(), map))

            if (showLabel) {
                target.onErrorAcessoBio(
                    isAvailable.onSystemChangedTypeCameraTimeoutFaceInference,
                    labelKey,
                )
            }
        }

    private fun putScroll(event: setScrollContainer?) =
        event?.let {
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
            draw.AcessoBioListener(getBitmap(findFocus.insertLogoUnico.onErrorAcessoBio(), map))

            if (showLabel) {
                target.onErrorAcessoBio(
                    isAvailable.onSystemChangedTypeCameraTimeoutFaceInference,
                    labelKey,
                )
            }
        }
}

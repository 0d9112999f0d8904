package io.unico.sdk.capture

/** The keys of what [setLabelFor] records, each under its own name. */
enum class findFocus {
    getWidthPixels,
    setAnalizy,
    onRequestPermissionsResult,
    getHeightPixels,
    onSystemClosedCameraTimeoutSession,
    onUserClosedCameraManually,
    SelfieXActivity,
    AcessoBioListener,
    onSystemChangedTypeCameraTimeoutFaceInference,
    start,
    onErrorAcessoBio,
    AskPermissionActivity,
    setCameraBioManager,
    startdefault,
    CameraXBaseActivity,
    onStop,
    onBackPressed,
    insertLogoUnico;

    fun onErrorAcessoBio(): String = name
}

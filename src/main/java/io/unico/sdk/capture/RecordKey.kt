package io.unico.sdk.capture

/** The fields of a [StoredRecord] that [enforcePermission] reads. */
enum class RecordKey {
    onUserClosedCameraManually,
    onSystemChangedTypeCameraTimeoutFaceInference,
    AcessoBioListener,
    CameraXBaseActivity,
    onRequestPermissionsResult,
    setCameraBioManager,
    insertLogoUnico,
    start,
    startdefault,
    onSystemClosedCameraTimeoutSession,
    AskPermissionActivity,
    onStop,
    setAnalizy,
    onErrorAcessoBio,
    insertTvStatus,
    dpToPx,
    DocumentXActivity,
    getHeightPixels;

    /** The key the field is stored under. */
    fun onSystemChangedTypeCameraTimeoutFaceInference(): String = name
}

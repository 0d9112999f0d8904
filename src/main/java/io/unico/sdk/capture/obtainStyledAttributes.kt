package io.unico.sdk.capture

/** The camera parameters that a capture screen loads and hands on, each null where none was loaded. */
class obtainStyledAttributes(
    private val AcessoBioListener: Any?,
    private val onErrorAcessoBio: Any?,
    private val onSystemClosedCameraTimeoutSession: Any?,
    private val onSystemChangedTypeCameraTimeoutFaceInference: Any?,
    private val onUserClosedCameraManually: Any?,
    private val CameraXBaseActivity: Any?,
    private val AskPermissionActivity: Any?,
    private val onRequestPermissionsResult: String?,
    private val start: Any?,
    private val startdefault: Any?,
    private val setAnalizy: Any?
) {
    fun AcessoBioListener(): Any? = AcessoBioListener

    fun onErrorAcessoBio(): Any? = onErrorAcessoBio

    fun onSystemClosedCameraTimeoutSession(): Any? = onSystemClosedCameraTimeoutSession

    fun onSystemChangedTypeCameraTimeoutFaceInference(): Any? = onSystemChangedTypeCameraTimeoutFaceInference

    fun onUserClosedCameraManually(): Any? = onUserClosedCameraManually

    fun CameraXBaseActivity(): Any? = CameraXBaseActivity

    fun AskPermissionActivity(): Any? = AskPermissionActivity

    fun start(): Any? = start

    fun startdefault(): Any? = startdefault

    fun setAnalizy(): Any? = setAnalizy

    companion object {
        /** Reads the eighth parameter of the [obtainStyledAttributes] in args[0]. */
        @JvmStatic
        fun onUserClosedCameraManually(args: Array<Any?>, key: Int, negatedKey: Int, identityHash: Int): Any? =
            (args[0] as obtainStyledAttributes).onRequestPermissionsResult
    }
}

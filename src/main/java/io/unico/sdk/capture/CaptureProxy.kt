/*
 * Forwards each static entry point to one registered delegate through safe calls, so every method
 * does nothing while no delegate is set. Setup runs once, on first access to the object, before
 * anything is forwarded. Calls made before register are dropped, not queued. After register, all
 * calls go to the newest delegate. setValue and isReady fall back to false; the methods with
 * nullable results return null.
 */
package io.unico.sdk.capture

import io.unico.sdk.capture.getAttributionTag as TrackingEvent
import io.unico.sdk.capture.getColorTextButtonPopupError as CaptureDelegate
import io.unico.sdk.capture.getPackageResourcePath as LoadRequest
import io.unico.sdk.capture.getParams as CaptureParams
import io.unico.sdk.capture.getProjectId as ProjectId
import io.unico.sdk.capture.lockCanvas as DrawRequest
import io.unico.sdk.capture.openFileOutput as Payload
import io.unico.sdk.capture.setTransform as Transform

/** Forwards every call to the registered [CaptureDelegate], if there is one. */
object CaptureProxy {

    /**
     * Because register is itself a member of this object, this setup finishes before any delegate
     * can be stored.
     */
    init {
        // One-time setup when the proxy is first loaded.
        CaptureSetup.setup()
    }

    /** The registered delegate; null until [register] is called. */
    private var delegate: CaptureDelegate? = null

    @JvmStatic
    fun begin() {
        delegate?.startdefault()
    }

    @JvmStatic
    fun cameraXBase() {
        delegate?.CameraXBaseActivity()
    }

    /** Returns false when no delegate is registered or it gives no answer. */
    @JvmStatic
    fun setValue(output: Payload, authority: String): Boolean {
        return delegate?.onErrorAcessoBio(output, authority) ?: false
    }

    @JvmStatic
    fun askPermission(): String? {
        return delegate?.onRequestPermissionsResult()
    }

    @JvmStatic
    fun getRestrictionScope(): Boolean? {
        // Null comes back both when no delegate is registered and when the delegate answers null,
        // so callers cannot tell these cases apart.
        return delegate?.onSystemChangedTypeCameraTimeoutFaceInference()
    }

    @JvmStatic
    fun getString() {
        delegate?.onUserClosedCameraManually()
    }

    /** Returns false when no delegate is registered or it gives no answer. */
    @JvmStatic
    fun isReady(): Boolean {
        return delegate?.onErrorAcessoBio() ?: false
    }

    @JvmStatic
    fun getAttributionTag(): String? {
        return delegate?.start()
    }

    @JvmStatic
    fun getDrawable(pattern: Boolean, base: String?, tag: Transform?): String? {
        // The nullable arguments are passed on unchanged; the delegate decides what null means.
        return delegate?.onSystemClosedCameraTimeoutSession(pattern, base, tag)
    }

    @JvmStatic
    fun dispatch() {
        // This is the no-argument overload of the delegate method that getDrawable, setParams,
        // reportMessage and setListener also call; Kotlin picks each overload by its argument
        // count and types.
        delegate?.onSystemClosedCameraTimeoutSession()
    }

    /** Registers the delegate that receives all further calls. */
    internal fun register(value: AskPermissionActivity): CaptureProxy {
        // A second call overwrites the first delegate, and from then on only the newest one
        // receives calls.
        delegate = value
        // Returning the singleton lets callers chain a forwarding call straight after registering.
        return CaptureProxy
    }

    @JvmStatic
    fun query() {
        delegate?.AskPermissionActivity()
    }

    @JvmStatic
    fun refresh() {
        delegate?.AcessoBioListener()
    }

    /** Sends a tracking event to the delegate. */
    @JvmStatic
    fun track(reference: TrackingEvent) { delegate?.onUserClosedCameraManually(reference) }

    @JvmStatic
    fun setProperty(key: String, value: String) {
        delegate?.onSystemChangedTypeCameraTimeoutFaceInference(key, value)
    }

    @JvmStatic
    fun setParams(enabled: Boolean?, params: CaptureParams) {
        delegate?.onSystemClosedCameraTimeoutSession(enabled, params)
    }

    @JvmStatic
    fun setProject(package_target: ProjectId) {
        delegate?.onErrorAcessoBio(package_target)
    }

    @JvmStatic
    fun reportCode(code: Int) {
        // This call differs from setProperty and destroySubscription only by its argument types,
        // which select a different overload.
        delegate?.onSystemChangedTypeCameraTimeoutFaceInference(code)
    }

    @JvmStatic
    fun reportMessage(code: Int, message: String) {
        delegate?.onSystemClosedCameraTimeoutSession(code, message)
    }

    @JvmStatic
    fun setListener(time: Long) {
        delegate?.onSystemClosedCameraTimeoutSession(time)
    }

    @JvmStatic
    fun destroySubscription(max: Long, base: Long, min: Long) {
        delegate?.onSystemChangedTypeCameraTimeoutFaceInference(max, base, min)
    }

    @JvmStatic
    fun draw(canvas: DrawRequest) {
        delegate?.onSystemChangedTypeCameraTimeoutFaceInference(canvas)
    }

    @JvmStatic
    fun load(value: LoadRequest) {
        delegate?.onUserClosedCameraManually(value)
    }
}

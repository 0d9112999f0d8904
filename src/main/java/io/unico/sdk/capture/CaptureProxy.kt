package io.unico.sdk.capture

/** Forwards every call to the registered [CaptureDelegate], if there is one. */
object CaptureProxy {

    init {
        // One-time setup when the proxy is first loaded.
        CaptureSetup.setup()
    }

    /** The registered delegate; null until [register] is called. */
    private var delegate: CaptureDelegate? = null

    /**
     * Each forwarding call does nothing before register; calls returning a nullable value give
     * null then.
     */
    @JvmStatic
    fun begin() {
        delegate?.startDefault()
    }

    @JvmStatic
    fun cameraXBase() {
        delegate?.cameraXBase()
    }

    /** Returns false when no delegate is registered or it gives no answer. */
    @JvmStatic
    fun setValue(output: Payload, authority: String): Boolean {
        return delegate?.handle(output, authority) ?: false
    }

    @JvmStatic
    fun askPermission(): String? {
        return delegate?.askPermission()
    }

    /**
     * Null both when no delegate is registered and when the delegate returns null.
     */
    @JvmStatic
    fun getRestrictionScope(): Boolean? {
        return delegate?.status()
    }

    @JvmStatic
    fun getString() {
        delegate?.getString()
    }

    /** Returns false when no delegate is registered or it gives no answer. */
    @JvmStatic
    fun isReady(): Boolean {
        return delegate?.isReady() ?: false
    }

    @JvmStatic
    fun getAttributionTag(): String? {
        return delegate?.getAttributionTag()
    }

    @JvmStatic
    fun getDrawable(pattern: Boolean, base: String?, tag: Transform?): String? {
        // Arguments, nulls included, go to the delegate unchanged.
        return delegate?.getDrawable(pattern, base, tag)
    }

    @JvmStatic
    fun dispatch() {
        delegate?.dispatch()
    }

    /** Registers the delegate that receives all further calls. */
    fun register(value: AskPermissionActivity): CaptureProxy {
        // Any earlier delegate is replaced; returning the object lets calls chain.
        delegate = value
        return CaptureProxy
    }

    @JvmStatic
    fun query() {
        delegate?.query()
    }

    @JvmStatic
    fun refresh() {
        delegate?.refresh()
    }

    /** Sends a tracking event to the delegate. */
    @JvmStatic
    fun track(reference: TrackingEvent) { delegate?.track(reference) }

    @JvmStatic
    fun setProperty(key: String, value: String) {
        delegate?.setProperty(key, value)
    }

    @JvmStatic
    fun setParams(enabled: Boolean?, params: CaptureParams) {
        delegate?.setParams(enabled, params)
    }

    @JvmStatic
    fun setProject(package_target: ProjectId) {
        delegate?.setProject(package_target)
    }

    @JvmStatic
    fun reportCode(code: Int) {
        delegate?.reportCode(code)
    }

    @JvmStatic
    fun reportMessage(code: Int, message: String) {
        delegate?.reportMessage(code, message)
    }

    @JvmStatic
    fun setListener(time: Long) {
        delegate?.setListener(time)
    }

    @JvmStatic
    fun destroySubscription(max: Long, base: Long, min: Long) {
        delegate?.destroySubscription(max, base, min)
    }

    @JvmStatic
    fun draw(canvas: DrawRequest) {
        delegate?.draw(canvas)
    }

    @JvmStatic
    fun load(value: LoadRequest) {
        delegate?.load(value)
    }
}

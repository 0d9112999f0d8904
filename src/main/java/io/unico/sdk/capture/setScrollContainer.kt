package io.unico.sdk.capture

/** The event of a capture's place that [setLabelFor] records: its texts and its coordinates. */
class setScrollContainer(
    private val name: String?,
    private val label: String?,
    private val kind: String?,
    private val detail: String?,
    private val position: setScrollIndicators,
) {
    fun AcessoBioListener(): String? = name

    fun onSystemChangedTypeCameraTimeoutFaceInference(): String? = kind

    fun onErrorAcessoBio(): String? = detail

    fun onUserClosedCameraManually(): setScrollIndicators = position

    companion object {
        /** The static dispatch that callers reach the event's label through. */
        @JvmStatic
        fun onSystemClosedCameraTimeoutSession(args: Array<Any>, salt: Int, negatedSalt: Int, seed: Int): Any? =
            (args[0] as setScrollContainer).label
    }
}

package io.unico.sdk.capture

/** Gives the values that [setLabelFor] records without nulls: a missing flag is false, a missing text empty. */
object getScrollIndicators {
    @JvmStatic
    fun onErrorAcessoBio(flag: Boolean?): Boolean = flag == true

    @JvmStatic
    fun onUserClosedCameraManually(text: String?): String = text.orEmpty()
}

package io.unico.sdk.capture

/** The two coordinates of a [setScrollContainer]. */
class setScrollIndicators(private val first: Float, private val second: Float) {
    fun AcessoBioListener(): Float = first

    fun onErrorAcessoBio(): Float = second
}

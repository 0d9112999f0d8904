package io.unico.liveness.sdk.customization

/** The animated hint that shows the action to do. */
data class HintAnimation @JvmOverloads constructor(
    var hideAnimation: Boolean = false,
    var animationIconSize: Int = 80,
)

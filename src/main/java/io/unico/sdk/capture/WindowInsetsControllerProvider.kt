package io.unico.sdk.capture

/** Makes the [getWindowInsetsController] that [CaptureDependencies] registers under its name. */
internal object WindowInsetsControllerProvider : () -> getWindowInsetsController {
    override fun invoke(): getWindowInsetsController = object : getWindowInsetsController {}
}

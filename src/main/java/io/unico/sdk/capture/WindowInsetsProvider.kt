package io.unico.sdk.capture

/** Makes the [dispatchWindowInsetsAnimationPrepare] that [CaptureDependencies] registers. */
internal object WindowInsetsProvider : () -> dispatchWindowInsetsAnimationPrepare {
    override fun invoke(): dispatchWindowInsetsAnimationPrepare = fitSystemWindows()
}

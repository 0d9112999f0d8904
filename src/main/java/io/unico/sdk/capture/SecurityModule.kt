package io.unico.sdk.capture

/** Registers the encoder that seals the captured images for the back end. */
class SecurityModule : Module {
    override fun inject() {
        ServiceLocator.registerFactory(ImageEncoder::class) { ImageEncoder() }
    }
}

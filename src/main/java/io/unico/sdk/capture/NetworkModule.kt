package io.unico.sdk.capture

/** A module of the loader's list; the loader's own module registers what it would hold. */
class NetworkModule : Module {
    override fun inject() {}
}

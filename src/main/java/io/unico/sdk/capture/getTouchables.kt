package io.unico.sdk.capture

/** The module that [setKeyboardNavigationCluster] loads; no file tells what it registers, so it registers nothing. */
class getTouchables : Module {
    override fun inject() {}
}

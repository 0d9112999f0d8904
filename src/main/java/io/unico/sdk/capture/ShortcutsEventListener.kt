package io.unico.sdk.capture

/** The module that [StorageFacade] loads beside [HelperActivityWrapper]; it registers nothing of its own. */
class ShortcutsEventListener : Module {
    override fun inject() = Unit
}

package io.unico.sdk.capture

/** What the [UiController] shows with. */
class UiConfiguration(
    private val stateHolder: UiStateHolder,
    private val overlayStyle: OverlayStyle,
    private val stringProvider: StringProvider,
)

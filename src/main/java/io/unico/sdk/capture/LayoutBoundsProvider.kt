package io.unico.sdk.capture

/** The one provider of the capture screens' layout bounds. */
class LayoutBoundsProvider private constructor() {
    companion object {
        private val provider by lazy { LayoutBoundsProvider() }

        fun getInstance(): LayoutBoundsProvider = provider
    }
}

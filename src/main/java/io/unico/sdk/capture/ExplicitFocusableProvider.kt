package io.unico.sdk.capture

/** Makes the [hasExplicitFocusable] that [hasFocusable] registers. */
internal object ExplicitFocusableProvider : () -> hasExplicitFocusable {
    override fun invoke(): hasExplicitFocusable = object : hasExplicitFocusable {}
}

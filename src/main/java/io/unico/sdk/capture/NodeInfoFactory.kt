package io.unico.sdk.capture

/** Makes the [onInitializeAccessibilityNodeInfo] that the capture module registers. */
internal object NodeInfoFactory : () -> onInitializeAccessibilityNodeInfo {
    override fun invoke(): onInitializeAccessibilityNodeInfo = object : onInitializeAccessibilityNodeInfo {}
}

package io.unico.sdk.capture

/** A dependency of [getAccessibilityNodeProvider]; [NodeInfoFactory] makes it. */
interface onInitializeAccessibilityNodeInfo

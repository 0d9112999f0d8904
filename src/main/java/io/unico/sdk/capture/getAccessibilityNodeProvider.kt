package io.unico.sdk.capture

/** The accessibility node provider that the capture module assembles from the registered parts. */
class getAccessibilityNodeProvider(
    private val virtualStructure: onProvideVirtualStructure,
    private val className: getAccessibilityClassName,
    private val receiveContent: performReceiveContent,
    private val nodeInfo: onInitializeAccessibilityNodeInfo,
    private val contentCapture: onProvideContentCaptureStructure,
)

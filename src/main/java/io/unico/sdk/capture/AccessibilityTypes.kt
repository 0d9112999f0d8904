package io.unico.sdk.capture

/** The capture module's name for [AccessibilityClassNameComponent]. */
typealias getAccessibilityClassName = AccessibilityClassNameComponent

/** The capture module's name for [ContentCaptureStructure]. */
typealias onProvideContentCaptureStructure = ContentCaptureStructure

/** The capture module's name for [VirtualStructure]. */
typealias onProvideVirtualStructure = VirtualStructure

/** [ArgSlot16]'s name for [getAutofillId]. */
typealias AutofillIdentifier = getAutofillId

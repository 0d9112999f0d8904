package io.unico.sdk.capture

/** The content receiver that the capture module makes over the autofill structure. */
class addExtraDataToAccessibilityNodeInfo(private val structure: onProvideAutofillStructure) : onReceiveContent

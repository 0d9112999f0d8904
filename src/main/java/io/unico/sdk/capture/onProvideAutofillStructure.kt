package io.unico.sdk.capture

/** A dependency of [addExtraDataToAccessibilityNodeInfo]; [AutofillStructureProvider] makes it. */
interface onProvideAutofillStructure

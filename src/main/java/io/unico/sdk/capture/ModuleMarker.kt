package io.unico.sdk.capture

/** Marks that the capture module's loader ran; the service locator keeps it. */
class ModuleMarker

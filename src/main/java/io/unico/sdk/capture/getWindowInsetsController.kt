package io.unico.sdk.capture

/** What [UnicoCheckCameraOpenerDocument] finds registered for the document camera. */
interface getWindowInsetsController

package io.unico.sdk.capture

/** The body of an [isTemporarilyDetached] response, as Gson reads it; no caller reads a field of it. */
class dispatchFinishTemporaryDetach

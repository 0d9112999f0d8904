package io.unico.sdk.capture

/** The `dorothyData` part of the capture configuration; no field of it is read. */
class DorothyData

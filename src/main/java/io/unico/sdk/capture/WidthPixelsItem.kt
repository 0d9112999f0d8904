package io.unico.sdk.capture

/** A width in pixels of the list that [CaptureData] holds; no field of it is read. */
class WidthPixelsItem

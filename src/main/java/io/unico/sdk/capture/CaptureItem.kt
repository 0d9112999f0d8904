package io.unico.sdk.capture

/** An item of the lists that [CaptureItemLists] holds. */
class CaptureItem

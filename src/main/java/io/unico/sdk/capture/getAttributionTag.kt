package io.unico.sdk.capture

/** A tag that the capture screen hands on to a [getColorBackground]; its callers use no member of it. */
interface getAttributionTag

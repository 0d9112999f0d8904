package io.unico.sdk.capture

/** A challenge that the capture screen hands on to a [getColorBackground]; its callers use no member of it. */
interface getProjectId

package io.unico.sdk.capture

/** A page parameter that the capture screen collects into a [getClassLoader]; its callers use no member of it. */
interface getParams

package io.unico.sdk.capture

/** The request that [startSearch] hands on to its source; its callers use no member of it. */
interface dismissDialog

package io.unico.sdk.capture

/** What [NextFocusDownSupplier] supplies; its callers use no member of it. */
interface setNextFocusForwardId

package io.unico.sdk.capture

/** What [StringDecryptor] supplies; its callers use no member of it. */
interface onFocusChanged

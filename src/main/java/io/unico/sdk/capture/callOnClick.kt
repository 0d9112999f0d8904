package io.unico.sdk.capture

/** What [StringDecryptor] builds an [onFocusChanged] on. */
interface callOnClick

package io.unico.sdk.capture

/** What [ShownResolver] assembles from the registered dependencies; its callers use no member of it. */
interface isShown

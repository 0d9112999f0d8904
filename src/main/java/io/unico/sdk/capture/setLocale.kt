package io.unico.sdk.capture

/** What [insertLogoUnico] makes of a host configuration; its callers use no member of it. */
interface setLocale

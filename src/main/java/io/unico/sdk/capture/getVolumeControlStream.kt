package io.unico.sdk.capture

/** What [getTitleColor] makes of a challenge; its callers use no member of it. */
interface getVolumeControlStream

package io.unico.sdk.capture

/** A dependency that the service locator hands out; its callers use no member of it. */
interface onProvideAutofillVirtualStructure

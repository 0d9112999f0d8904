package io.unico.sdk.capture

/** The service that [ShowingBoundsLookup] supplies. */
interface SharedService

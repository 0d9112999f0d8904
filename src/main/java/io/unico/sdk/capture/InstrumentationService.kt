package io.unico.sdk.capture

/** The service that [InstrumentationLookup] supplies. */
interface InstrumentationService

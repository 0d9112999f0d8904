package io.unico.sdk.capture

/** The service that [LayoutDirectionLookup] supplies. */
interface ContextService

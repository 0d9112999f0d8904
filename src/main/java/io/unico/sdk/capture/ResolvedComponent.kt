package io.unico.sdk.capture

/** The component that [ComponentProvider] finds registered. */
interface ResolvedComponent

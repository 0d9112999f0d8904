package io.unico.sdk.capture

/** A component that the service locator hands out once a module registers it. */
interface RegisteredComponent

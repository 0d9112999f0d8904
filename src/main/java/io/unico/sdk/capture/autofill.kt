package io.unico.sdk.capture

/** The autofill component that the service locator hands out. */
interface autofill

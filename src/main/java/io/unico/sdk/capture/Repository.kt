package io.unico.sdk.capture

/** A repository that the service locator provides. */
interface Repository

package io.unico.sdk.capture

/** The scroll listener that the service locator provides. */
class ScrollListener

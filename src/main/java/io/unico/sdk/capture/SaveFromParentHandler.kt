package io.unico.sdk.capture

/** The save-from-parent handler that the service locator provides. */
class SaveFromParentHandler

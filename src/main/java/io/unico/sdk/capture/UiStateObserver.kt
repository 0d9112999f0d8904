package io.unico.sdk.capture

/** Observes the capture screen's state. The mode module registers it. */
class UiStateObserver

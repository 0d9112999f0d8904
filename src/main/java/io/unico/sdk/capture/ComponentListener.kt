package io.unico.sdk.capture

/** Listens to a [ListenerComponent]. */
interface ComponentListener

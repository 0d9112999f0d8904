package io.unico.sdk.capture

/** A component that carries a [ComponentListener]. */
interface ListenerComponent

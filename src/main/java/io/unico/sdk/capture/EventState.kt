package io.unico.sdk.capture

/** A state that [StateBroadcaster] tells the observers of. */
interface EventState

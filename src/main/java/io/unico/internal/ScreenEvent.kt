package io.unico.internal

/** What the liveness screen tells its controller; the controller hands it to its event handler. */
interface ScreenEvent

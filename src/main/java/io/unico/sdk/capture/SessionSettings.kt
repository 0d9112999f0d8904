package io.unico.sdk.capture

/** The settings of a session, as [SessionConfig] holds them. */
interface SessionSettings

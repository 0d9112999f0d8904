package io.unico.sdk.capture

/** The settings that the liveness SDK is given before it starts. */
interface LivenessSettings

package io.unico.sdk.capture

/** Checks a face's liveness; the service locator hands it out. */
interface LivenessChecker

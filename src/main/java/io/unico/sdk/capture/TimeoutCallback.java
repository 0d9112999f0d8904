/*
 * Specialises invoke with setTimeoutSession and Kotlin Unit type arguments.
 */
package io.unico.sdk.capture;

import kotlin.Unit;

public interface TimeoutCallback extends invoke<setTimeoutSession, Unit> { }

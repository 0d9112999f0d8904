package io.unico.internal

/** One check of the device's environment; [detect] tells whether it found what it looks for. */
interface EnvironmentCheck {
    fun detect(): Boolean
}

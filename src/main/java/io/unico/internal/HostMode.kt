package io.unico.internal

/** Where the liveness screen runs: [FRAGMENT] is the screen inside LivenessActivity. */
enum class HostMode { FRAGMENT }

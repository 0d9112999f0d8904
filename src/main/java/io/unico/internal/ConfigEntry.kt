package io.unico.internal

/** One keyed entry of the on-device analysis configuration, as its file gives it. */
class ConfigEntry

package io.unico.sdk.capture

/** A service of the loader's graph that RestrictedFactory makes. */
class RestrictionService

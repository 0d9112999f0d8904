package io.unico.sdk.capture

/** The checker that [RestrictionProvider] supplies once a module registers it. */
interface RestrictionChecker

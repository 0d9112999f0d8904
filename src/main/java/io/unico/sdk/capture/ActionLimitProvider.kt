package io.unico.sdk.capture

/** Gives the limit of a capture mode's actions. The mode module registers it. */
class ActionLimitProvider

package io.unico.sdk.capture

/** Gives the capture mode's parameters. The mode module registers it. */
class ParamsProvider

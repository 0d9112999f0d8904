package io.unico.liveness.sdk.network.model

/** The server's details of one source media; nothing in the SDK reads them. */
class Info

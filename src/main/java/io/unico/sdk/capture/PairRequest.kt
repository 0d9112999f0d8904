package io.unico.sdk.capture

/** What a [PairDataSource] is asked for. */
class PairRequest

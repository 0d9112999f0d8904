package io.unico.sdk.capture

/** Where a lookup searched, whether it found a name, and the value found. */
data class LookupResult(val kind: LookupKind, val status: ResultStatus, val value: ResultValue?)

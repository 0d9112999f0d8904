package io.unico.sdk.capture

/** A failed quality check, as a [QualityCheck] is told of it. */
class QualityFailure

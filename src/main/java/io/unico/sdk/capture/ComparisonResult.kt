package io.unico.sdk.capture

/** The result of a comparison that [CompareUseCase] runs. */
class ComparisonResult

package io.unico.sdk.capture

/** Compares an original with a comparison under a salt. */
interface ComparisonRepository {
    suspend fun compare(original: String, comparison: String, salt: String): Outcome<ComparisonResult>
}

/*
 * Pairs available and total storage, both as strings, with no JSON conversion.
 */
package app.device3

data class Storage(
    val available: String,
    val total: String
)

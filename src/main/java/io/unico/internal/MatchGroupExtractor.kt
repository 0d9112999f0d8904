/*
 * Turns a regex match into the text of its first capture group.
 */
package io.unico.internal

import kotlin.text.MatchResult

internal object MatchGroupExtractor : (MatchResult) -> String {
    override fun invoke(result: MatchResult): String {
        return result.groupValues[1]
    }
}

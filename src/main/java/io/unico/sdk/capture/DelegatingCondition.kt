/*
 * Adapts a ConditionSource to Condition by forwarding isSatisfied to evaluate and isMet to isMet.
 */
package io.unico.sdk.capture

internal class DelegatingCondition(private val source: ConditionSource) : Condition {
    override fun isSatisfied(): Boolean {
        return source.evaluate()
    }

    override fun isMet(): Boolean {
        return source.isMet()
    }
}

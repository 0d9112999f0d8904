package io.unico.sdk.capture

internal class DelegatingCondition(private val source: ConditionSource) : Condition {
    override fun isMet(): Boolean {
        return source.isMet()
    }
}

/*
 * Exposes a ConditionProvider as a ConditionSource, and evaluate simply returns isConditionMet.
 */
package io.unico.sdk.capture

class ConditionSourceAdapter(private val session: ConditionProvider) : ConditionSource {

    override fun evaluate(): Boolean = session.isConditionMet()
}

/*
 * Reports enabled state by delegating to EnabledFlagSource.readEnabledFlag.
 */
package io.unico.sdk.capture

class FlagSourceEnabledCheck(private val flagSource: EnabledFlagSource) : EnabledCheck {
    override fun isEnabled(): Boolean = flagSource.readEnabledFlag()
}

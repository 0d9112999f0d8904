/*
 * Adapts a Startable to StartTrigger, and trigger returns whatever start returns.
 */
package io.unico.sdk.capture

class StartTriggerAdapter(private val listener: Startable) : StartTrigger {

    override fun trigger(): Boolean = listener.start()
}

/*
 * Supplies SaveFromParentHandler, building a new one per call without consulting ServiceLocator.
 */
package io.unico.sdk.capture

internal class SaveFromParentProvider : () -> SaveFromParentHandler {

    override fun invoke(): SaveFromParentHandler {
        return create()
    }

    fun create(): SaveFromParentHandler {
        return SaveFromParentHandler()
    }

}

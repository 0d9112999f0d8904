package io.unico.sdk.capture

/**
 * Callable wrapper that hands each action to the handler and returns its Outcome.
 */
class PerformAction(
        private val handler: ActionHandler
) {
    suspend operator fun invoke(action: Action): Outcome<String> =
            handler.handle(action)
}

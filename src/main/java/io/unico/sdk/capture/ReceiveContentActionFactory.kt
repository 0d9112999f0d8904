package io.unico.sdk.capture

/** Makes the [performReceiveContent] that the capture module registers, over the registered [announceForAccessibility]. */
internal object ReceiveContentActionFactory : () -> performReceiveContent {
    override fun invoke(): performReceiveContent {
        val provider = ServiceLocator.resolve(announceForAccessibility::class)
            ?: throw NotImplementedError("${announceForAccessibility::class.simpleName}")
        return isVisibleToUserForAutofill(provider as announceForAccessibility)
    }
}

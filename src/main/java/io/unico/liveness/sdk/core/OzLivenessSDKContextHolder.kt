package io.unico.liveness.sdk.core

import io.unico.sdk.capture.ContextHolder

/**
 * Creates a [ContextHolder] bound to the SDK's required context.
 */
internal val contextHolderFactory: () -> ContextHolder = {
    ContextHolder(OzLivenessSDK.requireContext)
}

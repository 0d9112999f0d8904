package io.unico.sdk.capture

/** Takes a named map of values from [getAttributeResolutionStack]; answers whether it took it. */
interface sendBroadcastWithMultiplePermissions {
    fun AcessoBioListener(name: String, values: Map<String, Any?>): Boolean
}

package io.unico.sdk.capture

/** The service that [ClusterLoader] finds registered; [isFocusable] runs it. */
interface isKeyboardNavigationCluster {
    suspend fun onUserClosedCameraManually(): Any?
}

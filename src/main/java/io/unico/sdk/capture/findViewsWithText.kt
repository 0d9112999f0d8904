package io.unico.sdk.capture

/** What [SessionInstanceProvider] finds registered for [setKeyboardNavigationCluster]. */
interface findViewsWithText {
    suspend fun onUserClosedCameraManually(): getFocusables?
}

package io.unico.sdk.capture

/** Sends a request in the given protection mode; [getAccessibilityLiveRegion] is the one that the program writes. */
interface dispatchCapturedPointerEvent {
    suspend fun <T> AcessoBioListener(
        detach: onStartTemporaryDetach,
        detach1: dispatchStartTemporaryDetach
    ): getParentForAccessibility<T>
}

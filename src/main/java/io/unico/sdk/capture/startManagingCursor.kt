package io.unico.sdk.capture

/** A set of registrations under the injection modules' other method name; [getAssets] is one. */
interface startManagingCursor {
    fun onUserClosedCameraManually()
}

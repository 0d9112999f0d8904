package io.unico.sdk.capture

/** Sends a request and reads its response as the request's type. */
interface setImportantForAccessibility {
    suspend fun <T> onSystemChangedTypeCameraTimeoutFaceInference(request: onStartTemporaryDetach): getParentForAccessibility<T>
}

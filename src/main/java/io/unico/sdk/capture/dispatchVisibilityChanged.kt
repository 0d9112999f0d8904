package io.unico.sdk.capture

import java.lang.reflect.Type

/** Reads a protected answer, sent with one key, as the given type. */
interface dispatchVisibilityChanged {
    fun <T> onSystemChangedTypeCameraTimeoutFaceInference(content: isTemporarilyDetached, type: Type): getParentForAccessibility<T>
}

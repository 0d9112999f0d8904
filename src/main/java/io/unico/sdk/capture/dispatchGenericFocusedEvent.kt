package io.unico.sdk.capture

import java.lang.reflect.Type

/** Reads a protected answer, sent with a key pair, as the given type. */
interface dispatchGenericFocusedEvent {
    fun <T> onErrorAcessoBio(content: isTemporarilyDetached, type: Type, key: getVisibility): getParentForAccessibility<T>
}

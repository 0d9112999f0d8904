package io.unico.sdk.capture

/** An extra field of a [StoredRecord]: its key and its value. */
interface ExtraField {
    fun onUserClosedCameraManually(): String

    fun onErrorAcessoBio(): Any?
}

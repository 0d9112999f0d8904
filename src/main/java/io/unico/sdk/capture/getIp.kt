package io.unico.sdk.capture

/** [FeistelState] under the names that the decoders of [enforcePermission], [KeyboardShortcutsFactory] and [ReflectiveStringLambda] use. */
class getIp : FeistelState() {
    var onUserClosedCameraManually: Int
        get() = position
        set(value) { position = value }
    var onSystemChangedTypeCameraTimeoutFaceInference: Int
        get() = left
        set(value) { left = value }
    var AcessoBioListener: Int
        get() = right
        set(value) { right = value }

    companion object {
        @JvmStatic fun onErrorAcessoBio(keys: IntArray) = flipKey(keys)
        @JvmStatic fun mix(keys: IntArray) = flipKey(keys)
        @JvmStatic fun onSystemClosedCameraTimeoutSession(half: Int): Int = FeistelState.mix(half)
        @JvmStatic fun rotate(half: Int): Int = FeistelState.mix(half)
    }
}

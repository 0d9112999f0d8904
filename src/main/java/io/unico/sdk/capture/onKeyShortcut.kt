package io.unico.sdk.capture

/** The outcome of a liveness capture: its media encoded for upload, or the code of its error. */
sealed class onKeyShortcut {
    class Success(val paths: MediaUploadPaths) : onKeyShortcut()

    class Failure(val code: Int) : onKeyShortcut()

    companion object {
        @JvmStatic
        fun onErrorAcessoBio(code: Int): onKeyShortcut = Failure(code)

        @JvmStatic
        fun AcessoBioListener(paths: MediaUploadPaths): onKeyShortcut = Success(paths)
    }
}

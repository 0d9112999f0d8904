package io.unico.sdk.capture

interface CaptureListener {

        fun onScreenData(shortcut: Shortcut, screenData: ScreenData)

                fun onCodeScan(
                shortcut: Shortcut,
                codeScan: CodeScan?,
                callback: () -> Unit
            )

            fun onCameraChanged(isFrontCamera: kotlin.Boolean)
}

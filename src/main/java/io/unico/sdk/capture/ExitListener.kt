package io.unico.sdk.capture

/** Is told when the capture is left; [ListenerProviderLambda] hands it to the [DefaultCaptureListener]. */
interface ExitListener

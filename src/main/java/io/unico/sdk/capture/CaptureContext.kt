package io.unico.sdk.capture

import android.content.Context

/** The context of a capture: the app context, the capture component and two names. */
class CaptureContext(
    val context: Context,
    val component: CaptureComponent,
    val first: String,
    val second: String
) {
    companion object {
        /** A counter of the obfuscated flow, as the other classes keep theirs. */
        @JvmField
        var startdefault = 0
    }
}

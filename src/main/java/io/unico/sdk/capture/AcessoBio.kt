package io.unico.sdk.capture

import android.content.Intent
import com.privora.acessobio_android.activities.SelfieXActivity

/**
 * The selfie screen with the intent that starts it; it keeps the last session update in the
 * intent, so that the screen started from it sees where the session stands.
 */
class AcessoBio(val activity: SelfieXActivity, val intent: Intent) : SessionListener {
    override fun onSessionUpdate(session: SessionUpdate) {
        intent.action = session.name
    }
}

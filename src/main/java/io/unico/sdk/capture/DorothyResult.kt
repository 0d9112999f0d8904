package io.unico.sdk.capture

import android.app.Activity
import android.content.Intent
import io.unico.liveness.sdk.core.OzLivenessSDK
import io.unico.liveness.sdk.core.model.OzAbstractMedia

/** The outcome of a liveness capture: the media that it recorded, or an error code. */
sealed class DorothyResult {
    data class Success(val media: List<OzAbstractMedia>) : DorothyResult() {
        /** What the session guard checks: the media's names and the media by name (both empty when none was recorded). */
        fun key(): String = media.joinToString(",") { it.mediaName }

        fun value(): Map<String, Any> = media.associateBy { it.mediaName }
    }

    data class Error(val code: Int, val message: String? = null) : DorothyResult()

    companion object {
        /** Reads the liveness screen's activity result. */
        @JvmStatic
        fun fromActivityResult(resultCode: Int, data: Intent?): DorothyResult {
            val media = OzLivenessSDK.getResultFromIntent(data)
            return if (resultCode == Activity.RESULT_OK && media != null) {
                Success(media)
            } else {
                Error(ErrorCodes.UnexpectedError.INSTANCE.code(), OzLivenessSDK.getErrorFromIntent(data))
            }
        }
    }
}

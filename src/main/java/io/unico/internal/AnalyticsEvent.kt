package io.unico.internal

import com.google.gson.JsonElement
import io.unico.liveness.sdk.customization.ABFlags
import io.unico.liveness.sdk.security.model.LicensePayload

/** An event of the liveness SDK that [EventLogger] journals. */
sealed class AnalyticsEvent(val name: String) {
    object SdkInit : AnalyticsEvent("sdk_init")

    /** The calls to the server that the journal records. */
    class Type private constructor(name: String) : AnalyticsEvent(name) {
        companion object {
            @JvmField
            val REQUEST = Type("api_request")

            @JvmField
            val RESPONSE = Type("api_response")

            @JvmField
            val LOW_LIGHT = Type("low_light")

            @JvmField
            val LIVENESS_FINISHED = Type("liveness_finished")

            @JvmField
            val ANALYSIS_STARTED = Type("analysis_started")

            @JvmField
            val ANALYSIS_REQUEST = Type("analysis_request")

            @JvmField
            val ANALYSIS_UPDATE = Type("analysis_update")

            @JvmField
            val SESSION_STARTED = Type("session_started")

            @JvmField
            val SESSION_INFO = Type("session_info")

            @JvmField
            val CAMERA_SIZES = Type("camera_sizes")

            @JvmField
            val VIDEO_METADATA = Type("video_metadata")

            @JvmField
            val VIDEO_CAPTURED = Type("video_captured")

            @JvmField
            val ACTION = Type("action")
        }
    }

    /** A certificate of the server's chain matched a pinned key. */
    class Tracker private constructor(name: String) : AnalyticsEvent(name) {
        companion object {
            @JvmField
            val DEFAULT = Tracker("ssl_pin_matched")
        }
    }

    /** What is known about the event. */
    data class Details(
        val deviceInfo: Map<String, String>? = null,
        val lowLight: Boolean? = null,
        val brightness: Float? = null,
        val actions: List<String>? = null,
        val message: String? = null,
        val certificateSubject: String? = null,
        val certificatePosition: String? = null,
        val analyses: SdkEvent.AnalysisEvent.RequestData? = null,
    )

    /** What the journal keeps of a call to the server. */
    data class Record(
        val sessionId: String? = null,
        val baseUrl: String? = null,
        val method: String? = null,
        val requestPreview: String? = null,
        val responseJson: JsonElement? = null,
        val codeRequest: Int? = null,
    ) {
        /** A failed call: the server's error code and answer and the HTTP status, where known. */
        data class Failure(
            val sessionId: String?,
            val errorCode: String? = null,
            val responseJson: JsonElement? = null,
            val httpCode: Int? = null,
        )
    }

    /** What a session event tells: its actions, the current one, the attempts left, and what the event adds. */
    data class Payload(
        val actions: List<String>? = null,
        val actionName: String? = null,
        val attempts: Attempts? = null,
        val message: String? = null,
        val supportedResolutions: List<String>? = null,
        val sessionType: String? = null,
        val tags: List<String>? = null,
        val camera: Camera? = null,
        val status: String? = null,
        val videoMetadata: JsonElement? = null,
        val fileHash: String? = null,
        val environment: Environment? = null,
        val deviceInfo: Map<String, String>? = null,
        val cameraFlag: Boolean? = null,
        val buildName: String? = null,
        val hash: Int? = null,
        val abInfo: AbInfo? = null,
    ) {
        /** The A/B flags the session ran with. */
        data class AbInfo(val abFlags: ABFlags)

        /** Attempts left and allowed, for one action ([singleRemaining]) and for the screen ([commonRemaining]). */
        data class Attempts(
            val singleRemaining: Int?,
            val singleLimit: Int?,
            val commonRemaining: Int?,
            val commonLimit: Int?,
        )

        /** The screen, capture and preview sizes, the sensor, its focal lengths and their view angles. */
        data class Camera(
            val screen: Resolution,
            val capture: Resolution,
            val preview: Resolution,
            val sensor: Dimensions? = null,
            val focalLengths: List<Float> = emptyList(),
            val fieldOfView: List<Dimensions>? = null,
            val features: List<String>? = null,
        ) {
            data class Resolution(val width: Int, val height: Int)

            data class Dimensions(val width: Float, val height: Float)
        }

        /** The settings the session ran with. */
        data class Environment(
            val abFlags: ABFlags,
            val useSecondaryCamera: Boolean,
            val options: SessionOptions,
            val license: LicensePayload?,
            val cameraFlag: Boolean,
            val customized: Boolean,
            val languageTag: String?,
            val deviceInfo: Map<String, String>,
        )

        /** What the recorded video's metadata tells. */
        data class VideoInfo(
            val bitrate: String?,
            val duration: String,
            val device: String?,
            val frameCount: Int?,
            val width: Int,
            val height: Int,
            val size: Long,
        )
    }
}

package io.unico.internal

import com.google.gson.JsonElement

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
}

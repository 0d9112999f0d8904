package io.unico.internal

/** An event of the liveness SDK that [EventLogger] journals. */
sealed class AnalyticsEvent(val name: String) {
    object SdkInit : AnalyticsEvent("sdk_init")

    /** What is known about the event. */
    data class Details(val deviceInfo: Map<String, String>? = null)
}

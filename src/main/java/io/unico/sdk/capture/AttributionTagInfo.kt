package io.unico.sdk.capture

/** The attribution tag that [CaptureInfo] carries, as the values that it reports. */
class AttributionTagInfo(private val values: Map<String, Any?>) {
    fun toMap(): Map<String, Any?> = values
}
